/*
 * Maps the cluster table for jOOQ. The static CLUSTER instance is the base that aliases from as()
 * point back to, and the twelve TableFields give each column's SQL type, nullability and defaults.
 * getPrimaryKey() reports the CLUSTER_PKEY constraint. Other tables reach this one through the
 * constructor that takes a child table and a foreign key. Column order fixes the Row12 and
 * Function12 slot order used by fieldsRow() and the mapping overloads.
 */
package io.arenadata.adpgc.core.model.tables;

import io.arenadata.adpgc.core.model.Adpgc;
import io.arenadata.adpgc.core.model.Keys;
import io.arenadata.adpgc.core.model.enums.ClusterComponent;
import io.arenadata.adpgc.core.model.enums.ClusterStatus;
import io.arenadata.adpgc.core.model.enums.ClusterType;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;

import java.time.LocalDateTime;
import java.util.UUID;

import org.jooq.Field;
import org.jooq.ForeignKey;
import org.jooq.Function12;
import org.jooq.Name;
import org.jooq.Records;
import org.jooq.Row12;
import org.jooq.Schema;
import org.jooq.SelectField;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.TableOptions;
import org.jooq.UniqueKey;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;
import org.jooq.impl.TableImpl;

/**
 * Table definition for registered clusters. It declares no foreign keys of its own; Action,
 * ClusterLock, Session and SessionSettings reach it through their cluster() paths.
 */
public class Cluster extends TableImpl<ClusterRecord> {

    private static final long serialVersionUID = 1L;

    public static final Cluster CLUSTER = new Cluster();

    @Override
    public Class<ClusterRecord> getRecordType() {
        return ClusterRecord.class;
    }

    public final TableField<ClusterRecord, UUID> ID = createField(DSL.name("id"), SQLDataType.UUID.nullable(false), this, "");

    public final TableField<ClusterRecord, String> NAME = createField(DSL.name("name"), SQLDataType.CLOB.nullable(false), this, "");

    public final TableField<ClusterRecord, ClusterType> TYPE = createField(DSL.name("type"), SQLDataType.VARCHAR.nullable(false).asEnumDataType(io.arenadata.adpgc.core.model.enums.ClusterType.class), this, "");

    /**
     * Declares the column default as a raw SQL fragment that casts 'UP' to the schema's
     * cluster_status type. The fragment is emitted verbatim, so the type it names must exist in
     * the database.
     */
    public final TableField<ClusterRecord, ClusterStatus> STATUS = createField(DSL.name("status"), SQLDataType.VARCHAR.nullable(false).defaultValue(DSL.field(DSL.raw("'UP'::adpgc.cluster_status"), SQLDataType.VARCHAR)).asEnumDataType(io.arenadata.adpgc.core.model.enums.ClusterStatus.class), this, "");

    public final TableField<ClusterRecord, String> PG_MINOR_VERSION = createField(DSL.name("pg_minor_version"), SQLDataType.CLOB.nullable(false), this, "");

    public final TableField<ClusterRecord, String> BUNDLE_VERSION = createField(DSL.name("bundle_version"), SQLDataType.CLOB.nullable(false), this, "");

    /**
     * A nullable array column whose elements convert to ClusterComponent constants. A null value
     * and an empty array are distinct here.
     */
    public final TableField<ClusterRecord, ClusterComponent[]> SERVICES_TO_UPGRADE = createField(DSL.name("services_to_upgrade"), SQLDataType.VARCHAR.asEnumDataType(io.arenadata.adpgc.core.model.enums.ClusterComponent.class).array(), this, "");

    public final TableField<ClusterRecord, LocalDateTime> REGISTERED_AT = createField(DSL.name("registered_at"), SQLDataType.LOCALDATETIME(6).nullable(false), this, "");

    public final TableField<ClusterRecord, String> REGISTERED_BY = createField(DSL.name("registered_by"), SQLDataType.CLOB.nullable(false), this, "");

    /**
     * ADBM_ID and PATRONI_MINOR_VERSION are the only nullable columns apart from the array above.
     * Every other column is declared not null.
     */
    public final TableField<ClusterRecord, Integer> ADBM_ID = createField(DSL.name("adbm_id"), SQLDataType.INTEGER, this, "");

    public final TableField<ClusterRecord, String> PATRONI_MINOR_VERSION = createField(DSL.name("patroni_minor_version"), SQLDataType.CLOB, this, "");

    /**
     * Required, but it has a database default of true, so an insert that omits it still satisfies
     * the not-null rule.
     */
    public final TableField<ClusterRecord, Boolean> ADBM_ENABLED = createField(DSL.name("adbm_enabled"), SQLDataType.BOOLEAN.nullable(false).defaultValue(DSL.field(DSL.raw("true"), SQLDataType.BOOLEAN)), this, "");

    private Cluster(Name alias, Table<ClusterRecord> aliased) {
        this(alias, aliased, null);
    }

    /**
     * All other private and public-by-name constructors funnel here. A null aliased table marks
     * the base or renamed definition, while a non-null one makes this an alias of that table.
     */
    private Cluster(Name alias, Table<ClusterRecord> aliased, Field<?>[] parameters) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table());
    }

    public Cluster(String alias) {
        this(DSL.name(alias), CLUSTER);
    }

    public Cluster(Name alias) {
        this(alias, CLUSTER);
    }

    public Cluster() {
        this(DSL.name("cluster"), null);
    }

    /**
     * Used by other tables' path methods. The child table and key describe the join that leads
     * here, with CLUSTER as the underlying definition.
     */
    public <O extends org.jooq.Record> Cluster(Table<O> child, ForeignKey<O, ClusterRecord> key) {
        super(child, key, CLUSTER);
    }

    @Override
    public Schema getSchema() {
        // Returns ADPGC for the base table and renamed tables. Aliases get null, so SQL refers to
        // them by alias name only.
        return aliased() ? null : Adpgc.ADPGC;
    }

    @Override
    public UniqueKey<ClusterRecord> getPrimaryKey() {
        return Keys.CLUSTER_PKEY;
    }

    @Override
    public Cluster as(String alias) {
        return new Cluster(DSL.name(alias), this);
    }

    @Override
    public Cluster as(Name alias) {
        return new Cluster(alias, this);
    }

    @Override
    public Cluster as(Table<?> alias) {
        return new Cluster(alias.getQualifiedName(), this);
    }

    @Override
    public Cluster rename(String name) {
        // The rename overloads build an unaliased table under another name, so nothing links the
        // result back to CLUSTER.
        return new Cluster(DSL.name(name), null);
    }

    @Override
    public Cluster rename(Name name) {
        return new Cluster(name, null);
    }

    @Override
    public Cluster rename(Table<?> name) {
        return new Cluster(name.getQualifiedName(), null);
    }

    @Override
    public Row12<UUID, String, ClusterType, ClusterStatus, String, String, ClusterComponent[], LocalDateTime, String, Integer, String, Boolean> fieldsRow() {
        // The unchecked cast holds only while twelve columns are declared in exactly this order.
        return (Row12) super.fieldsRow();
    }

    public <U> SelectField<U> mapping(Function12<? super UUID, ? super String, ? super ClusterType, ? super ClusterStatus, ? super String, ? super String, ? super ClusterComponent[], ? super LocalDateTime, ? super String, ? super Integer, ? super String, ? super Boolean, ? extends U> from) {
        // Each record's twelve values are passed positionally to the function, from ID through
        // ADBM_ENABLED.
        return convertFrom(Records.mapping(from));
    }

    public <U> SelectField<U> mapping(Class<U> toType, Function12<? super UUID, ? super String, ? super ClusterType, ? super ClusterStatus, ? super String, ? super String, ? super ClusterComponent[], ? super LocalDateTime, ? super String, ? super Integer, ? super String, ? super Boolean, ? extends U> from) {
        return convertFrom(toType, Records.mapping(from));
    }
}

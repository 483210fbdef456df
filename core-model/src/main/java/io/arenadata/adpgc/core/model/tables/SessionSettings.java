/*
 * Describes the adpgc.session_settings table to jOOQ: a cluster_id key plus a collection flag and
 * a collection interval, read as SessionSettingsRecord. The flag defaults to false and the
 * interval to 5 on the database side. The SESSION_SETTINGS instance is the unaliased base; as()
 * wraps the current instance and rename() starts a fresh plain table. cluster() follows the single
 * foreign key to Cluster, and getChecks() exposes the database rule that collection_interval is at
 * least 1.
 */
package io.arenadata.adpgc.core.model.tables;

import io.arenadata.adpgc.core.model.Adpgc;
import io.arenadata.adpgc.core.model.Keys;
import io.arenadata.adpgc.core.model.tables.records.SessionSettingsRecord;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.jooq.Check;
import org.jooq.Field;
import org.jooq.ForeignKey;
import org.jooq.Function3;
import org.jooq.Name;
import org.jooq.Records;
import org.jooq.Row3;
import org.jooq.Schema;
import org.jooq.SelectField;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.TableOptions;
import org.jooq.UniqueKey;
import org.jooq.impl.DSL;
import org.jooq.impl.Internal;
import org.jooq.impl.SQLDataType;
import org.jooq.impl.TableImpl;

@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class SessionSettings extends TableImpl<SessionSettingsRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>adpgc.session_settings</code>
     */
    public static final SessionSettings SESSION_SETTINGS = new SessionSettings();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SessionSettingsRecord> getRecordType() {
        return SessionSettingsRecord.class;
    }

    /**
     * The column <code>adpgc.session_settings.cluster_id</code>.
     */
    public final TableField<SessionSettingsRecord, UUID> CLUSTER_ID = createField(DSL.name("cluster_id"), SQLDataType.UUID.nullable(false), this, "");

    /**
     * The column <code>adpgc.session_settings.collection_enabled</code>.
     */
    public final TableField<SessionSettingsRecord, Boolean> COLLECTION_ENABLED = createField(DSL.name("collection_enabled"), SQLDataType.BOOLEAN.nullable(false).defaultValue(DSL.field(DSL.raw("false"), SQLDataType.BOOLEAN)), this, "");

    /**
     * The column <code>adpgc.session_settings.collection_interval</code>.
     */
    public final TableField<SessionSettingsRecord, Integer> COLLECTION_INTERVAL = createField(DSL.name("collection_interval"), SQLDataType.INTEGER.nullable(false).defaultValue(DSL.field(DSL.raw("5"), SQLDataType.INTEGER)), this, "");

    // Join path to Cluster, built on the first cluster() call and reused after that. Being
    // transient, it is null after deserialization and is rebuilt on demand.
    private transient Cluster _cluster;

    private SessionSettings(Name alias, Table<SessionSettingsRecord> aliased) {
        this(alias, aliased, null);
    }

    // The schema argument is null because getSchema() supplies it. aliased is the table this one
    // renames, or null for a plain table.
    private SessionSettings(Name alias, Table<SessionSettingsRecord> aliased, Field<?>[] parameters) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table());
    }

    /**
     * Create an aliased <code>adpgc.session_settings</code> table reference
     */
    public SessionSettings(String alias) {
        // Aliased reference over the base SESSION_SETTINGS, referred to in SQL by the given alias.
        this(DSL.name(alias), SESSION_SETTINGS);
    }

    /**
     * Create an aliased <code>adpgc.session_settings</code> table reference
     */
    public SessionSettings(Name alias) {
        this(alias, SESSION_SETTINGS);
    }

    /**
     * Create a <code>adpgc.session_settings</code> table reference
     */
    public SessionSettings() {
        // Plain, unaliased table named session_settings; the SESSION_SETTINGS constant comes from
        // this constructor.
        this(DSL.name("session_settings"), null);
    }

    // Builds the table as the end of a join path that starts at child and follows key.
    public <O extends org.jooq.Record> SessionSettings(Table<O> child, ForeignKey<O, SessionSettingsRecord> key) {
        super(child, key, SESSION_SETTINGS);
    }

    // Aliased copies carry no schema, so they are named by the alias alone; plain and renamed
    // tables are qualified with adpgc.
    @Override
    public Schema getSchema() {
        return aliased() ? null : Adpgc.ADPGC;
    }

    @Override
    public UniqueKey<SessionSettingsRecord> getPrimaryKey() {
        return Keys.SESSION_SETTINGS_PK;
    }

    // The only foreign key, pointing to Cluster; cluster() reuses this same key to build its path.
    @Override
    public List<ForeignKey<SessionSettingsRecord, ?>> getReferences() {
        return Arrays.asList(Keys.SESSION_SETTINGS__SESSION_SETTINGS_CLUSTER_FK);
    }

    // The path is built once per instance and then returned from the cache, so repeated calls give
    // the same Cluster object.
    public Cluster cluster() {
        if (_cluster == null)
            _cluster = new Cluster(this, Keys.SESSION_SETTINGS__SESSION_SETTINGS_CLUSTER_FK);

        return _cluster;
    }

    // Declares the session_settings_collection_interval_check constraint, which the last argument
    // marks as enforced. The column default of 5 passes it, while an interval of 0 or below would
    // be rejected by the database.
    @Override
    public List<Check<SessionSettingsRecord>> getChecks() {
        return Arrays.asList(
            Internal.createCheck(this, DSL.name("session_settings_collection_interval_check"), "((collection_interval >= 1))", true)
        );
    }

    // Wraps this instance, so an alias taken from an already aliased reference stands for that
    // reference.
    @Override
    public SessionSettings as(String alias) {
        return new SessionSettings(DSL.name(alias), this);
    }

    @Override
    public SessionSettings as(Name alias) {
        return new SessionSettings(alias, this);
    }

    @Override
    public SessionSettings as(Table<?> alias) {
        // Only the qualified name of the given table becomes the alias.
        return new SessionSettings(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SessionSettings rename(String name) {
        // null for aliased gives a plain table under the new name, still reported in the adpgc
        // schema.
        return new SessionSettings(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SessionSettings rename(Name name) {
        return new SessionSettings(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SessionSettings rename(Table<?> name) {
        return new SessionSettings(name.getQualifiedName(), null);
    }

    // -------------------------------------------------------------------------
    // Row3 type methods
    // -------------------------------------------------------------------------

    @Override
    public Row3<UUID, Boolean, Integer> fieldsRow() {
        // The cast is valid only while the fields stay declared as cluster_id UUID,
        // collection_enabled Boolean, collection_interval Integer, in that order.
        return (Row3) super.fieldsRow();
    }

    /**
     * Convenience mapping calling {@link SelectField#convertFrom(Function)}.
     */
    public <U> SelectField<U> mapping(Function3<? super UUID, ? super Boolean, ? super Integer, ? extends U> from) {
        // from receives cluster_id, collection_enabled and collection_interval in that order. For
        // example, (id, enabled, interval) -> new Settings(id, enabled, interval) turns each row
        // into one object.
        return convertFrom(Records.mapping(from));
    }

    /**
     * Convenience mapping calling {@link SelectField#convertFrom(Class,
     * Function)}.
     */
    public <U> SelectField<U> mapping(Class<U> toType, Function3<? super UUID, ? super Boolean, ? super Integer, ? extends U> from) {
        // Same as the single-argument form, with the target type given explicitly.
        return convertFrom(toType, Records.mapping(from));
    }
}

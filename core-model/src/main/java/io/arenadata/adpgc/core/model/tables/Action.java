/*
 * Describes the action table to jOOQ so queries can be built in Java. The static ACTION instance
 * is the usual entry point, and each TableField gives one column with its SQL type and
 * nullability. The key and index getters report constraint metadata. Aliases made by as() keep
 * ACTION as their base, while rename() builds a fresh unaliased definition. action() and cluster()
 * lazily build cached path tables that follow the two foreign keys, so a query can reach the
 * parent action or the owning cluster without writing the join. Column declaration order fixes the
 * fourteen-slot order that fieldsRow() and mapping() use.
 */
package io.arenadata.adpgc.core.model.tables;

import io.arenadata.adpgc.core.model.Adpgc;
import io.arenadata.adpgc.core.model.Indexes;
import io.arenadata.adpgc.core.model.Keys;
import io.arenadata.adpgc.core.model.enums.ActionStatus;
import io.arenadata.adpgc.core.model.enums.ActionType;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.jooq.Field;
import org.jooq.ForeignKey;
import org.jooq.Function14;
import org.jooq.Index;
import org.jooq.JSONB;
import org.jooq.Name;
import org.jooq.Records;
import org.jooq.Row14;
import org.jooq.Schema;
import org.jooq.SelectField;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.TableOptions;
import org.jooq.UniqueKey;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;
import org.jooq.impl.TableImpl;

public class Action extends TableImpl<ActionRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * Built with the no-argument constructor, so it carries no alias and its schema resolves to
     * ADPGC.
     */
    public static final Action ACTION = new Action();

    @Override
    public Class<ActionRecord> getRecordType() {
        return ActionRecord.class;
    }

    /**
     * The order in which these fields are declared is the slot order of the Row14 and Function14
     * types below. Adding, removing or reordering a column means changing those signatures too.
     */
    public final TableField<ActionRecord, UUID> ID = createField(DSL.name("id"), SQLDataType.UUID.nullable(false), this, "");

    /**
     * Nullable, so a top-level action has no parent. When set, it points at another action row
     * through the parent-id foreign key that action() follows.
     */
    public final TableField<ActionRecord, UUID> PARENT_ID = createField(DSL.name("parent_id"), SQLDataType.UUID, this, "");

    public final TableField<ActionRecord, String> NAME = createField(DSL.name("name"), SQLDataType.CLOB.nullable(false), this, "");

    /**
     * Stored as VARCHAR but read and written as ActionType constants through the enum data type;
     * STATUS below works the same way with ActionStatus.
     */
    public final TableField<ActionRecord, ActionType> TYPE = createField(DSL.name("type"), SQLDataType.VARCHAR.nullable(false).asEnumDataType(io.arenadata.adpgc.core.model.enums.ActionType.class), this, "");

    public final TableField<ActionRecord, ActionStatus> STATUS = createField(DSL.name("status"), SQLDataType.VARCHAR.nullable(false).asEnumDataType(io.arenadata.adpgc.core.model.enums.ActionStatus.class), this, "");

    public final TableField<ActionRecord, String> USERNAME = createField(DSL.name("username"), SQLDataType.CLOB.nullable(false), this, "");

    public final TableField<ActionRecord, String> HOSTNAME = createField(DSL.name("hostname"), SQLDataType.CLOB, this, "");

    /**
     * Precision 6 keeps microseconds. START_TIME is required, while UPDATE_TIME may stay null.
     */
    public final TableField<ActionRecord, LocalDateTime> START_TIME = createField(DSL.name("start_time"), SQLDataType.LOCALDATETIME(6).nullable(false), this, "");

    public final TableField<ActionRecord, LocalDateTime> UPDATE_TIME = createField(DSL.name("update_time"), SQLDataType.LOCALDATETIME(6), this, "");

    public final TableField<ActionRecord, JSONB> REQUEST = createField(DSL.name("request"), SQLDataType.JSONB, this, "");

    public final TableField<ActionRecord, JSONB> RESULT = createField(DSL.name("result"), SQLDataType.JSONB, this, "");

    public final TableField<ActionRecord, UUID> CLUSTER_ID = createField(DSL.name("cluster_id"), SQLDataType.UUID.nullable(false), this, "");

    public final TableField<ActionRecord, Double> PROGRESS = createField(DSL.name("progress"), SQLDataType.DOUBLE, this, "");

    public final TableField<ActionRecord, JSONB> HOST_PROGRESS = createField(DSL.name("host_progress"), SQLDataType.JSONB, this, "");

    private Action(Name alias, Table<ActionRecord> aliased) {
        this(alias, aliased, null);
    }

    private Action(Name alias, Table<ActionRecord> aliased, Field<?>[] parameters) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table());
    }

    public Action(String alias) {
        this(DSL.name(alias), ACTION);
    }

    public Action(Name alias) {
        this(alias, ACTION);
    }

    public Action() {
        this(DSL.name("action"), null);
    }

    public <O extends org.jooq.Record> Action(Table<O> child, ForeignKey<O, ActionRecord> key) {
        super(child, key, ACTION);
    }

    @Override
    public Schema getSchema() {
        // An aliased copy returns no schema, so SQL refers to it by its alias alone. The base
        // table and renamed tables are qualified with ADPGC.
        return aliased() ? null : Adpgc.ADPGC;
    }

    @Override
    public List<Index> getIndexes() {
        return Arrays.asList(Indexes.ACTION_RUNNING_STATUS_INDEX, Indexes.ACTION_START_UPDATE_TIME_INDEX);
    }

    @Override
    public UniqueKey<ActionRecord> getPrimaryKey() {
        return Keys.ACTION_PKEY;
    }

    @Override
    public List<ForeignKey<ActionRecord, ?>> getReferences() {
        return Arrays.asList(Keys.ACTION__ACTION_PARENT_ID_FKEY, Keys.ACTION__ACTION_CLUSTER_ID_FKEY);
    }

    /**
     * Transient caches for the path tables. They start out null, including after deserialization,
     * and are rebuilt on first use.
     */
    private transient Action _action;
    private transient Cluster _cluster;

    public Action action() {
        // The first call builds a path over the parent-id key with this table as the child, and
        // later calls reuse it. The result stands for the parent action row.
        if (_action == null)
            _action = new Action(this, Keys.ACTION__ACTION_PARENT_ID_FKEY);

        return _action;
    }

    public Cluster cluster() {
        if (_cluster == null)
            _cluster = new Cluster(this, Keys.ACTION__ACTION_CLUSTER_ID_FKEY);

        return _cluster;
    }

    @Override
    public Action as(String alias) {
        return new Action(DSL.name(alias), this);
    }

    @Override
    public Action as(Name alias) {
        return new Action(alias, this);
    }

    @Override
    public Action as(Table<?> alias) {
        return new Action(alias.getQualifiedName(), this);
    }

    @Override
    public Action rename(String name) {
        // Passing null as the aliased table makes a standalone table under the new name rather
        // than an alias. As a result, aliased() is false and the schema stays ADPGC.
        return new Action(DSL.name(name), null);
    }

    @Override
    public Action rename(Name name) {
        return new Action(name, null);
    }

    @Override
    public Action rename(Table<?> name) {
        return new Action(name.getQualifiedName(), null);
    }

    @Override
    public Row14<UUID, UUID, String, ActionType, ActionStatus, String, String, LocalDateTime, LocalDateTime, JSONB, JSONB, UUID, Double, JSONB> fieldsRow() {
        // The cast is unchecked. It holds only while exactly fourteen fields are declared in the
        // order named in the return type.
        return (Row14) super.fieldsRow();
    }

    public <U> SelectField<U> mapping(Function14<? super UUID, ? super UUID, ? super String, ? super ActionType, ? super ActionStatus, ? super String, ? super String, ? super LocalDateTime, ? super LocalDateTime, ? super JSONB, ? super JSONB, ? super UUID, ? super Double, ? super JSONB, ? extends U> from) {
        // Records.mapping spreads each fourteen-column record over the function's parameters in
        // declaration order. convertFrom then turns the table into a select field that yields the
        // function's result.
        return convertFrom(Records.mapping(from));
    }

    public <U> SelectField<U> mapping(Class<U> toType, Function14<? super UUID, ? super UUID, ? super String, ? super ActionType, ? super ActionStatus, ? super String, ? super String, ? super LocalDateTime, ? super LocalDateTime, ? super JSONB, ? super JSONB, ? super UUID, ? super Double, ? super JSONB, ? extends U> from) {
        return convertFrom(toType, Records.mapping(from));
    }
}

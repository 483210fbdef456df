/*
 * Maps the cluster_lock table, whose rows tie a cluster to an action under a lock type. Besides
 * column metadata and the primary key, getReferences() reports two foreign keys. cluster() and
 * action() turn those keys into lazily cached path tables, so a query can read the locked cluster
 * or the linked action without an explicit join. Column declaration order sets the Row3 and
 * Function3 slot order.
 */
package io.arenadata.adpgc.core.model.tables;

import io.arenadata.adpgc.core.model.Adpgc;
import io.arenadata.adpgc.core.model.Keys;
import io.arenadata.adpgc.core.model.enums.ClusterLockType;
import io.arenadata.adpgc.core.model.tables.records.ClusterLockRecord;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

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
import org.jooq.impl.SQLDataType;
import org.jooq.impl.TableImpl;

public class ClusterLock extends TableImpl<ClusterLockRecord> {

    private static final long serialVersionUID = 1L;

    public static final ClusterLock CLUSTER_LOCK = new ClusterLock();

    @Override
    public Class<ClusterLockRecord> getRecordType() {
        return ClusterLockRecord.class;
    }

    /**
     * All three columns are declared not null, so every lock row names a cluster, a lock type and
     * an action.
     */
    public final TableField<ClusterLockRecord, UUID> CLUSTER_ID = createField(DSL.name("cluster_id"), SQLDataType.UUID.nullable(false), this, "");

    public final TableField<ClusterLockRecord, ClusterLockType> LOCK_TYPE = createField(DSL.name("lock_type"), SQLDataType.VARCHAR.nullable(false).asEnumDataType(io.arenadata.adpgc.core.model.enums.ClusterLockType.class), this, "");

    public final TableField<ClusterLockRecord, UUID> ACTION_ID = createField(DSL.name("action_id"), SQLDataType.UUID.nullable(false), this, "");

    private ClusterLock(Name alias, Table<ClusterLockRecord> aliased) {
        this(alias, aliased, null);
    }

    private ClusterLock(Name alias, Table<ClusterLockRecord> aliased, Field<?>[] parameters) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table());
    }

    public ClusterLock(String alias) {
        this(DSL.name(alias), CLUSTER_LOCK);
    }

    public ClusterLock(Name alias) {
        this(alias, CLUSTER_LOCK);
    }

    public ClusterLock() {
        this(DSL.name("cluster_lock"), null);
    }

    public <O extends org.jooq.Record> ClusterLock(Table<O> child, ForeignKey<O, ClusterLockRecord> key) {
        super(child, key, CLUSTER_LOCK);
    }

    @Override
    public Schema getSchema() {
        return aliased() ? null : Adpgc.ADPGC;
    }

    @Override
    public UniqueKey<ClusterLockRecord> getPrimaryKey() {
        return Keys.CLUSTER_LOCK_PKEY;
    }

    @Override
    public List<ForeignKey<ClusterLockRecord, ?>> getReferences() {
        // The cluster key comes first, then the action key. These are the same constants the path
        // methods below use.
        return Arrays.asList(Keys.CLUSTER_LOCK__CLUSTER_LOCK_CLUSTER_ID_FKEY, Keys.CLUSTER_LOCK__CLUSTER_LOCK_ACTION_ID_FKEY);
    }

    /**
     * Transient and initially null. Each path is built once per instance on first use and then
     * reused.
     */
    private transient Cluster _cluster;
    private transient Action _action;

    /**
     * Builds the path to Cluster over the cluster-id key with this table as the child. An aliased
     * ClusterLock keeps its own cache, so its path joins from the alias.
     */
    public Cluster cluster() {
        if (_cluster == null)
            _cluster = new Cluster(this, Keys.CLUSTER_LOCK__CLUSTER_LOCK_CLUSTER_ID_FKEY);

        return _cluster;
    }

    public Action action() {
        if (_action == null)
            _action = new Action(this, Keys.CLUSTER_LOCK__CLUSTER_LOCK_ACTION_ID_FKEY);

        return _action;
    }

    @Override
    public ClusterLock as(String alias) {
        return new ClusterLock(DSL.name(alias), this);
    }

    @Override
    public ClusterLock as(Name alias) {
        return new ClusterLock(alias, this);
    }

    @Override
    public ClusterLock as(Table<?> alias) {
        return new ClusterLock(alias.getQualifiedName(), this);
    }

    @Override
    public ClusterLock rename(String name) {
        // Creates an unaliased table under another name. Unlike as(), nothing links the result to
        // CLUSTER_LOCK.
        return new ClusterLock(DSL.name(name), null);
    }

    @Override
    public ClusterLock rename(Name name) {
        return new ClusterLock(name, null);
    }

    @Override
    public ClusterLock rename(Table<?> name) {
        return new ClusterLock(name.getQualifiedName(), null);
    }

    @Override
    public Row3<UUID, ClusterLockType, UUID> fieldsRow() {
        // The unchecked cast is valid only while the three fields keep this count and order.
        return (Row3) super.fieldsRow();
    }

    public <U> SelectField<U> mapping(Function3<? super UUID, ? super ClusterLockType, ? super UUID, ? extends U> from) {
        // Passes each record's cluster id, lock type and action id to the function, in that order.
        return convertFrom(Records.mapping(from));
    }

    public <U> SelectField<U> mapping(Class<U> toType, Function3<? super UUID, ? super ClusterLockType, ? super UUID, ? extends U> from) {
        return convertFrom(toType, Records.mapping(from));
    }
}

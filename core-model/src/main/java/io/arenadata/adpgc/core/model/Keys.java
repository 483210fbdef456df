/*
 * Declares the primary, unique and foreign key constraints of the adpgc tables as jOOQ metadata,
 * each flagged as enforced. Foreign keys are built from unique keys declared earlier in this
 * class. Static fields initialize in source order, so each referenced unique key must stay above
 * the foreign keys that use it, or it would still be null when they are created.
 */
package io.arenadata.adpgc.core.model;

import io.arenadata.adpgc.core.model.tables.Action;
import io.arenadata.adpgc.core.model.tables.Cluster;
import io.arenadata.adpgc.core.model.tables.ClusterLock;
import io.arenadata.adpgc.core.model.tables.Session;
import io.arenadata.adpgc.core.model.tables.SessionSettings;
import io.arenadata.adpgc.core.model.tables.SystemSettings;
import io.arenadata.adpgc.core.model.tables.User;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;
import io.arenadata.adpgc.core.model.tables.records.ClusterLockRecord;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;
import io.arenadata.adpgc.core.model.tables.records.SessionRecord;
import io.arenadata.adpgc.core.model.tables.records.SessionSettingsRecord;
import io.arenadata.adpgc.core.model.tables.records.SystemSettingsRecord;
import io.arenadata.adpgc.core.model.tables.records.UserRecord;

import org.jooq.ForeignKey;
import org.jooq.TableField;
import org.jooq.UniqueKey;
import org.jooq.impl.DSL;
import org.jooq.impl.Internal;

/**
 * A class modelling foreign key relationships and constraints of tables of
 * the <code>adpgc</code> schema.
 */
@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class Keys {

    // -------------------------------------------------------------------------
    // UNIQUE and PRIMARY KEY definitions
    // -------------------------------------------------------------------------

    public static final UniqueKey<ActionRecord> ACTION_PKEY = Internal.createUniqueKey(Action.ACTION, DSL.name("action_pkey"), new TableField[] { Action.ACTION.ID }, true);
    // Target of four foreign keys, from action, cluster_lock, session and session_settings, each
    // through its cluster_id column.
    public static final UniqueKey<ClusterRecord> CLUSTER_PKEY = Internal.createUniqueKey(Cluster.CLUSTER, DSL.name("cluster_pkey"), new TableField[] { Cluster.CLUSTER.ID }, true);
    // Composite key: a cluster can hold many lock rows but only one per lock type, and EXEC_COMMON
    // is the only ClusterLockType constant, so each cluster has at most one lock row.
    public static final UniqueKey<ClusterLockRecord> CLUSTER_LOCK_PKEY = Internal.createUniqueKey(ClusterLock.CLUSTER_LOCK, DSL.name("cluster_lock_pkey"), new TableField[] { ClusterLock.CLUSTER_LOCK.CLUSTER_ID, ClusterLock.CLUSTER_LOCK.LOCK_TYPE }, true);
    // A pid is unique only within its cluster, so the same pid may appear once for each of several
    // clusters.
    public static final UniqueKey<SessionRecord> SESSION_PK = Internal.createUniqueKey(Session.SESSION, DSL.name("session_pk"), new TableField[] { Session.SESSION.CLUSTER_ID, Session.SESSION.PID }, true);
    // Keyed by cluster_id alone, and that column also references cluster, so each cluster has at
    // most one settings row.
    public static final UniqueKey<SessionSettingsRecord> SESSION_SETTINGS_PK = Internal.createUniqueKey(SessionSettings.SESSION_SETTINGS, DSL.name("session_settings_pk"), new TableField[] { SessionSettings.SESSION_SETTINGS.CLUSTER_ID }, true);
    // Rows are told apart by version, not by a surrogate id.
    public static final UniqueKey<SystemSettingsRecord> SYSTEM_SETTINGS_PKEY = Internal.createUniqueKey(SystemSettings.SYSTEM_SETTINGS, DSL.name("system_settings_pkey"), new TableField[] { SystemSettings.SYSTEM_SETTINGS.VERSION }, true);
    public static final UniqueKey<UserRecord> USER_PKEY = Internal.createUniqueKey(User.USER, DSL.name("user_pkey"), new TableField[] { User.USER.ID }, true);
    // Second unique key on user besides the id primary key, so two users cannot share a username.
    public static final UniqueKey<UserRecord> USER_USERNAME_KEY = Internal.createUniqueKey(User.USER, DSL.name("user_username_key"), new TableField[] { User.USER.USERNAME }, true);

    // -------------------------------------------------------------------------
    // FOREIGN KEY definitions
    // -------------------------------------------------------------------------

    public static final ForeignKey<ActionRecord, ClusterRecord> ACTION__ACTION_CLUSTER_ID_FKEY = Internal.createForeignKey(Action.ACTION, DSL.name("action_cluster_id_fkey"), new TableField[] { Action.ACTION.CLUSTER_ID }, Keys.CLUSTER_PKEY, new TableField[] { Cluster.CLUSTER.ID }, true);
    // Self-reference from parent_id to id, which lets actions form a parent-child hierarchy within
    // the same table.
    public static final ForeignKey<ActionRecord, ActionRecord> ACTION__ACTION_PARENT_ID_FKEY = Internal.createForeignKey(Action.ACTION, DSL.name("action_parent_id_fkey"), new TableField[] { Action.ACTION.PARENT_ID }, Keys.ACTION_PKEY, new TableField[] { Action.ACTION.ID }, true);
    // Ties each lock row to an existing action by that action's id.
    public static final ForeignKey<ClusterLockRecord, ActionRecord> CLUSTER_LOCK__CLUSTER_LOCK_ACTION_ID_FKEY = Internal.createForeignKey(ClusterLock.CLUSTER_LOCK, DSL.name("cluster_lock_action_id_fkey"), new TableField[] { ClusterLock.CLUSTER_LOCK.ACTION_ID }, Keys.ACTION_PKEY, new TableField[] { Action.ACTION.ID }, true);
    // cluster_id is both part of the lock's primary key and a reference to cluster, so a lock row
    // cannot name a cluster that does not exist.
    public static final ForeignKey<ClusterLockRecord, ClusterRecord> CLUSTER_LOCK__CLUSTER_LOCK_CLUSTER_ID_FKEY = Internal.createForeignKey(ClusterLock.CLUSTER_LOCK, DSL.name("cluster_lock_cluster_id_fkey"), new TableField[] { ClusterLock.CLUSTER_LOCK.CLUSTER_ID }, Keys.CLUSTER_PKEY, new TableField[] { Cluster.CLUSTER.ID }, true);
    public static final ForeignKey<SessionRecord, ClusterRecord> SESSION__SESSION_CLUSTER_FK = Internal.createForeignKey(Session.SESSION, DSL.name("session_cluster_fk"), new TableField[] { Session.SESSION.CLUSTER_ID }, Keys.CLUSTER_PKEY, new TableField[] { Cluster.CLUSTER.ID }, true);
    // The referencing and referenced column arrays are matched by position, here with one column
    // each.
    public static final ForeignKey<SessionSettingsRecord, ClusterRecord> SESSION_SETTINGS__SESSION_SETTINGS_CLUSTER_FK = Internal.createForeignKey(SessionSettings.SESSION_SETTINGS, DSL.name("session_settings_cluster_fk"), new TableField[] { SessionSettings.SESSION_SETTINGS.CLUSTER_ID }, Keys.CLUSTER_PKEY, new TableField[] { Cluster.CLUSTER.ID }, true);
}

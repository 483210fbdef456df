/*
 * Describes the adpgc database schema for jOOQ: one shared instance exposes each of the seven
 * tables as a field, reports its table list and finds its catalog through DefaultCatalog, whose
 * own schema list points back to this instance.
 */
package io.arenadata.adpgc.core.model;

import io.arenadata.adpgc.core.model.tables.Action;
import io.arenadata.adpgc.core.model.tables.Cluster;
import io.arenadata.adpgc.core.model.tables.ClusterLock;
import io.arenadata.adpgc.core.model.tables.Session;
import io.arenadata.adpgc.core.model.tables.SessionSettings;
import io.arenadata.adpgc.core.model.tables.SystemSettings;
import io.arenadata.adpgc.core.model.tables.User;

import java.util.Arrays;
import java.util.List;

import org.jooq.Catalog;
import org.jooq.Table;
import org.jooq.impl.SchemaImpl;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class Adpgc extends SchemaImpl {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>adpgc</code>
     */
    public static final Adpgc ADPGC = new Adpgc();

    /**
     * The table <code>adpgc.action</code>.
     */
    public final Action ACTION = Action.ACTION;

    /**
     * The table <code>adpgc.cluster</code>.
     */
    public final Cluster CLUSTER = Cluster.CLUSTER;

    /**
     * The table <code>adpgc.cluster_lock</code>.
     */
    public final ClusterLock CLUSTER_LOCK = ClusterLock.CLUSTER_LOCK;

    /**
     * The table <code>adpgc.session</code>.
     */
    public final Session SESSION = Session.SESSION;

    /**
     * The table <code>adpgc.session_settings</code>.
     */
    public final SessionSettings SESSION_SETTINGS = SessionSettings.SESSION_SETTINGS;

    /**
     * The table <code>adpgc.system_settings</code>.
     */
    public final SystemSettings SYSTEM_SETTINGS = SystemSettings.SYSTEM_SETTINGS;

    /**
     * The table <code>adpgc.user</code>.
     */
    public final User USER = User.USER;

    /**
     * No further instances allowed
     */
    private Adpgc() {
        // Passes the schema name with a null catalog; the catalog comes instead from the
        // getCatalog override below.
        super("adpgc", null);
    }

    @Override

    public Catalog getCatalog() {
        // Returns the shared catalog instance, so this schema and DefaultCatalog.getSchemas refer
        // to each other in both directions.
        return DefaultCatalog.DEFAULT_CATALOG;
    }

    @Override

    public final List<Table<?>> getTables() {
        // Builds a new fixed-size list on each call from the tables' static instances, the same
        // objects the instance fields above hold; a table added to the schema must be added both
        // here and as a field.
        return Arrays.asList(
            Action.ACTION,
            Cluster.CLUSTER,
            ClusterLock.CLUSTER_LOCK,
            Session.SESSION,
            SessionSettings.SESSION_SETTINGS,
            SystemSettings.SYSTEM_SETTINGS,
            User.USER
        );
    }
}

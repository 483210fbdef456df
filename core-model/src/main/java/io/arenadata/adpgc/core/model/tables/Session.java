/*
 * Describes the adpgc.session table to jOOQ, so that queries can name its columns as typed fields
 * and read rows as SessionRecord. The shared SESSION instance is the unaliased base. Each as()
 * call wraps the instance it is called on, while rename() starts a fresh plain table under a new
 * name. The fifteen column fields are registered in declaration order, and fieldsRow() and both
 * mapping() methods depend on that order matching their type parameters. cluster() follows the
 * foreign key to Cluster and keeps the resulting path for reuse.
 */
package io.arenadata.adpgc.core.model.tables;

import io.arenadata.adpgc.core.model.Adpgc;
import io.arenadata.adpgc.core.model.Keys;
import io.arenadata.adpgc.core.model.enums.SessionState;
import io.arenadata.adpgc.core.model.enums.SessionWaitEventType;
import io.arenadata.adpgc.core.model.tables.records.SessionRecord;

import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.jooq.Field;
import org.jooq.ForeignKey;
import org.jooq.Function15;
import org.jooq.Name;
import org.jooq.Records;
import org.jooq.Row15;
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
 * Table reference for adpgc.session with fifteen columns. cluster_id, pid, backend_type,
 * backend_start and query_time_ms are declared not null, and the other columns may hold null.
 * state and wait_event_type are stored as database enum types and read as the SessionState and
 * SessionWaitEventType enums.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class Session extends TableImpl<SessionRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>adpgc.session</code>
     */
    public static final Session SESSION = new Session();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SessionRecord> getRecordType() {
        return SessionRecord.class;
    }

    /**
     * The column <code>adpgc.session.cluster_id</code>.
     */
    public final TableField<SessionRecord, UUID> CLUSTER_ID = createField(DSL.name("cluster_id"), SQLDataType.UUID.nullable(false), this, "");

    /**
     * The column <code>adpgc.session.pid</code>.
     */
    public final TableField<SessionRecord, Integer> PID = createField(DSL.name("pid"), SQLDataType.INTEGER.nullable(false), this, "");

    /**
     * The column <code>adpgc.session.datname</code>.
     */
    public final TableField<SessionRecord, String> DATNAME = createField(DSL.name("datname"), SQLDataType.CLOB, this, "");

    /**
     * The column <code>adpgc.session.usename</code>.
     */
    public final TableField<SessionRecord, String> USENAME = createField(DSL.name("usename"), SQLDataType.CLOB, this, "");

    /**
     * The column <code>adpgc.session.state</code>.
     */
    public final TableField<SessionRecord, SessionState> STATE = createField(DSL.name("state"), SQLDataType.VARCHAR.asEnumDataType(io.arenadata.adpgc.core.model.enums.SessionState.class), this, "");

    /**
     * The column <code>adpgc.session.client_addr</code>.
     */
    public final TableField<SessionRecord, String> CLIENT_ADDR = createField(DSL.name("client_addr"), SQLDataType.CLOB, this, "");

    /**
     * The column <code>adpgc.session.client_port</code>.
     */
    public final TableField<SessionRecord, Integer> CLIENT_PORT = createField(DSL.name("client_port"), SQLDataType.INTEGER, this, "");

    /**
     * The column <code>adpgc.session.application_name</code>.
     */
    public final TableField<SessionRecord, String> APPLICATION_NAME = createField(DSL.name("application_name"), SQLDataType.CLOB, this, "");

    /**
     * The column <code>adpgc.session.backend_type</code>.
     */
    public final TableField<SessionRecord, String> BACKEND_TYPE = createField(DSL.name("backend_type"), SQLDataType.CLOB.nullable(false), this, "");

    /**
     * The column <code>adpgc.session.backend_start</code>.
     */
    public final TableField<SessionRecord, OffsetDateTime> BACKEND_START = createField(DSL.name("backend_start"), SQLDataType.TIMESTAMPWITHTIMEZONE(6).nullable(false), this, "");

    /**
     * The column <code>adpgc.session.query_start</code>.
     */
    public final TableField<SessionRecord, OffsetDateTime> QUERY_START = createField(DSL.name("query_start"), SQLDataType.TIMESTAMPWITHTIMEZONE(6), this, "");

    /**
     * The column <code>adpgc.session.query_time_ms</code>.
     */
    public final TableField<SessionRecord, Long> QUERY_TIME_MS = createField(DSL.name("query_time_ms"), SQLDataType.BIGINT.nullable(false), this, "");

    /**
     * The column <code>adpgc.session.wait_event_type</code>.
     */
    public final TableField<SessionRecord, SessionWaitEventType> WAIT_EVENT_TYPE = createField(DSL.name("wait_event_type"), SQLDataType.VARCHAR.asEnumDataType(io.arenadata.adpgc.core.model.enums.SessionWaitEventType.class), this, "");

    /**
     * The column <code>adpgc.session.wait_event</code>.
     */
    public final TableField<SessionRecord, String> WAIT_EVENT = createField(DSL.name("wait_event"), SQLDataType.CLOB, this, "");

    /**
     * The column <code>adpgc.session.query_text</code>.
     */
    public final TableField<SessionRecord, String> QUERY_TEXT = createField(DSL.name("query_text"), SQLDataType.CLOB, this, "");

    // Join path to Cluster, built on the first cluster() call. Because it is transient,
    // serialization leaves it out; after deserialization it is null, so the next cluster() call
    // builds it again.
    private transient Cluster _cluster;

    // Shorthand for the three-argument constructor with no table parameters. Every name-based
    // public constructor, and each as() and rename() call, ends up here.
    private Session(Name alias, Table<SessionRecord> aliased) {
        this(alias, aliased, null);
    }

    // The schema argument is null, and getSchema() below supplies the schema instead. aliased is
    // the table that this one stands for under a new name, or null for a plain table.
    private Session(Name alias, Table<SessionRecord> aliased, Field<?>[] parameters) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table());
    }

    /**
     * Create an aliased <code>adpgc.session</code> table reference
     */
    public Session(String alias) {
        // Aliased reference over the base SESSION. For example, new Session("s") is referred to as
        // s in SQL while still reading adpgc.session.
        this(DSL.name(alias), SESSION);
    }

    /**
     * Create an aliased <code>adpgc.session</code> table reference
     */
    public Session(Name alias) {
        this(alias, SESSION);
    }

    /**
     * Create a <code>adpgc.session</code> table reference
     */
    public Session() {
        // Plain, unaliased table named session; the SESSION constant is built through this
        // constructor.
        this(DSL.name("session"), null);
    }

    // Builds the table as the far end of a join path that starts at child and follows key, the
    // same pattern that cluster() uses to reach Cluster.
    public <O extends org.jooq.Record> Session(Table<O> child, ForeignKey<O, SessionRecord> key) {
        super(child, key, SESSION);
    }

    // An aliased copy reports no schema, so SQL names it by the alias alone; an unaliased or
    // renamed one is qualified with adpgc.
    @Override
    public Schema getSchema() {
        return aliased() ? null : Adpgc.ADPGC;
    }

    @Override
    public UniqueKey<SessionRecord> getPrimaryKey() {
        return Keys.SESSION_PK;
    }

    // The single foreign key to Cluster; cluster() builds its join path from this same key.
    @Override
    public List<ForeignKey<SessionRecord, ?>> getReferences() {
        return Arrays.asList(Keys.SESSION__SESSION_CLUSTER_FK);
    }

    // Repeated calls on one Session return the same cached Cluster object rather than building a
    // new path each time.
    public Cluster cluster() {
        if (_cluster == null)
            _cluster = new Cluster(this, Keys.SESSION__SESSION_CLUSTER_FK);

        return _cluster;
    }

    // Wraps this instance rather than the base SESSION, so the alias stands for whatever this
    // reference already names.
    @Override
    public Session as(String alias) {
        return new Session(DSL.name(alias), this);
    }

    @Override
    public Session as(Name alias) {
        return new Session(alias, this);
    }

    // Only the qualified name of the given table is used as the new alias; its columns and record
    // type play no part.
    @Override
    public Session as(Table<?> alias) {
        return new Session(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public Session rename(String name) {
        // Passing null for aliased gives a plain table under the new name instead of an alias of
        // session. aliased() is then false, so getSchema() still reports adpgc.
        return new Session(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public Session rename(Name name) {
        return new Session(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public Session rename(Table<?> name) {
        return new Session(name.getQualifiedName(), null);
    }

    // -------------------------------------------------------------------------
    // Row15 type methods
    // -------------------------------------------------------------------------

    @Override
    public Row15<UUID, Integer, String, String, SessionState, String, Integer, String, String, OffsetDateTime, OffsetDateTime, Long, SessionWaitEventType, String, String> fieldsRow() {
        // The cast holds only while the field declarations above stay in the order UUID, Integer,
        // String, String, SessionState, String, Integer, String, String, OffsetDateTime,
        // OffsetDateTime, Long, SessionWaitEventType, String, String.
        return (Row15) super.fieldsRow();
    }

    /**
     * Convenience mapping calling {@link SelectField#convertFrom(Function)}.
     */
    public <U> SelectField<U> mapping(Function15<? super UUID, ? super Integer, ? super String, ? super String, ? super SessionState, ? super String, ? super Integer, ? super String, ? super String, ? super OffsetDateTime, ? super OffsetDateTime, ? super Long, ? super SessionWaitEventType, ? super String, ? super String, ? extends U> from) {
        // from receives the fifteen column values in declaration order, from cluster_id first to
        // query_text last, and turns each row into a U.
        return convertFrom(Records.mapping(from));
    }

    /**
     * Convenience mapping calling {@link SelectField#convertFrom(Class,
     * Function)}.
     */
    public <U> SelectField<U> mapping(Class<U> toType, Function15<? super UUID, ? super Integer, ? super String, ? super String, ? super SessionState, ? super String, ? super Integer, ? super String, ? super String, ? super OffsetDateTime, ? super OffsetDateTime, ? super Long, ? super SessionWaitEventType, ? super String, ? super String, ? extends U> from) {
        // Same conversion as the single-argument form, but it also tells jOOQ the target type U
        // explicitly.
        return convertFrom(toType, Records.mapping(from));
    }
}

/*
 * Describes the adpgc.system_settings table to jOOQ, with every column declared not null. The
 * columns are an identity column named version, minimum and maximum password lengths, a UI
 * timezone enum, six warning and critical thresholds for CPU, RAM and disk stored as doubles, and
 * an action timeout read as a YearToSecond interval. It declares no foreign keys and offers no
 * cluster() path, but it does report version as the table's identity. The SYSTEM_SETTINGS instance
 * is the unaliased base; as() wraps the current instance and rename() starts a fresh plain table.
 * fieldsRow() and mapping() rely on the eleven fields staying in their declared order.
 */
package io.arenadata.adpgc.core.model.tables;

import io.arenadata.adpgc.core.model.Adpgc;
import io.arenadata.adpgc.core.model.Keys;
import io.arenadata.adpgc.core.model.enums.TimezoneOffset;
import io.arenadata.adpgc.core.model.tables.records.SystemSettingsRecord;

import org.jooq.Field;
import org.jooq.ForeignKey;
import org.jooq.Function11;
import org.jooq.Identity;
import org.jooq.Name;
import org.jooq.Records;
import org.jooq.Row11;
import org.jooq.Schema;
import org.jooq.SelectField;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.TableOptions;
import org.jooq.UniqueKey;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;
import org.jooq.impl.TableImpl;
import org.jooq.types.YearToSecond;

@SuppressWarnings({ "all", "unchecked", "rawtypes" })
public class SystemSettings extends TableImpl<SystemSettingsRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>adpgc.system_settings</code>
     */
    public static final SystemSettings SYSTEM_SETTINGS = new SystemSettings();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SystemSettingsRecord> getRecordType() {
        return SystemSettingsRecord.class;
    }

    /**
     * The column <code>adpgc.system_settings.version</code>.
     */
    public final TableField<SystemSettingsRecord, Integer> VERSION = createField(DSL.name("version"), SQLDataType.INTEGER.nullable(false).identity(true), this, "");

    /**
     * The column <code>adpgc.system_settings.min_pwd_len</code>.
     */
    public final TableField<SystemSettingsRecord, Integer> MIN_PWD_LEN = createField(DSL.name("min_pwd_len"), SQLDataType.INTEGER.nullable(false), this, "");

    /**
     * The column <code>adpgc.system_settings.max_pwd_len</code>.
     */
    public final TableField<SystemSettingsRecord, Integer> MAX_PWD_LEN = createField(DSL.name("max_pwd_len"), SQLDataType.INTEGER.nullable(false), this, "");

    /**
     * The column <code>adpgc.system_settings.ui_timezone</code>.
     */
    public final TableField<SystemSettingsRecord, TimezoneOffset> UI_TIMEZONE = createField(DSL.name("ui_timezone"), SQLDataType.VARCHAR.nullable(false).asEnumDataType(io.arenadata.adpgc.core.model.enums.TimezoneOffset.class), this, "");

    /**
     * The column <code>adpgc.system_settings.cpu_warning</code>.
     */
    public final TableField<SystemSettingsRecord, Double> CPU_WARNING = createField(DSL.name("cpu_warning"), SQLDataType.DOUBLE.nullable(false), this, "");

    /**
     * The column <code>adpgc.system_settings.cpu_critical</code>.
     */
    public final TableField<SystemSettingsRecord, Double> CPU_CRITICAL = createField(DSL.name("cpu_critical"), SQLDataType.DOUBLE.nullable(false), this, "");

    /**
     * The column <code>adpgc.system_settings.ram_warning</code>.
     */
    public final TableField<SystemSettingsRecord, Double> RAM_WARNING = createField(DSL.name("ram_warning"), SQLDataType.DOUBLE.nullable(false), this, "");

    /**
     * The column <code>adpgc.system_settings.ram_critical</code>.
     */
    public final TableField<SystemSettingsRecord, Double> RAM_CRITICAL = createField(DSL.name("ram_critical"), SQLDataType.DOUBLE.nullable(false), this, "");

    /**
     * The column <code>adpgc.system_settings.disk_warning</code>.
     */
    public final TableField<SystemSettingsRecord, Double> DISK_WARNING = createField(DSL.name("disk_warning"), SQLDataType.DOUBLE.nullable(false), this, "");

    /**
     * The column <code>adpgc.system_settings.disk_critical</code>.
     */
    public final TableField<SystemSettingsRecord, Double> DISK_CRITICAL = createField(DSL.name("disk_critical"), SQLDataType.DOUBLE.nullable(false), this, "");

    /**
     * The column <code>adpgc.system_settings.action_timeout</code>.
     */
    public final TableField<SystemSettingsRecord, YearToSecond> ACTION_TIMEOUT = createField(DSL.name("action_timeout"), SQLDataType.INTERVAL.nullable(false), this, "");

    // Shorthand for the three-argument constructor with no table parameters, reached by the
    // name-based public constructors and by each as() and rename() call.
    private SystemSettings(Name alias, Table<SystemSettingsRecord> aliased) {
        this(alias, aliased, null);
    }

    // The schema argument is null and getSchema() supplies it instead. aliased is null for a plain
    // table.
    private SystemSettings(Name alias, Table<SystemSettingsRecord> aliased, Field<?>[] parameters) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table());
    }

    /**
     * Create an aliased <code>adpgc.system_settings</code> table reference
     */
    public SystemSettings(String alias) {
        // Aliased reference over the base SYSTEM_SETTINGS, named in SQL by the given alias.
        this(DSL.name(alias), SYSTEM_SETTINGS);
    }

    /**
     * Create an aliased <code>adpgc.system_settings</code> table reference
     */
    public SystemSettings(Name alias) {
        this(alias, SYSTEM_SETTINGS);
    }

    /**
     * Create a <code>adpgc.system_settings</code> table reference
     */
    public SystemSettings() {
        // Plain, unaliased table named system_settings; the SYSTEM_SETTINGS constant is built
        // here.
        this(DSL.name("system_settings"), null);
    }

    // Builds the table as the end of a join path that starts at child and follows key into
    // system_settings.
    public <O extends org.jooq.Record> SystemSettings(Table<O> child, ForeignKey<O, SystemSettingsRecord> key) {
        super(child, key, SYSTEM_SETTINGS);
    }

    // Aliased copies report no schema and are named by the alias alone; plain and renamed tables
    // are qualified with adpgc.
    @Override
    public Schema getSchema() {
        return aliased() ? null : Adpgc.ADPGC;
    }

    // Narrows the inherited identity to the Integer version column, which createField marked with
    // identity(true). This lets jOOQ read back the database-assigned version after an insert.
    @Override
    public Identity<SystemSettingsRecord, Integer> getIdentity() {
        return (Identity<SystemSettingsRecord, Integer>) super.getIdentity();
    }

    @Override
    public UniqueKey<SystemSettingsRecord> getPrimaryKey() {
        // The primary key constraint is the one held in Keys as SYSTEM_SETTINGS_PKEY.
        return Keys.SYSTEM_SETTINGS_PKEY;
    }

    @Override
    public SystemSettings as(String alias) {
        // Wraps this instance, so the alias stands for whatever this reference already names.
        return new SystemSettings(DSL.name(alias), this);
    }

    @Override
    public SystemSettings as(Name alias) {
        return new SystemSettings(alias, this);
    }

    @Override
    public SystemSettings as(Table<?> alias) {
        // Only the given table's qualified name is taken as the alias; nothing else of that table
        // is used.
        return new SystemSettings(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SystemSettings rename(String name) {
        // null for aliased yields a plain table under the new name, not an alias of
        // system_settings, and it still reports the adpgc schema.
        return new SystemSettings(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SystemSettings rename(Name name) {
        return new SystemSettings(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SystemSettings rename(Table<?> name) {
        return new SystemSettings(name.getQualifiedName(), null);
    }

    // -------------------------------------------------------------------------
    // Row11 type methods
    // -------------------------------------------------------------------------

    @Override
    public Row11<Integer, Integer, Integer, TimezoneOffset, Double, Double, Double, Double, Double, Double, YearToSecond> fieldsRow() {
        // The cast holds only while the fields stay in the order Integer, Integer, Integer,
        // TimezoneOffset, then six Doubles, then YearToSecond.
        return (Row11) super.fieldsRow();
    }

    /**
     * Convenience mapping calling {@link SelectField#convertFrom(Function)}.
     */
    public <U> SelectField<U> mapping(Function11<? super Integer, ? super Integer, ? super Integer, ? super TimezoneOffset, ? super Double, ? super Double, ? super Double, ? super Double, ? super Double, ? super Double, ? super YearToSecond, ? extends U> from) {
        // from receives version, min_pwd_len and max_pwd_len first, then ui_timezone, then the
        // CPU, RAM and disk thresholds as warning/critical pairs, and action_timeout last.
        return convertFrom(Records.mapping(from));
    }

    /**
     * Convenience mapping calling {@link SelectField#convertFrom(Class,
     * Function)}.
     */
    public <U> SelectField<U> mapping(Class<U> toType, Function11<? super Integer, ? super Integer, ? super Integer, ? super TimezoneOffset, ? super Double, ? super Double, ? super Double, ? super Double, ? super Double, ? super Double, ? super YearToSecond, ? extends U> from) {
        // Same as the single-argument form, but the target type U is passed explicitly for the
        // conversion.
        return convertFrom(toType, Records.mapping(from));
    }
}

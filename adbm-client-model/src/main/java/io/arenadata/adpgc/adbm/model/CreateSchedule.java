/*
 * Describes a backup schedule to create: expression strings for differential, full and incremental
 * backups, restore points and cleanup, plus how many minutes deleted backups are kept. The five
 * expressions sit in JsonNullable wrappers that start undefined, so the object can tell an
 * expression left unset from one explicitly set to null. Jackson reads and writes them only
 * through the _JsonNullable getter and setter pairs, while the plain getters unwrap to a nullable
 * String. Each field also has a fluent method returning this for chaining and a plain setter.
 * equals, hashCode and toString cover all six fields, using two helpers for the wrapped ones.
 */
package io.arenadata.adpgc.adbm.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nullable;

import org.openapitools.jackson.nullable.JsonNullable;

@JsonPropertyOrder({
        CreateSchedule.JSON_PROPERTY_BACKUP_DIFF_CRON,
        CreateSchedule.JSON_PROPERTY_BACKUP_FULL_CRON,
        CreateSchedule.JSON_PROPERTY_BACKUP_INCR_CRON,
        CreateSchedule.JSON_PROPERTY_RESTORE_POINT_CRON,
        CreateSchedule.JSON_PROPERTY_CLEANUP_CRON,
        CreateSchedule.JSON_PROPERTY_DELETED_BACKUP_TTL_MINUTES
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateSchedule {
    public static final String JSON_PROPERTY_BACKUP_DIFF_CRON = "backupDiffCron";
    // Starts undefined. backupDiffCron(...) and setBackupDiffCron both wrap with JsonNullable.of,
    // so even a null argument marks the field as explicitly set, and the other four expression
    // fields follow the same pattern.
    private JsonNullable<String> backupDiffCron = JsonNullable.undefined();

    public static final String JSON_PROPERTY_BACKUP_FULL_CRON = "backupFullCron";
    private JsonNullable<String> backupFullCron = JsonNullable.undefined();

    public static final String JSON_PROPERTY_BACKUP_INCR_CRON = "backupIncrCron";
    private JsonNullable<String> backupIncrCron = JsonNullable.undefined();

    public static final String JSON_PROPERTY_RESTORE_POINT_CRON = "restorePointCron";
    private JsonNullable<String> restorePointCron = JsonNullable.undefined();

    public static final String JSON_PROPERTY_CLEANUP_CRON = "cleanupCron";
    private JsonNullable<String> cleanupCron = JsonNullable.undefined();

    public static final String JSON_PROPERTY_DELETED_BACKUP_TTL_MINUTES = "deletedBackupTtlMinutes";
    // Defaults to 10080 minutes, which is seven days, so a schedule built without calling
    // deletedBackupTtlMinutes still carries that value. It stays in the JSON unless set to null,
    // when the class-level NON_NULL rule drops it.
    private Integer deletedBackupTtlMinutes = 10080;

    public CreateSchedule backupDiffCron(String backupDiffCron) {
        this.backupDiffCron = JsonNullable.<String>of(backupDiffCron);
        return this;
    }

    /**
     * Выражение, определяющее появление дифф бэкапов
     *
     * @return backupDiffCron
     **/
    @JsonIgnore
    @Nullable
    public String getBackupDiffCron() {
        // Returns null both when the field is undefined and when it is explicitly null; use
        // getBackupDiffCron_JsonNullable to tell the two apart. JsonIgnore keeps Jackson from
        // treating this getter as a second backupDiffCron property.
        return backupDiffCron.orElse(null);
    }

    @JsonProperty(JSON_PROPERTY_BACKUP_DIFF_CRON)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public JsonNullable<String> getBackupDiffCron_JsonNullable() {
        return backupDiffCron;
    }

    // Stores the wrapper exactly as received, without wrapping or checking it, so the state it
    // carries (undefined, explicit null or a value) passes straight into the object.
    @JsonProperty(JSON_PROPERTY_BACKUP_DIFF_CRON)
    public void setBackupDiffCron_JsonNullable(JsonNullable<String> backupDiffCron) {
        this.backupDiffCron = backupDiffCron;
    }

    public void setBackupDiffCron(String backupDiffCron) {
        this.backupDiffCron = JsonNullable.<String>of(backupDiffCron);
    }


    public CreateSchedule backupFullCron(String backupFullCron) {
        this.backupFullCron = JsonNullable.<String>of(backupFullCron);
        return this;
    }

    /**
     * Выражение, определяющее появление full бэкапов
     *
     * @return backupFullCron
     **/
    @JsonIgnore
    @Nullable
    public String getBackupFullCron() {
        return backupFullCron.orElse(null);
    }

    @JsonProperty(JSON_PROPERTY_BACKUP_FULL_CRON)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public JsonNullable<String> getBackupFullCron_JsonNullable() {
        return backupFullCron;
    }

    @JsonProperty(JSON_PROPERTY_BACKUP_FULL_CRON)
    public void setBackupFullCron_JsonNullable(JsonNullable<String> backupFullCron) {
        this.backupFullCron = backupFullCron;
    }

    public void setBackupFullCron(String backupFullCron) {
        this.backupFullCron = JsonNullable.<String>of(backupFullCron);
    }


    public CreateSchedule backupIncrCron(String backupIncrCron) {
        this.backupIncrCron = JsonNullable.<String>of(backupIncrCron);
        return this;
    }

    /**
     * Выражение, определяющее появление инкремент бэкапов
     *
     * @return backupIncrCron
     **/
    @JsonIgnore
    @Nullable
    public String getBackupIncrCron() {
        return backupIncrCron.orElse(null);
    }

    @JsonProperty(JSON_PROPERTY_BACKUP_INCR_CRON)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public JsonNullable<String> getBackupIncrCron_JsonNullable() {
        return backupIncrCron;
    }

    @JsonProperty(JSON_PROPERTY_BACKUP_INCR_CRON)
    public void setBackupIncrCron_JsonNullable(JsonNullable<String> backupIncrCron) {
        this.backupIncrCron = backupIncrCron;
    }

    public void setBackupIncrCron(String backupIncrCron) {
        this.backupIncrCron = JsonNullable.<String>of(backupIncrCron);
    }


    public CreateSchedule restorePointCron(String restorePointCron) {
        this.restorePointCron = JsonNullable.<String>of(restorePointCron);
        return this;
    }

    /**
     * Выражение, определяющее появление restore point
     *
     * @return restorePointCron
     **/
    @JsonIgnore
    @Nullable
    public String getRestorePointCron() {
        return restorePointCron.orElse(null);
    }

    @JsonProperty(JSON_PROPERTY_RESTORE_POINT_CRON)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public JsonNullable<String> getRestorePointCron_JsonNullable() {
        return restorePointCron;
    }

    @JsonProperty(JSON_PROPERTY_RESTORE_POINT_CRON)
    public void setRestorePointCron_JsonNullable(JsonNullable<String> restorePointCron) {
        this.restorePointCron = restorePointCron;
    }

    public void setRestorePointCron(String restorePointCron) {
        this.restorePointCron = JsonNullable.<String>of(restorePointCron);
    }


    public CreateSchedule cleanupCron(String cleanupCron) {
        this.cleanupCron = JsonNullable.<String>of(cleanupCron);
        return this;
    }

    /**
     * Выражение, определяющее появление очистки
     *
     * @return cleanupCron
     **/
    @JsonIgnore
    @Nullable
    public String getCleanupCron() {
        return cleanupCron.orElse(null);
    }

    @JsonProperty(JSON_PROPERTY_CLEANUP_CRON)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public JsonNullable<String> getCleanupCron_JsonNullable() {
        return cleanupCron;
    }

    @JsonProperty(JSON_PROPERTY_CLEANUP_CRON)
    public void setCleanupCron_JsonNullable(JsonNullable<String> cleanupCron) {
        this.cleanupCron = cleanupCron;
    }

    public void setCleanupCron(String cleanupCron) {
        this.cleanupCron = JsonNullable.<String>of(cleanupCron);
    }


    public CreateSchedule deletedBackupTtlMinutes(Integer deletedBackupTtlMinutes) {
        this.deletedBackupTtlMinutes = deletedBackupTtlMinutes;
        return this;
    }

    /**
     * ttl удаленных бэкапов в минутах
     *
     * @return deletedBackupTtlMinutes
     **/
    @JsonProperty(JSON_PROPERTY_DELETED_BACKUP_TTL_MINUTES)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    @Nullable
    public Integer getDeletedBackupTtlMinutes() {
        return deletedBackupTtlMinutes;
    }

    @JsonProperty(JSON_PROPERTY_DELETED_BACKUP_TTL_MINUTES)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setDeletedBackupTtlMinutes(Integer deletedBackupTtlMinutes) {
        this.deletedBackupTtlMinutes = deletedBackupTtlMinutes;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CreateSchedule createSchedule = (CreateSchedule) o;
        // All five wrapped expressions must match under equalsNullable, and the minutes value
        // under Objects.equals. So two schedules that differ only in that one has backupFullCron
        // set to a string and the other leaves it undefined are not equal.
        return equalsNullable(this.backupDiffCron, createSchedule.backupDiffCron) &&
                equalsNullable(this.backupFullCron, createSchedule.backupFullCron) &&
                equalsNullable(this.backupIncrCron, createSchedule.backupIncrCron) &&
                equalsNullable(this.restorePointCron, createSchedule.restorePointCron) &&
                equalsNullable(this.cleanupCron, createSchedule.cleanupCron) &&
                Objects.equals(this.deletedBackupTtlMinutes, createSchedule.deletedBackupTtlMinutes);
    }

    // Returns true on the same reference, or when both wrappers hold values accepted by
    // Objects.deepEquals. An explicit null matches an explicit null, while a present value against
    // an undefined one is always unequal.
    private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
        return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
    }

    @Override
    public int hashCode() {
        // Each wrapped field is first reduced to an int by hashCodeNullable, then Objects.hash
        // combines the six values in field order, so fields that are equal under equals yield the
        // same combined hash.
        return Objects.hash(hashCodeNullable(backupDiffCron), hashCodeNullable(backupFullCron), hashCodeNullable(backupIncrCron), hashCodeNullable(restorePointCron), hashCodeNullable(cleanupCron), deletedBackupTtlMinutes);
    }

    // A null wrapper yields 1. A present value yields Arrays.deepHashCode of a one-element array,
    // which is 31 plus the element's hash: of("x") gives 31 + 120 = 151, and of(null) gives 31. An
    // undefined wrapper also yields 31, which only means a shared hash, not equality.
    private static <T> int hashCodeNullable(JsonNullable<T> a) {
        if (a == null) {
            return 1;
        }
        return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateSchedule {\n");
        // Each wrapper is printed as a whole, not its inner string, so the output shows
        // JsonNullable's own text form for all five expression fields.
        sb.append("    backupDiffCron: ").append(toIndentedString(backupDiffCron)).append("\n");
        sb.append("    backupFullCron: ").append(toIndentedString(backupFullCron)).append("\n");
        sb.append("    backupIncrCron: ").append(toIndentedString(backupIncrCron)).append("\n");
        sb.append("    restorePointCron: ").append(toIndentedString(restorePointCron)).append("\n");
        sb.append("    cleanupCron: ").append(toIndentedString(cleanupCron)).append("\n");
        sb.append("    deletedBackupTtlMinutes: ").append(toIndentedString(deletedBackupTtlMinutes)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}

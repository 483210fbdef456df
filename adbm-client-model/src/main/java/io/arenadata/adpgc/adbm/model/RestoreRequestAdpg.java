/*
 * Holds the parameters of a restore request as a mutable Jackson-mapped bean. Each of its eleven
 * properties has a JSON name constant, a fluent method that sets it and returns the same object
 * for chaining, and a getter/setter pair that Jackson uses to write and read it. Serialization
 * writes the keys in the @JsonPropertyOrder sequence and drops null values, except for targetType,
 * restoredDatabases and isDelta, whose getters force inclusion even when null. Seven fields start
 * with defaults, so a request built with no calls, or read from JSON that omits those keys, still
 * carries them. equals, hashCode and toString all cover the same eleven fields.
 */
package io.arenadata.adpgc.adbm.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Restore request
 */
@JsonPropertyOrder({
        // Fixes the serialized key order to this list instead of declaration or getter order;
        // Jackson places any property left out of the list after the listed ones.
        RestoreRequestAdpg.JSON_PROPERTY_TARGET_TYPE,
        RestoreRequestAdpg.JSON_PROPERTY_BACKUP_ID,
        RestoreRequestAdpg.JSON_PROPERTY_RESTORE_TIME,
        RestoreRequestAdpg.JSON_PROPERTY_RP_NAME,
        RestoreRequestAdpg.JSON_PROPERTY_RESTORED_DATABASES,
        RestoreRequestAdpg.JSON_PROPERTY_IS_DELTA,
        RestoreRequestAdpg.JSON_PROPERTY_IS_FORCE,
        RestoreRequestAdpg.JSON_PROPERTY_PROCESS_MAX,
        RestoreRequestAdpg.JSON_PROPERTY_IS_RETRY,
        RestoreRequestAdpg.JSON_PROPERTY_MIRROR_RESTORE_MODE,
        RestoreRequestAdpg.JSON_PROPERTY_IS_RUN_VERIFY
})
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class RestoreRequestAdpg {
    // Each JSON_PROPERTY_* constant is the wire key, used by @JsonPropertyOrder and by the
    // @JsonProperty on both accessors, so a key is renamed by changing only its constant.
    public static final String JSON_PROPERTY_TARGET_TYPE = "targetType";
    // Has no default, so a fresh request holds null here; because its getter uses Include.ALWAYS,
    // serialization then writes "targetType": null instead of omitting the key.
    private RestoreTargetType targetType;

    public static final String JSON_PROPERTY_BACKUP_ID = "backupId";
    // backupId, restoreTime and rpName start null, and their getters defer to the class-level
    // NON_NULL rule, so each is left out of the output until it is set.
    private UUID backupId;

    public static final String JSON_PROPERTY_RESTORE_TIME = "restoreTime";
    private OffsetDateTime restoreTime;

    public static final String JSON_PROPERTY_RP_NAME = "rpName";
    private String rpName;

    public static final String JSON_PROPERTY_RESTORED_DATABASES = "restoredDatabases";
    // Starts as an empty mutable list, so addRestoredDatabasesItem can append at once and
    // serialization writes [] rather than dropping the key; the fluent method and the setter
    // replace this instance with whatever the caller passes, including null.
    private List<String> restoredDatabases = new ArrayList<>();

    public static final String JSON_PROPERTY_IS_DELTA = "isDelta";
    // The defaults isDelta=true, isForce=true, processMax=1, isRetry=false, mirrorRestoreMode=NO
    // and isRunVerify=false apply to every new instance and survive deserialization when the JSON
    // lacks the key; an explicit JSON null reaches the setter and replaces the default with null.
    private Boolean isDelta = true;

    public static final String JSON_PROPERTY_IS_FORCE = "isForce";
    private Boolean isForce = true;

    public static final String JSON_PROPERTY_PROCESS_MAX = "processMax";
    // No range check is made anywhere in the class, so any Integer, including null, zero or a
    // negative number, is stored and serialized as given.
    private Integer processMax = 1;

    public static final String JSON_PROPERTY_IS_RETRY = "isRetry";
    private Boolean isRetry = false;

    public static final String JSON_PROPERTY_MIRROR_RESTORE_MODE = "mirrorRestoreMode";
    private MirrorRestoreMode mirrorRestoreMode = MirrorRestoreMode.NO;

    public static final String JSON_PROPERTY_IS_RUN_VERIFY = "isRunVerify";
    private Boolean isRunVerify = false;

    // Assigns and returns this, so calls chain, e.g. new
    // RestoreRequestAdpg().targetType(t).backupId(id); it carries no Jackson annotation, so
    // reading JSON goes through the annotated setter instead.
    public RestoreRequestAdpg targetType(RestoreTargetType targetType) {

        this.targetType = targetType;
        return this;
    }

    /**
     * Target type
     *
     * @return targetType
     **/
    @javax.annotation.Nonnull
    @JsonProperty(JSON_PROPERTY_TARGET_TYPE)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    public RestoreTargetType getTargetType() {
        // The @Nonnull annotation performs no check; a fresh instance returns null here.
        return targetType;
    }


    // Used by Jackson when reading the targetType key; null is accepted and stored.
    @JsonProperty(JSON_PROPERTY_TARGET_TYPE)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setTargetType(RestoreTargetType targetType) {
        this.targetType = targetType;
    }


    public RestoreRequestAdpg backupId(UUID backupId) {

        this.backupId = backupId;
        return this;
    }

    /**
     * Get backupId
     *
     * @return backupId
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_BACKUP_ID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public UUID getBackupId() {
        // Returns null until set; with USE_DEFAULTS the class-level NON_NULL rule applies, so a
        // null backupId is omitted from serialized output.
        return backupId;
    }


    @JsonProperty(JSON_PROPERTY_BACKUP_ID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setBackupId(UUID backupId) {
        this.backupId = backupId;
    }


    public RestoreRequestAdpg restoreTime(OffsetDateTime restoreTime) {

        this.restoreTime = restoreTime;
        return this;
    }

    /**
     * Get restoreTime
     *
     * @return restoreTime
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_RESTORE_TIME)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public OffsetDateTime getRestoreTime() {
        // equals compares this value with OffsetDateTime equality, which checks local time and
        // offset, so 10:00Z and 13:00+03:00 name the same instant yet make two requests unequal.
        return restoreTime;
    }


    @JsonProperty(JSON_PROPERTY_RESTORE_TIME)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setRestoreTime(OffsetDateTime restoreTime) {
        this.restoreTime = restoreTime;
    }


    public RestoreRequestAdpg rpName(String rpName) {

        this.rpName = rpName;
        return this;
    }

    /**
     * Get rpName
     *
     * @return rpName
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_RP_NAME)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public String getRpName() {
        return rpName;
    }


    @JsonProperty(JSON_PROPERTY_RP_NAME)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setRpName(String rpName) {
        this.rpName = rpName;
    }


    // Stores the caller's list itself, not a copy, so later changes to that list show in this
    // request; passing null makes the getter return null and serialization write an explicit null.
    public RestoreRequestAdpg restoredDatabases(List<String> restoredDatabases) {

        this.restoredDatabases = restoredDatabases;
        return this;
    }

    // Appends one name, first creating a new ArrayList if the field was set to null; duplicates
    // and null items are kept as given. If the stored list came from the caller and rejects add,
    // as a List.of list does, this throws UnsupportedOperationException.
    public RestoreRequestAdpg addRestoredDatabasesItem(String restoredDatabasesItem) {
        if (this.restoredDatabases == null) {
            this.restoredDatabases = new ArrayList<>();
        }
        this.restoredDatabases.add(restoredDatabasesItem);
        return this;
    }

    /**
     * Get restoredDatabases
     *
     * @return restoredDatabases
     **/
    @javax.annotation.Nonnull
    @JsonProperty(JSON_PROPERTY_RESTORED_DATABASES)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    public List<String> getRestoredDatabases() {
        // Returns the live list, so a caller that modifies it changes this request directly.
        return restoredDatabases;
    }


    @JsonProperty(JSON_PROPERTY_RESTORED_DATABASES)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setRestoredDatabases(List<String> restoredDatabases) {
        this.restoredDatabases = restoredDatabases;
    }


    public RestoreRequestAdpg isDelta(Boolean isDelta) {

        this.isDelta = isDelta;
        return this;
    }

    /**
     * Get isDelta
     *
     * @return isDelta
     **/
    @javax.annotation.Nonnull
    @JsonProperty(JSON_PROPERTY_IS_DELTA)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    public Boolean getIsDelta() {
        // Include.ALWAYS means the key is always written, with the default true or with null if it
        // was set to null.
        return isDelta;
    }


    @JsonProperty(JSON_PROPERTY_IS_DELTA)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setIsDelta(Boolean isDelta) {
        this.isDelta = isDelta;
    }


    public RestoreRequestAdpg isForce(Boolean isForce) {

        this.isForce = isForce;
        return this;
    }

    /**
     * Get isForce
     *
     * @return isForce
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_IS_FORCE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public Boolean getIsForce() {
        // Unlike isDelta, this key is dropped from the output when null, although its default is
        // true.
        return isForce;
    }


    @JsonProperty(JSON_PROPERTY_IS_FORCE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setIsForce(Boolean isForce) {
        this.isForce = isForce;
    }


    public RestoreRequestAdpg processMax(Integer processMax) {

        this.processMax = processMax;
        return this;
    }

    /**
     * Get processMax
     *
     * @return processMax
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_PROCESS_MAX)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public Integer getProcessMax() {
        return processMax;
    }


    @JsonProperty(JSON_PROPERTY_PROCESS_MAX)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setProcessMax(Integer processMax) {
        this.processMax = processMax;
    }


    public RestoreRequestAdpg isRetry(Boolean isRetry) {

        this.isRetry = isRetry;
        return this;
    }

    /**
     * Get isRetry
     *
     * @return isRetry
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_IS_RETRY)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public Boolean getIsRetry() {
        return isRetry;
    }


    @JsonProperty(JSON_PROPERTY_IS_RETRY)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setIsRetry(Boolean isRetry) {
        this.isRetry = isRetry;
    }


    public RestoreRequestAdpg mirrorRestoreMode(MirrorRestoreMode mirrorRestoreMode) {

        this.mirrorRestoreMode = mirrorRestoreMode;
        return this;
    }

    /**
     * Get mirrorRestoreMode
     *
     * @return mirrorRestoreMode
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_MIRROR_RESTORE_MODE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public MirrorRestoreMode getMirrorRestoreMode() {
        // Returns NO unless replaced; set to null, the key disappears from serialized output.
        return mirrorRestoreMode;
    }


    @JsonProperty(JSON_PROPERTY_MIRROR_RESTORE_MODE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setMirrorRestoreMode(MirrorRestoreMode mirrorRestoreMode) {
        this.mirrorRestoreMode = mirrorRestoreMode;
    }


    public RestoreRequestAdpg isRunVerify(Boolean isRunVerify) {

        this.isRunVerify = isRunVerify;
        return this;
    }

    /**
     * Get isRunVerify
     *
     * @return isRunVerify
     **/
    @javax.annotation.Nullable
    @JsonProperty(JSON_PROPERTY_IS_RUN_VERIFY)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    public Boolean getIsRunVerify() {
        return isRunVerify;
    }


    @JsonProperty(JSON_PROPERTY_IS_RUN_VERIFY)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setIsRunVerify(Boolean isRunVerify) {
        this.isRunVerify = isRunVerify;
    }


    // Value equality over all eleven fields via Objects.equals, so two nulls match; the getClass
    // check, unlike instanceof, means an instance of a subclass never equals a RestoreRequestAdpg.
    // restoredDatabases compares element by element in order, so [a, b] and [b, a] differ.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RestoreRequestAdpg restoreRequestAdpg = (RestoreRequestAdpg) o;
        return Objects.equals(this.targetType, restoreRequestAdpg.targetType) &&
                Objects.equals(this.backupId, restoreRequestAdpg.backupId) &&
                Objects.equals(this.restoreTime, restoreRequestAdpg.restoreTime) &&
                Objects.equals(this.rpName, restoreRequestAdpg.rpName) &&
                Objects.equals(this.restoredDatabases, restoreRequestAdpg.restoredDatabases) &&
                Objects.equals(this.isDelta, restoreRequestAdpg.isDelta) &&
                Objects.equals(this.isForce, restoreRequestAdpg.isForce) &&
                Objects.equals(this.processMax, restoreRequestAdpg.processMax) &&
                Objects.equals(this.isRetry, restoreRequestAdpg.isRetry) &&
                Objects.equals(this.mirrorRestoreMode, restoreRequestAdpg.mirrorRestoreMode) &&
                Objects.equals(this.isRunVerify, restoreRequestAdpg.isRunVerify);
    }

    // Hashes the same eleven fields as equals, so equal requests get equal hashes; because every
    // field is mutable, changing one after the object is stored in a HashSet or used as a HashMap
    // key leaves it unreachable there.
    @Override
    public int hashCode() {
        return Objects.hash(targetType, backupId, restoreTime, rpName, restoredDatabases, isDelta, isForce, processMax, isRetry, mirrorRestoreMode, isRunVerify);
    }

    // Builds one "    name: value" line per field inside a class block, in declaration order;
    // values pass through toIndentedString so multi-line nested values stay indented.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class RestoreRequestAdpg {\n");
        sb.append("    targetType: ").append(toIndentedString(targetType)).append("\n");
        sb.append("    backupId: ").append(toIndentedString(backupId)).append("\n");
        sb.append("    restoreTime: ").append(toIndentedString(restoreTime)).append("\n");
        sb.append("    rpName: ").append(toIndentedString(rpName)).append("\n");
        sb.append("    restoredDatabases: ").append(toIndentedString(restoredDatabases)).append("\n");
        sb.append("    isDelta: ").append(toIndentedString(isDelta)).append("\n");
        sb.append("    isForce: ").append(toIndentedString(isForce)).append("\n");
        sb.append("    processMax: ").append(toIndentedString(processMax)).append("\n");
        sb.append("    isRetry: ").append(toIndentedString(isRetry)).append("\n");
        sb.append("    mirrorRestoreMode: ").append(toIndentedString(mirrorRestoreMode)).append("\n");
        sb.append("    isRunVerify: ").append(toIndentedString(isRunVerify)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null prints as the literal text null instead of throwing on toString.
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four spaces: "a\nb" becomes "a\n    b", so
        // continuation lines start at the same column as the field labels.
        return o.toString().replace("\n", "\n    ");
    }

}

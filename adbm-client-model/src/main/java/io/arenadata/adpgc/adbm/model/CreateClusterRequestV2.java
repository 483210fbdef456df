/*
 * Carries the body of a cluster-creation request: a name, an optional guid, a cluster type, a
 * version, optional backup-config and timeline ids, and a proxy port delta, written by Jackson in
 * the listed order. Name, type and version are written even when null, while the other plain
 * fields are written only when non-null. backupConfigId and timelineId are wrapped in JsonNullable
 * so the object can tell a value never set apart from one set to null. Jackson reaches those two
 * only through their _JsonNullable accessor pairs, while the plain getters unwrap to a nullable
 * Integer. equals and hashCode handle the wrapped fields through two helpers that compare and hash
 * their contents.
 */
package io.arenadata.adpgc.adbm.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.openapitools.jackson.nullable.JsonNullable;

@JsonPropertyOrder({
        CreateClusterRequestV2.JSON_PROPERTY_NAME,
        CreateClusterRequestV2.JSON_PROPERTY_GUID,
        CreateClusterRequestV2.JSON_PROPERTY_TYPE,
        CreateClusterRequestV2.JSON_PROPERTY_VERSION,
        CreateClusterRequestV2.JSON_PROPERTY_BACKUP_CONFIG_ID,
        CreateClusterRequestV2.JSON_PROPERTY_TIMELINE_ID,
        CreateClusterRequestV2.JSON_PROPERTY_IC_PROXY_PORT_DELTA
})

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateClusterRequestV2 {
    public static final String JSON_PROPERTY_NAME = "name";
    private String name;

    public static final String JSON_PROPERTY_GUID = "guid";
    private UUID guid;

    public static final String JSON_PROPERTY_TYPE = "type";
    // Defaults to ADB, so a request that never calls type(...) or setType still carries a type,
    // and a JSON body without this key keeps the default.
    private ClusterType type = ClusterType.ADB;

    public static final String JSON_PROPERTY_VERSION = "version";
    private String version;

    public static final String JSON_PROPERTY_BACKUP_CONFIG_ID = "backupConfigId";
    // Starts undefined rather than null. The fluent method and setBackupConfigId wrap their
    // argument with JsonNullable.of, so passing null stores an explicit null that differs from
    // this undefined start state.
    private JsonNullable<Integer> backupConfigId = JsonNullable.undefined();

    public static final String JSON_PROPERTY_TIMELINE_ID = "timelineId";
    private JsonNullable<Integer> timelineId = JsonNullable.undefined();

    public static final String JSON_PROPERTY_IC_PROXY_PORT_DELTA = "icProxyPortDelta";
    // Defaults to 5000, so an untouched request still sends 5000. Only an explicit null clears it,
    // and the class-level NON_NULL rule then drops the key.
    private Integer icProxyPortDelta = 5000;

    public CreateClusterRequestV2 name(String name) {
        this.name = name;
        return this;
    }

    // ALWAYS overrides the class-level NON_NULL rule, so name is written even when null. Nonnull
    // is an annotation only: nothing in this class rejects a null name, and type and version
    // behave the same way.
    @JsonProperty(JSON_PROPERTY_NAME)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    @Nonnull
    public String getName() {
        return name;
    }

    @JsonProperty(JSON_PROPERTY_NAME)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setName(String name) {
        this.name = name;
    }

    public CreateClusterRequestV2 guid(UUID guid) {
        this.guid = guid;
        return this;
    }

    /**
     * Идентификатор кластера
     *
     * @return guid
     **/
    @JsonProperty(JSON_PROPERTY_GUID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    @Nullable
    public UUID getGuid() {
        return guid;
    }

    @JsonProperty(JSON_PROPERTY_GUID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public CreateClusterRequestV2 type(ClusterType type) {
        this.type = type;
        return this;
    }

    @JsonProperty(JSON_PROPERTY_TYPE)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    @Nonnull
    public ClusterType getType() {
        return type;
    }

    @JsonProperty(JSON_PROPERTY_TYPE)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setType(ClusterType type) {
        this.type = type;
    }

    public CreateClusterRequestV2 version(String version) {
        this.version = version;
        return this;
    }

    @JsonProperty(JSON_PROPERTY_VERSION)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)

    @Nonnull
    public String getVersion() {
        return version;
    }

    @JsonProperty(JSON_PROPERTY_VERSION)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setVersion(String version) {
        this.version = version;
    }

    public CreateClusterRequestV2 backupConfigId(Integer backupConfigId) {
        this.backupConfigId = JsonNullable.<Integer>of(backupConfigId);
        return this;
    }

    // Collapses both undefined and explicit null to null, so callers who need the difference must
    // use getBackupConfigId_JsonNullable. JsonIgnore keeps Jackson from seeing this as a second
    // backupConfigId property.
    @JsonIgnore
    @Nullable
    public Integer getBackupConfigId() {
        return backupConfigId.orElse(null);
    }

    @JsonProperty(JSON_PROPERTY_BACKUP_CONFIG_ID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public JsonNullable<Integer> getBackupConfigId_JsonNullable() {
        return backupConfigId;
    }

    // Stores whatever wrapper it receives, with no wrapping or checks. A null wrapper is still
    // tolerated by equalsNullable and hashCodeNullable, which test for it.
    @JsonProperty(JSON_PROPERTY_BACKUP_CONFIG_ID)
    public void setBackupConfigId_JsonNullable(JsonNullable<Integer> backupConfigId) {
        this.backupConfigId = backupConfigId;
    }

    public void setBackupConfigId(Integer backupConfigId) {
        this.backupConfigId = JsonNullable.<Integer>of(backupConfigId);
    }


    public CreateClusterRequestV2 timelineId(Integer timelineId) {
        this.timelineId = JsonNullable.<Integer>of(timelineId);
        return this;
    }

    // Follows the same pattern as backupConfigId: undefined and explicit null both come back as
    // null here, and only the _JsonNullable pair is visible to Jackson.
    @JsonIgnore
    @Nullable
    public Integer getTimelineId() {
        return timelineId.orElse(null);
    }

    @JsonProperty(JSON_PROPERTY_TIMELINE_ID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public JsonNullable<Integer> getTimelineId_JsonNullable() {
        return timelineId;
    }

    @JsonProperty(JSON_PROPERTY_TIMELINE_ID)
    public void setTimelineId_JsonNullable(JsonNullable<Integer> timelineId) {
        this.timelineId = timelineId;
    }

    public void setTimelineId(Integer timelineId) {
        this.timelineId = JsonNullable.<Integer>of(timelineId);
    }


    public CreateClusterRequestV2 icProxyPortDelta(Integer icProxyPortDelta) {
        this.icProxyPortDelta = icProxyPortDelta;
        return this;
    }

    /**
     * Дельта между штатными портами, и портами клиентского прокси
     *
     * @return icProxyPortDelta
     **/
    @JsonProperty(JSON_PROPERTY_IC_PROXY_PORT_DELTA)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    @Nullable
    public Integer getIcProxyPortDelta() {
        return icProxyPortDelta;
    }

    @JsonProperty(JSON_PROPERTY_IC_PROXY_PORT_DELTA)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setIcProxyPortDelta(Integer icProxyPortDelta) {
        this.icProxyPortDelta = icProxyPortDelta;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CreateClusterRequestV2 createClusterRequestV2 = (CreateClusterRequestV2) o;
        return Objects.equals(this.name, createClusterRequestV2.name) &&
                Objects.equals(this.guid, createClusterRequestV2.guid) &&
                Objects.equals(this.type, createClusterRequestV2.type) &&
                Objects.equals(this.version, createClusterRequestV2.version) &&
                equalsNullable(this.backupConfigId, createClusterRequestV2.backupConfigId) &&
                equalsNullable(this.timelineId, createClusterRequestV2.timelineId) &&
                Objects.equals(this.icProxyPortDelta, createClusterRequestV2.icProxyPortDelta);
    }

    // Returns true when both wrappers are the same reference, or when both hold values that
    // Objects.deepEquals accepts. So of(5) equals of(5) and of(null) equals of(null), but a held
    // value never equals an undefined wrapper.
    private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
        return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, guid, type, version, hashCodeNullable(backupConfigId), hashCodeNullable(timelineId), icProxyPortDelta);
    }

    // Gives a null wrapper 1. A present value gets the deep hash of a one-element array, which is
    // 31 plus the value's hash: of(7) gives 38. of(null) gives 31, the same as an undefined
    // wrapper, which is allowed because unequal objects may share a hash.
    private static <T> int hashCodeNullable(JsonNullable<T> a) {
        if (a == null) {
            return 1;
        }
        return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateClusterRequestV2 {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    guid: ").append(toIndentedString(guid)).append("\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    version: ").append(toIndentedString(version)).append("\n");
        // Prints the wrapper itself, not the Integer inside, so the text follows JsonNullable's
        // own toString form; timelineId on the next line is printed the same way.
        sb.append("    backupConfigId: ").append(toIndentedString(backupConfigId)).append("\n");
        sb.append("    timelineId: ").append(toIndentedString(timelineId)).append("\n");
        sb.append("    icProxyPortDelta: ").append(toIndentedString(icProxyPortDelta)).append("\n");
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

/*
 * Holds one segment's placement in a cluster (a segment id, the host it runs on and its role) as a
 * mutable bean that Jackson maps to and from a JSON object with keys segId, host and role, in that
 * order. Each field can be set through a fluent method that returns this for chaining, or through
 * a plain setter that Jackson uses when reading. Fields left null are dropped from the written
 * JSON, because each property's USE_DEFAULTS defers to the class-level NON_NULL rule. Equality,
 * hashing and toString all cover the same three fields.
 */
package io.arenadata.adpgc.adbm.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

import javax.annotation.Nullable;

@JsonPropertyOrder({
        ClusterTopology.JSON_PROPERTY_SEG_ID,
        ClusterTopology.JSON_PROPERTY_HOST,
        ClusterTopology.JSON_PROPERTY_ROLE
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClusterTopology {
    public static final String JSON_PROPERTY_SEG_ID = "segId";
    private Integer segId;

    public static final String JSON_PROPERTY_HOST = "host";
    private String host;

    public static final String JSON_PROPERTY_ROLE = "role";
    private String role;


    // Stores the value, null included, and returns this so calls can chain, as in new
    // ClusterTopology().segId(0).host(h).role(r); host and role have the same form.
    public ClusterTopology segId(Integer segId) {
        this.segId = segId;
        return this;
    }

    /**
     * Идентификатор сегмента
     *
     * @return segId
     **/
    @JsonProperty(JSON_PROPERTY_SEG_ID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    @Nullable
    public Integer getSegId() {
        return segId;
    }

    @JsonProperty(JSON_PROPERTY_SEG_ID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setSegId(Integer segId) {
        this.segId = segId;
    }

    public ClusterTopology host(String host) {
        this.host = host;
        return this;
    }

    /**
     * хост на котором запущен процесс
     *
     * @return host
     **/
    @JsonProperty(JSON_PROPERTY_HOST)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    @Nullable
    public String getHost() {
        return host;
    }

    @JsonProperty(JSON_PROPERTY_HOST)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setHost(String host) {
        this.host = host;
    }

    public ClusterTopology role(String role) {
        this.role = role;
        return this;
    }

    /**
     * роль процесса
     *
     * @return role
     **/
    @JsonProperty(JSON_PROPERTY_ROLE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

    @Nullable
    public String getRole() {
        return role;
    }

    @JsonProperty(JSON_PROPERTY_ROLE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setRole(String role) {
        this.role = role;
    }


    // Two instances are equal only when they share the exact runtime class and all three fields
    // match under Objects.equals, so two null segIds count as equal. hashCode hashes the same
    // three fields, so equal objects always hash alike.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ClusterTopology clusterTopology = (ClusterTopology) o;
        return Objects.equals(this.segId, clusterTopology.segId) &&
                Objects.equals(this.host, clusterTopology.host) &&
                Objects.equals(this.role, clusterTopology.role);
    }

    @Override
    public int hashCode() {
        return Objects.hash(segId, host, role);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ClusterTopology {\n");
        sb.append("    segId: ").append(toIndentedString(segId)).append("\n");
        sb.append("    host: ").append(toIndentedString(host)).append("\n");
        sb.append("    role: ").append(toIndentedString(role)).append("\n");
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

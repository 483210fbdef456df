/*
 * Carries the body of a create-cluster request. Bean validation demands the identity, type and
 * version fields through @NotNull on their getters, while the Patroni version and the ADBM flag
 * are optional in the schema. Jackson binds each field by the name in its @JsonProperty and drops
 * null fields on output. An instance can be filled by the required-arguments constructor, by plain
 * setters, or by chainable methods that return this. equals, hashCode and toString all cover the
 * same seven fields.
 */
package io.arenadata.adpgc.core.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;
import java.util.UUID;

/**
 * PostClusterRequest
 */

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonTypeName("postCluster_request")
public class PostClusterRequest {

  private UUID id;

  private String name;

  private ClusterType type;

  /**
   * Required but kept as free text, so no version format is checked here.
   */
  private String pgMinorVersion;

  private String bundleVersion;

  /**
   * Optional in the schema and null unless set; no check in this class links it to the cluster
   * type.
   */
  private String patroniMinorVersion;

  /**
   * Defaults to true, so a request body that omits the field leaves ADBM enabled; only an explicit
   * false or null changes it.
   */
  private Boolean adbmEnabled = true;

  /**
   * Leaves every required field null, so validation fails until they are set; adbmEnabled still
   * starts as true.
   */
  public PostClusterRequest() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public PostClusterRequest(UUID id, String name, ClusterType type, String pgMinorVersion, String bundleVersion) {
    // Leaves patroniMinorVersion null and adbmEnabled at its true default.
    this.id = id;
    this.name = name;
    this.type = type;
    this.pgMinorVersion = pgMinorVersion;
    this.bundleVersion = bundleVersion;
  }

  public PostClusterRequest id(UUID id) {
    this.id = id;
    return this;
  }

  /**
   * Cluster uuid
   * @return id
   */
  @NotNull @Valid 
  @Schema(name = "id", description = "Cluster uuid", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("id")
  public UUID getId() {
    return id;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public PostClusterRequest name(String name) {
    this.name = name;
    return this;
  }

  /**
   * Cluster name
   * @return name
   */
  @NotNull 
  @Schema(name = "name", description = "Cluster name", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("name")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public PostClusterRequest type(ClusterType type) {
    this.type = type;
    return this;
  }

  /**
   * Get type
   * @return type
   */
  @NotNull @Valid 
  @Schema(name = "type", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("type")
  public ClusterType getType() {
    return type;
  }

  public void setType(ClusterType type) {
    this.type = type;
  }

  public PostClusterRequest pgMinorVersion(String pgMinorVersion) {
    this.pgMinorVersion = pgMinorVersion;
    return this;
  }

  /**
   * PostgreSQL minor version
   * @return pgMinorVersion
   */
  @NotNull 
  @Schema(name = "pgMinorVersion", description = "PostgreSQL minor version", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("pgMinorVersion")
  public String getPgMinorVersion() {
    return pgMinorVersion;
  }

  public void setPgMinorVersion(String pgMinorVersion) {
    this.pgMinorVersion = pgMinorVersion;
  }

  public PostClusterRequest bundleVersion(String bundleVersion) {
    this.bundleVersion = bundleVersion;
    return this;
  }

  /**
   * Cluster bundle version
   * @return bundleVersion
   */
  @NotNull 
  @Schema(name = "bundleVersion", description = "Cluster bundle version", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("bundleVersion")
  public String getBundleVersion() {
    return bundleVersion;
  }

  public void setBundleVersion(String bundleVersion) {
    this.bundleVersion = bundleVersion;
  }

  public PostClusterRequest patroniMinorVersion(String patroniMinorVersion) {
    this.patroniMinorVersion = patroniMinorVersion;
    return this;
  }

  /**
   * Patroni minor version (required for EE cluster type)
   * @return patroniMinorVersion
   */
  
  @Schema(name = "patroniMinorVersion", description = "Patroni minor version (required for EE cluster type)", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("patroniMinorVersion")
  public String getPatroniMinorVersion() {
    return patroniMinorVersion;
  }

  public void setPatroniMinorVersion(String patroniMinorVersion) {
    this.patroniMinorVersion = patroniMinorVersion;
  }

  /**
   * Passing null clears the true default, and Jackson then leaves the field out of the output.
   */
  public PostClusterRequest adbmEnabled(Boolean adbmEnabled) {
    this.adbmEnabled = adbmEnabled;
    return this;
  }

  /**
   * ADBM functionality is enabled for this cluster
   * @return adbmEnabled
   */
  
  @Schema(name = "adbmEnabled", example = "true", description = "ADBM functionality is enabled for this cluster", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("adbmEnabled")
  public Boolean getAdbmEnabled() {
    return adbmEnabled;
  }

  public void setAdbmEnabled(Boolean adbmEnabled) {
    this.adbmEnabled = adbmEnabled;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PostClusterRequest postClusterRequest = (PostClusterRequest) o;
    // Compares all seven fields with null-safe Objects.equals, so distinct instances with the same
    // values are equal; hashCode below hashes the same fields to stay consistent with this.
    return Objects.equals(this.id, postClusterRequest.id) &&
        Objects.equals(this.name, postClusterRequest.name) &&
        Objects.equals(this.type, postClusterRequest.type) &&
        Objects.equals(this.pgMinorVersion, postClusterRequest.pgMinorVersion) &&
        Objects.equals(this.bundleVersion, postClusterRequest.bundleVersion) &&
        Objects.equals(this.patroniMinorVersion, postClusterRequest.patroniMinorVersion) &&
        Objects.equals(this.adbmEnabled, postClusterRequest.adbmEnabled);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, type, pgMinorVersion, bundleVersion, patroniMinorVersion, adbmEnabled);
  }

  @Override
  public String toString() {

    // Prints each field on its own indented line; values go through toIndentedString so any extra
    // lines of a nested value stay aligned under its label.
    return "class PostClusterRequest {\n" +
        "    id: " + toIndentedString(id) + "\n" +
        "    name: " + toIndentedString(name) + "\n" +
        "    type: " + toIndentedString(type) + "\n" +
        "    pgMinorVersion: " + toIndentedString(pgMinorVersion) + "\n" +
        "    bundleVersion: " + toIndentedString(bundleVersion) + "\n" +
        "    patroniMinorVersion: " + toIndentedString(patroniMinorVersion) + "\n" +
        "    adbmEnabled: " + toIndentedString(adbmEnabled) + "\n" +
        "}";
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Every line after the first gains four spaces of indent, so nested output sits under its
    // field.
    return o.toString().replace("\n", "\n    ");
  }

}

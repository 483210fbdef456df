/*
 * Carries the restore options without a target: a database list, delta and force flags that
 * default to true, and a process limit that defaults to 1 within 1..999. No constructor is
 * declared, so instances come only from the implicit no-argument constructor and are then filled
 * by setters or fluent calls. Unlike the request classes, the type has no class-level Schema
 * annotation, only Schema on its getters. The constraints are checked only when Bean Validation
 * runs.
 */
package io.arenadata.adpgc.core.adbm.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Null fields, such as an unset database list, are left out when Jackson writes this object.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RestoreAdditionalOptions   {

  /**
   * Null until set or first added to. Its String elements carry no constraints for the Valid
   * cascade to check.
   */
  @Valid
  private List<String> restoredDatabases;

  /**
   * JSON that omits isDelta leaves true; an explicit null replaces it and is then omitted on
   * output.
   */
  private Boolean isDelta = true;

  /**
   * Defaults to true the same way, so leaving it out of the JSON keeps the full overwrite
   * behaviour.
   */
  private Boolean isForce = true;

  /**
   * Starts at 1, the lowest value the Min(1) on its getter allows.
   */
  private Integer processMax = 1;

  public RestoreAdditionalOptions restoredDatabases(List<String> restoredDatabases) {
    this.restoredDatabases = restoredDatabases;
    return this;
  }

  /**
   * Creates the list lazily. Two calls on a fresh object give a two-element list in call order,
   * and a duplicate name is added again.
   */
  public RestoreAdditionalOptions addRestoredDatabasesItem(String restoredDatabasesItem) {
    if (this.restoredDatabases == null) {
      this.restoredDatabases = new ArrayList<>();
    }
    this.restoredDatabases.add(restoredDatabasesItem);
    return this;
  }

  /**
   * List of databases for restore
   * @return restoredDatabases
  */
  
  @Schema(name = "restoredDatabases", description = "List of databases for restore", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("restoredDatabases")
  public List<String> getRestoredDatabases() {
    return restoredDatabases;
  }

  public void setRestoredDatabases(List<String> restoredDatabases) {
    this.restoredDatabases = restoredDatabases;
  }

  public RestoreAdditionalOptions isDelta(Boolean isDelta) {
    this.isDelta = isDelta;
    return this;
  }

  /**
   * Delta option. Restore using checksums
   * @return isDelta
  */
  
  @Schema(name = "isDelta", description = "Delta option. Restore using checksums", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("isDelta")
  public Boolean getIsDelta() {
    return isDelta;
  }

  public void setIsDelta(Boolean isDelta) {
    this.isDelta = isDelta;
  }

  public RestoreAdditionalOptions isForce(Boolean isForce) {
    this.isForce = isForce;
    return this;
  }

  /**
   * Force option. The option forces the PostgreSQL data and tablespace paths to be completely overwritten.
   * @return isForce
  */
  
  @Schema(name = "isForce", description = "Force option. The option forces the PostgreSQL data and tablespace paths to be completely overwritten.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("isForce")
  public Boolean getIsForce() {
    return isForce;
  }

  public void setIsForce(Boolean isForce) {
    this.isForce = isForce;
  }

  /**
   * The value is stored unchecked. Validation later rejects values below 1 or above 999, for
   * example 0 or 1000, but lets null through.
   */
  public RestoreAdditionalOptions processMax(Integer processMax) {
    this.processMax = processMax;
    return this;
  }

  /**
   * Max processes to use in restore
   * minimum: 1
   * maximum: 999
   * @return processMax
  */
  @Min(1) @Max(999) 
  @Schema(name = "processMax", description = "Max processes to use in restore", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("processMax")
  public Integer getProcessMax() {
    return processMax;
  }

  public void setProcessMax(Integer processMax) {
    this.processMax = processMax;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RestoreAdditionalOptions restoreAdditionalOptions = (RestoreAdditionalOptions) o;
    // A fresh instance equals another fresh one, because both hold a null list, true, true and 1.
    return Objects.equals(this.restoredDatabases, restoreAdditionalOptions.restoredDatabases) &&
        Objects.equals(this.isDelta, restoreAdditionalOptions.isDelta) &&
        Objects.equals(this.isForce, restoreAdditionalOptions.isForce) &&
        Objects.equals(this.processMax, restoreAdditionalOptions.processMax);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields equals uses, keeping equal objects' hash codes equal.
    return Objects.hash(restoredDatabases, isDelta, isForce, processMax);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RestoreAdditionalOptions {\n");
    sb.append("    restoredDatabases: ").append(toIndentedString(restoredDatabases)).append("\n");
    sb.append("    isDelta: ").append(toIndentedString(isDelta)).append("\n");
    sb.append("    isForce: ").append(toIndentedString(isForce)).append("\n");
    sb.append("    processMax: ").append(toIndentedString(processMax)).append("\n");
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
    // Indents each line after the first by four spaces so nested values stay aligned in the
    // output.
    return o.toString().replace("\n", "\n    ");
  }
}

/*
 * Request body for starting a restore. It carries a required polymorphic restore target and an
 * optional list of database names. It also holds two flags that default to true and a maximum
 * process count that defaults to 1 and is bounded to 1..999 on its getter. The bounds and the
 * required target are checked only when Bean Validation runs, so any value can be set directly.
 * Fluent methods return this for chaining; equals, hashCode and toString cover all five fields.
 */
package io.arenadata.adpgc.core.adbm.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Restore creation
 */

@Schema(name = "CreateRestoreRequest", description = "Restore creation")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateRestoreRequest   {

  /**
   * Declared as the RestoreTarget interface; Jackson picks the concrete class from the targetType
   * property in the JSON.
   */
  private RestoreTarget restoreTarget;

  /**
   * Null until set or until the first name is added. The list is of plain strings, so the Valid
   * cascade has no element constraints to apply.
   */
  @Valid
  private List<String> restoredDatabases;

  /**
   * JSON that omits isDelta keeps true; only an explicit false or null changes it.
   */
  private Boolean isDelta = true;

  /**
   * Defaults to true in the same way as isDelta, so omitting it keeps the overwrite behaviour
   * described on its getter.
   */
  private Boolean isForce = true;

  /**
   * The default 1 sits on the lower bound of the Min(1)/Max(999) range declared on the getter.
   */
  private Integer processMax = 1;

  /**
   * Default constructor
   */
  public CreateRestoreRequest() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public CreateRestoreRequest(RestoreTarget restoreTarget) {
    // Sets only the target; the flags and processMax keep their defaults, and restoredDatabases
    // stays null.
    this.restoreTarget = restoreTarget;
  }

  public CreateRestoreRequest restoreTarget(RestoreTarget restoreTarget) {
    this.restoreTarget = restoreTarget;
    return this;
  }

  /**
   * Get restoreTarget
   * @return restoreTarget
  */
  @NotNull @Valid 
  @Schema(name = "restoreTarget", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("restoreTarget")
  public RestoreTarget getRestoreTarget() {
    return restoreTarget;
  }

  public void setRestoreTarget(RestoreTarget restoreTarget) {
    this.restoreTarget = restoreTarget;
  }

  /**
   * Stores the caller's list reference, so later edits to that list change this request.
   */
  public CreateRestoreRequest restoredDatabases(List<String> restoredDatabases) {
    this.restoredDatabases = restoredDatabases;
    return this;
  }

  /**
   * Creates an ArrayList on first use, so one call on a fresh request yields a one-element list.
   */
  public CreateRestoreRequest addRestoredDatabasesItem(String restoredDatabasesItem) {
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

  public CreateRestoreRequest isDelta(Boolean isDelta) {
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

  public CreateRestoreRequest isForce(Boolean isForce) {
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
   * Any value is accepted here; the range is enforced only by validation. Then 0 and 1000 are
   * rejected, 1 and 999 pass, and null passes because Min and Max ignore null.
   */
  public CreateRestoreRequest processMax(Integer processMax) {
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
    CreateRestoreRequest createRestoreRequest = (CreateRestoreRequest) o;
    // Two requests that both keep the default true flags are equal when their target, list and
    // processMax match. The list is compared element by element in order.
    return Objects.equals(this.restoreTarget, createRestoreRequest.restoreTarget) &&
        Objects.equals(this.restoredDatabases, createRestoreRequest.restoredDatabases) &&
        Objects.equals(this.isDelta, createRestoreRequest.isDelta) &&
        Objects.equals(this.isForce, createRestoreRequest.isForce) &&
        Objects.equals(this.processMax, createRestoreRequest.processMax);
  }

  @Override
  public int hashCode() {
    return Objects.hash(restoreTarget, restoredDatabases, isDelta, isForce, processMax);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CreateRestoreRequest {\n");
    sb.append("    restoreTarget: ").append(toIndentedString(restoreTarget)).append("\n");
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
    // Adds four spaces after each newline so a nested object's multi-line toString stays indented
    // under its field.
    return o.toString().replace("\n", "\n    ");
  }
}

/*
 * Request body for creating a backup, with three fields: a required backup type, a delta flag that
 * defaults to false, and an optional custom name prefix. The prefix is restricted by a pattern and
 * a size limit declared on its getter. The constraints are only checked when Bean Validation runs
 * on the object, not when a setter is called. Fluent methods return this for chaining, and Jackson
 * fills the fields through the setters.
 */
package io.arenadata.adpgc.core.adbm.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.Objects;

/**
 * Backup creation
 */

@Schema(name = "CreateBackupRequest", description = "Backup creation")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateBackupRequest   {

  /**
   * Required by the NotNull on its getter; the Valid there also cascades validation into the
   * BackupType value.
   */
  private BackupType type;

  /**
   * Because of this initializer, JSON that omits isDelta leaves it false. An explicit null
   * overrides it, and the null is then dropped on output.
   */
  private Boolean isDelta = false;

  /**
   * May be null, and null passes both Pattern and Size. A non-null value must use only letters,
   * digits, underscore, plus or minus, with at most 16 characters. For example "nightly_01"
   * passes, "nightly 01" fails on the space, and a 17-character string fails on length. The empty
   * string matches the pattern.
   */
  private String customBackupNamePrefix;

  /**
   * Default constructor
   */
  public CreateBackupRequest() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public CreateBackupRequest(BackupType type) {
    // isDelta keeps its false default here, and customBackupNamePrefix stays null.
    this.type = type;
  }

  public CreateBackupRequest type(BackupType type) {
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
  public BackupType getType() {
    return type;
  }

  public void setType(BackupType type) {
    this.type = type;
  }

  /**
   * Passing null replaces the false default, and the property then disappears from the serialized
   * JSON.
   */
  public CreateBackupRequest isDelta(Boolean isDelta) {
    this.isDelta = isDelta;
    return this;
  }

  /**
   * The need to use checksums during backup.
   * @return isDelta
  */
  
  @Schema(name = "isDelta", example = "false", description = "The need to use checksums during backup.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("isDelta")
  public Boolean getIsDelta() {
    return isDelta;
  }

  public void setIsDelta(Boolean isDelta) {
    this.isDelta = isDelta;
  }

  public CreateBackupRequest customBackupNamePrefix(String customBackupNamePrefix) {
    this.customBackupNamePrefix = customBackupNamePrefix;
    return this;
  }

  /**
   * Optional custom part for backup name
   * @return customBackupNamePrefix
  */
  @Pattern(regexp = "^[a-zA-Z0-9_+-]*$") @Size(max = 16) 
  @Schema(name = "customBackupNamePrefix", description = "Optional custom part for backup name", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("customBackupNamePrefix")
  public String getCustomBackupNamePrefix() {
    return customBackupNamePrefix;
  }

  public void setCustomBackupNamePrefix(String customBackupNamePrefix) {
    this.customBackupNamePrefix = customBackupNamePrefix;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreateBackupRequest createBackupRequest = (CreateBackupRequest) o;
    // A request built with the default false and one given an explicit false compare as equal,
    // since only the values are compared.
    return Objects.equals(this.type, createBackupRequest.type) &&
        Objects.equals(this.isDelta, createBackupRequest.isDelta) &&
        Objects.equals(this.customBackupNamePrefix, createBackupRequest.customBackupNamePrefix);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, isDelta, customBackupNamePrefix);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CreateBackupRequest {\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    isDelta: ").append(toIndentedString(isDelta)).append("\n");
    sb.append("    customBackupNamePrefix: ").append(toIndentedString(customBackupNamePrefix)).append("\n");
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

/*
 * Holds an action's overall progress value and an optional per-host breakdown, as a JSON and
 * OpenAPI model. Jackson writes only non-null fields, so an unset host list is left out of the
 * output. Values can be set through plain setters or through chainable methods that return the
 * same instance. Equality, hashing and the text form all cover both fields.
 */
package io.arenadata.adpgc.core.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Action progress
 */
@Schema(name = "ActionProgress", description = "Action progress")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ActionProgress {

  private Double totalProgress;

  /**
   * Each element is validated too; the field stays null until a list is set or the first item is
   * added.
   */
  @Valid
  private List<@Valid HostProgress> hostProgress;

  public ActionProgress() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public ActionProgress(Double totalProgress) {
    this.totalProgress = totalProgress;
  }

  public ActionProgress totalProgress(Double totalProgress) {
    this.totalProgress = totalProgress;
    return this;
  }

  /**
   * Total progress
   * @return totalProgress
   */
  @NotNull
  
  @Schema(name = "totalProgress", description = "Total progress", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("totalProgress")
  public Double getTotalProgress() {
    return totalProgress;
  }

  public void setTotalProgress(Double totalProgress) {
    this.totalProgress = totalProgress;
  }

  /**
   * Stores the list exactly as given, so later addHostProgressItem calls append to that same list.
   */
  public ActionProgress hostProgress(List<@Valid HostProgress> hostProgress) {
    this.hostProgress = hostProgress;
    return this;
  }

  public ActionProgress addHostProgressItem(HostProgress hostProgressItem) {
    // Creates the list lazily on the first add, so the field stays null, and is left out of JSON,
    // until an item exists.
    if (this.hostProgress == null) {
      this.hostProgress = new ArrayList<>();
    }
    this.hostProgress.add(hostProgressItem);
    return this;
  }

  /**
   * Restore progress by host
   * @return hostProgress
   */
  @Valid 
  @Schema(name = "hostProgress", description = "Restore progress by host", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("hostProgress")
  public List<@Valid HostProgress> getHostProgress() {
    return hostProgress;
  }

  public void setHostProgress(List<@Valid HostProgress> hostProgress) {
    this.hostProgress = hostProgress;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ActionProgress actionProgress = (ActionProgress) o;
    return Objects.equals(this.totalProgress, actionProgress.totalProgress) &&
        Objects.equals(this.hostProgress, actionProgress.hostProgress);
  }

  @Override
  public int hashCode() {
    return Objects.hash(totalProgress, hostProgress);
  }

  @Override
  public String toString() {

    return "class ActionProgress {\n" +
        "    totalProgress: " + toIndentedString(totalProgress) + "\n" +
        "    hostProgress: " + toIndentedString(hostProgress) + "\n" +
        "}";
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as the word null instead of throwing.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}

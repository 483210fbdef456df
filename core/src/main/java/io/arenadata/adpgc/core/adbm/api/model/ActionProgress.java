/*
 * Holds the progress of an action as a JSON model: a required overall progress value and an
 * optional list of per-host progress entries. The fluent methods set a field and return this so
 * calls can be chained, while the plain setters and getters are what Jackson uses. Under the
 * NON_NULL inclusion rule, a field left null is left out of the serialized JSON. equals, hashCode
 * and toString all cover the same two fields.
 */
package io.arenadata.adpgc.core.adbm.api.model;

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
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActionProgress   {

  /**
   * Marked required only through the NotNull on its getter, so null can be stored here until
   * validation runs. No range is enforced on the value.
   */
  private Double totalProgress;

  /**
   * Valid on both the list and its element type makes validation cascade into each HostProgress.
   * The list stays null until it is set or the first item is added.
   */
  @Valid
  private List<@Valid HostProgress> hostProgress;

  /**
   * Default constructor
   */
  public ActionProgress() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public ActionProgress(Double totalProgress) {
    // Only totalProgress is set; hostProgress stays null and so is omitted from the JSON.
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
   * Keeps a reference to the caller's list, not a copy, so later changes to that list show up in
   * this object.
   */
  public ActionProgress hostProgress(List<@Valid HostProgress> hostProgress) {
    this.hostProgress = hostProgress;
    return this;
  }

  /**
   * The first call creates an ArrayList, so a null list turns into a one-element list. A null item
   * is added as it is.
   */
  public ActionProgress addHostProgressItem(HostProgress hostProgressItem) {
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
    // Comparing getClass rather than using instanceof means an instance of a subclass never equals
    // a plain ActionProgress.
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
    StringBuilder sb = new StringBuilder();
    sb.append("class ActionProgress {\n");
    sb.append("    totalProgress: ").append(toIndentedString(totalProgress)).append("\n");
    sb.append("    hostProgress: ").append(toIndentedString(hostProgress)).append("\n");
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
    // Indents every line after the first so nested toString output lines up under its field, for
    // example "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }
}

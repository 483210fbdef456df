/*
 * Describes the time window available for point-in-time restore as two required timestamps. They
 * hold the inclusive start and end of the window. The Spring DateTimeFormat on each field sets ISO
 * date-time parsing when the value is bound from text. The NotNull on each getter applies only
 * when Bean Validation runs. The class does not check that timeFrom comes before timeTo.
 */
package io.arenadata.adpgc.core.adbm.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.time.OffsetDateTime;
import java.util.Objects;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Available point-in-time restore range
 */

@Schema(name = "PointInTimeRestoreRange", description = "Available point-in-time restore range")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PointInTimeRestoreRange   {

  /**
   * ISO DATE_TIME tells Spring to parse this field from ISO-8601 date-time text with an offset
   * when binding from a string.
   */
  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
  private OffsetDateTime timeFrom;

  /**
   * Uses the same ISO date-time binding as timeFrom; per its getter's description, it normally
   * holds the last known WAL time.
   */
  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
  private OffsetDateTime timeTo;

  /**
   * Default constructor
   */
  public PointInTimeRestoreRange() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public PointInTimeRestoreRange(OffsetDateTime timeFrom, OffsetDateTime timeTo) {
    // Both bounds are stored as given, without null or ordering checks.
    this.timeFrom = timeFrom;
    this.timeTo = timeTo;
  }

  /**
   * Returns this so the two bounds can be set in one chained expression.
   */
  public PointInTimeRestoreRange timeFrom(OffsetDateTime timeFrom) {
    this.timeFrom = timeFrom;
    return this;
  }

  /**
   * Left boundary of available point-in-time restore range (inclusive). Equals finish_time of the earliest successful backup.
   * @return timeFrom
  */
  @NotNull @Valid 
  @Schema(name = "timeFrom", description = "Left boundary of available point-in-time restore range (inclusive). Equals finish_time of the earliest successful backup.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("timeFrom")
  public OffsetDateTime getTimeFrom() {
    return timeFrom;
  }

  public void setTimeFrom(OffsetDateTime timeFrom) {
    this.timeFrom = timeFrom;
  }

  public PointInTimeRestoreRange timeTo(OffsetDateTime timeTo) {
    this.timeTo = timeTo;
    return this;
  }

  /**
   * Right boundary of available point-in-time restore range (inclusive). Usually equals to last known WAL time.
   * @return timeTo
  */
  @NotNull @Valid 
  @Schema(name = "timeTo", description = "Right boundary of available point-in-time restore range (inclusive). Usually equals to last known WAL time.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("timeTo")
  public OffsetDateTime getTimeTo() {
    return timeTo;
  }

  public void setTimeTo(OffsetDateTime timeTo) {
    this.timeTo = timeTo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PointInTimeRestoreRange pointInTimeRestoreRange = (PointInTimeRestoreRange) o;
    // OffsetDateTime.equals compares both the local date-time and the offset. So 10:00+00:00 and
    // 13:00+03:00, though the same instant, make two ranges unequal.
    return Objects.equals(this.timeFrom, pointInTimeRestoreRange.timeFrom) &&
        Objects.equals(this.timeTo, pointInTimeRestoreRange.timeTo);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields equals compares, so equal ranges always give equal hash codes.
    return Objects.hash(timeFrom, timeTo);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PointInTimeRestoreRange {\n");
    sb.append("    timeFrom: ").append(toIndentedString(timeFrom)).append("\n");
    sb.append("    timeTo: ").append(toIndentedString(timeTo)).append("\n");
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
    // Indents continuation lines by four spaces to keep nested output aligned inside the braces.
    return o.toString().replace("\n", "\n    ");
  }
}

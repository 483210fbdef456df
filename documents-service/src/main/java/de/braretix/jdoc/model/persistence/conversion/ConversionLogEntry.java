/*
 * Records one conversion of a document from a source type to a target type, with its timestamp,
 * resulting status and the converter's name and version. The Jackson creator treats converter name
 * and version as optional and fills any gap with a default, so entries deserialized without them
 * still return non-null values. composeTargetFilter builds a Guava predicate for selecting entries
 * by target type from a list such as the one ConversionLog holds.
 */
package de.braretix.jdoc.model.persistence.conversion;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public class ConversionLogEntry {
  /**
   * Default converter version given to entries whose JSON carries no converterVersion.
   */
  public static final String LAST_UNTRACKED_CONVERTER_VERSION = "1.0.33";

  private final DocumentType _sourceType;

  private final DocumentType _targetType;

  private final long _timestamp;

  private final DocumentStatus _status;

  private final String _converterName;

  private final String _converterVersion;

  @JsonCreator
  @ParametersAreNonnullByDefault
  public ConversionLogEntry(
          @JsonProperty("sourceType") final DocumentType sourceType,
          @JsonProperty("targetType") final DocumentType targetType,
          @JsonProperty("timestamp") @Nonnegative final long timestamp,
          @JsonProperty("status") final DocumentStatus status,
          @Nullable @JsonProperty(
                  value = "converterName",
                  required = false) final String converterName,
          @Nullable @JsonProperty(
                  value = "converterVersion",
                  required = false) final String converterVersion) {
    _sourceType = sourceType;
    _targetType = targetType;
    _timestamp = timestamp;
    _status = status;

    // A missing converter name is taken from the source type, so sourceType must be non-null
    // whenever converterName is null, or this throws NullPointerException.
    _converterName =
            converterName != null ?
            converterName :
            sourceType.getConverterNameForVersionOneZeroX();
    // For example, an entry deserialized with only sourceType, targetType, timestamp and status
    // gets the converter version "1.0.33".
    _converterVersion =
            converterVersion != null ?
            converterVersion :
            LAST_UNTRACKED_CONVERTER_VERSION;
  }

  @Nonnull
  public DocumentType getSourceType() {
    return _sourceType;
  }

  @Nonnull
  public DocumentType getTargetType() {
    return _targetType;
  }

  @Nonnegative
  public long getTimestamp() {
    return _timestamp;
  }

  @Nonnull
  public DocumentStatus getStatus() {
    return _status;
  }

  @Nonnull
  public String getConverterName() {
    return _converterName;
  }

  @Nonnull
  public String getConverterVersion() {
    return _converterVersion;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("sourceType", getSourceType())
            .add("targetType", getTargetType())
            .add("timestamp", getTimestamp())
            .add("status", getStatus())
            .add("converterName", getConverterName())
            .add("converterVersion", getConverterVersion())
            .toString();
  }

  @Nonnull
  public static Predicate<ConversionLogEntry> composeTargetFilter(
          @Nonnull final DocumentType targetType) {
    return new Predicate<ConversionLogEntry>() {
      @Override
      public boolean apply(@Nullable final ConversionLogEntry input) {
        // Null entries never match; any other entry matches when its target type equals the
        // captured type.
        return (input != null) && input.getTargetType().equals(targetType);
      }
    };
  }
}

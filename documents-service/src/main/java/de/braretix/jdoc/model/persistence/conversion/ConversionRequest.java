/*
 * Immutable value describing one conversion job: which document to convert, from which type to
 * which type, how long it may run, how many attempts have been made, the file size and a
 * timestamp. Jackson builds it through the annotated constructor, mapping each JSON property of
 * the same name to a field, and the getters only return the stored values.
 */
package de.braretix.jdoc.model.persistence.conversion;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ConversionRequest {
  private final DocumentId _documentId;

  private final DocumentType _sourceType;

  private final DocumentType _targetType;

  /**
   * Limit on how long the conversion may run; toString prints it under the key maxMillis rather
   * than maxRuntime.
   */
  private final long _maxRuntime;

  /**
   * Count of attempts stored exactly as given; nothing in this class increments it.
   */
  private final int _attemptCount;

  private final long _fileSize;

  private final long _timestamp;

  /**
   * All seven values are stored unchecked, with no defaults or range checks applied here.
   */
  @JsonCreator
  public ConversionRequest(
          @JsonProperty("documentId") final DocumentId documentId,
          @JsonProperty("sourceType") final DocumentType sourceType,
          @JsonProperty("targetType") final DocumentType targetType,
          @JsonProperty("maxRuntime") final long maxRuntime,
          @JsonProperty("attemptCount") final int attemptCount,
          @JsonProperty("fileSize") final long fileSize,
          @JsonProperty("timestamp") final long timestamp) {
    _documentId = documentId;
    _sourceType = sourceType;
    _targetType = targetType;
    _maxRuntime = maxRuntime;
    _attemptCount = attemptCount;
    _fileSize = fileSize;
    _timestamp = timestamp;
  }

  @Nonnull
  public DocumentId getDocumentId() {
    return _documentId;
  }

  @Nonnull
  public DocumentType getSourceType() {
    return _sourceType;
  }

  @Nonnull
  public DocumentType getTargetType() {
    return _targetType;
  }

  public long getMaxRuntime() {
    return _maxRuntime;
  }

  public int getAttemptCount() {
    return _attemptCount;
  }

  public long getFileSize() {
    return _fileSize;
  }

  public long getTimestamp() {
    return _timestamp;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("documentId", getDocumentId())
            .add("sourceType", getSourceType())
            .add("targetType", getTargetType())
            .add("maxMillis", getMaxRuntime())
            .add("attemptCount", getAttemptCount())
            .add("fileSize", getFileSize())
            .add("timestamp", getTimestamp())
            .toString();
  }
}

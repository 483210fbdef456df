/*
 * Holds a growable list of conversion log entries that Jackson rebuilds from a "log" property. add
 * appends in place and returns the same instance, so calls can be chained.
 */
package de.braretix.jdoc.model.persistence.conversion;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ConversionLog {
  private final List<ConversionLogEntry> _log;

  @JsonCreator
  public ConversionLog(@JsonProperty("log") final List<ConversionLogEntry> log) {
    // Copies the given list into a new ArrayList, so later adds never touch the caller's list.
    _log = Lists.newArrayList(log);
  }

  @Nonnull
  public ConversionLog add(final ConversionLogEntry entry) {
    getLog().add(entry);
    return this;
  }

  @Nonnull
  public List<ConversionLogEntry> getLog() {
    // Returns the live internal list, so changes made through it alter this log.
    return _log;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("log", getLog())
            .toString();
  }
}

package de.braretix.jdoc.services.tasks.processes.model;

import de.braretix.jdoc.util.AbstractImmutableEqualsObject;

import java.util.UUID;

/**
 * Unique handle of one call registered at the watchdog.
 */
public final class WatchedProcessId extends AbstractImmutableEqualsObject
{
  public WatchedProcessId()
  {
    super( UUID.randomUUID() );
  }
}

/*
 * Watch spec for a command line: identifiers matched against process commands, a start time, a
 * runtime limit and a survivor flag. The flag is the only mutable field. ProcessToWatch wraps this
 * object by reference rather than copying it, so every process bound to one spec sees the same
 * flag.
 */
package de.braretix.jdoc.services.tasks.processes.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

public class CommandlineCallToWatch
{
  private final WatchedProcessId _id;
  private final ImmutableSet<String> _identifiers;
  private final long _creationDate;
  private final long _maxRuntimeInMillis;
  private boolean _survivor;

  public CommandlineCallToWatch( @Nonnull final WatchedProcessId id,
                                 @Nonnull final ImmutableSet<String> identifiers,
                                 final long maxRuntimeInMillis )
  {
    _id = id;
    _identifiers = identifiers;
    // The runtime window starts when the spec is created, not when a matching process is found.
    _creationDate = System.currentTimeMillis();
    _maxRuntimeInMillis = maxRuntimeInMillis;
    _survivor = false;
  }

  @Nonnull
  public WatchedProcessId getId()
  {
    return _id;
  }

  @Nonnull
  public ImmutableSet<String> getIdentifiers()
  {
    return _identifiers;
  }

  public long getCreationDate()
  {
    return _creationDate;
  }

  public long getMaxRuntimeInMillis()
  {
    return _maxRuntimeInMillis;
  }

  public boolean isSurvivor()
  {
    return _survivor;
  }

  public void setSurvivor( final boolean survivor )
  {
    _survivor = survivor;
  }

  public void markAsSurvivor()
  {
    setSurvivor( true );
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper( this )
      .add( "id", getId() )
      .add( "identifiers", getIdentifiers() )
      .add( "creationDate", getCreationDate() )
      .add( "maxRuntimeInMillis", getMaxRuntimeInMillis() )
      .add( "survivor", isSurvivor() )
      .toString();
  }
}

/*
 * Binds one running OS process to the spec it matched. Process getters delegate to
 * NativeProcessData, and the id, identifiers, timing and flag delegate to CommandlineCallToWatch.
 * Because the spec is held by reference, duplicates created by the watchdog share one spec:
 * marking any of them marks all, and they all time out together.
 */
package de.braretix.jdoc.services.tasks.processes.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProcessToWatch
{
  private final NativeProcessData _process;
  private final CommandlineCallToWatch _specification;

  public ProcessToWatch( final NativeProcessData process,
                         final CommandlineCallToWatch specification )
  {
    _process = process;
    _specification = specification;
  }

  @Nonnull
  public NativeProcessData getProcess()
  {
    return _process;
  }

  @Nonnull
  public CommandlineCallToWatch getSpecification()
  {
    return _specification;
  }

  /**
   * Duplicates share this id, which lets removeProcessFromWatch flag every process bound to one
   * watched id.
   */
  @Nonnull
  public WatchedProcessId getId()
  {
    return _specification.getId();
  }

  @Nonnull
  public NativeProcessId getPid()
  {
    return _process.getPid();
  }

  @Nonnull
  public NativeProcessId getParentPid()
  {
    return _process.getParentPid();
  }

  @Nonnull
  public String getFullCommand()
  {
    return _process.getFullCommand();
  }

  /**
   * Writes to the shared spec, not to this wrapper alone.
   */
  public void markAsSurvivor()
  {
    _specification.markAsSurvivor();
  }

  @Nonnull
  public ImmutableSet<String> getIdentifiers()
  {
    return _specification.getIdentifiers();
  }

  public long getCreationDate()
  {
    return _specification.getCreationDate();
  }

  public long getMaxRuntimeInMillis()
  {
    return _specification.getMaxRuntimeInMillis();
  }

  public boolean isSurvivor()
  {
    return _specification.isSurvivor();
  }

  public void setSurvivor( final boolean survivor )
  {
    _specification.setSurvivor( survivor );
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper( this )
      .add( "pid", _process.getPid() )
      .add( "parentPid", _process.getParentPid() )
      .add( "fullCommand", _process.getFullCommand() )
      .add( "creationDate", _specification.getCreationDate() )
      .add( "maxRuntimeInMillis", _specification.getMaxRuntimeInMillis() )
      .add( "survivor", _specification.isSurvivor() )
      .toString();
  }
}

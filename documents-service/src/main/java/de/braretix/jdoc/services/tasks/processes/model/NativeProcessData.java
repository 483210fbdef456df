/*
 * Snapshot of one OS process. The watchdog builds the descendant tree from parentPid and matches
 * spec identifiers as substrings of fullCommand.
 */
package de.braretix.jdoc.services.tasks.processes.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

public class NativeProcessData
{

  private final NativeProcessId _pid;
  private final NativeProcessId _parentPid;
  private final String _fullCommand;

  public NativeProcessData( @Nonnull final NativeProcessId pid,
                            @Nonnull final NativeProcessId parentPid,
                            @Nonnull final String fullCommand )
  {
    _pid = pid;
    _parentPid = parentPid;
    _fullCommand = fullCommand;
  }

  @Nonnull
  public NativeProcessId getPid()
  {
    return _pid;
  }

  @Nonnull
  public NativeProcessId getParentPid()
  {
    return _parentPid;
  }

  @Nonnull
  public String getFullCommand()
  {
    return _fullCommand;
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper( this )
      .add( "pid", getPid() )
      .add( "parentPid", getParentPid() )
      .add( "fullCommand", getFullCommand() )
      .toString();
  }
}

/*
 * Wraps a native OS pid, used as a map key by the watchdog. The pid is also handed to the
 * superclass constructor.
 */
package de.braretix.jdoc.services.tasks.processes.model;

import com.google.common.base.MoreObjects;

import de.braretix.jdoc.util.AbstractImmutableEqualsObject;

public final class NativeProcessId extends AbstractImmutableEqualsObject
{
  private final long _nativePid;

  public NativeProcessId( final long pid )
  {
    super( pid );
    _nativePid = pid;
  }

  public long getNativePid()
  {
    return _nativePid;
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper( this ).add( "pid", _nativePid ).toString();
  }
}

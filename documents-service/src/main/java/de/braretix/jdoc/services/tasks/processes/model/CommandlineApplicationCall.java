/*
 * Immutable pair of a command and its argument list. Null varargs become an empty list.
 */
package de.braretix.jdoc.services.tasks.processes.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CommandlineApplicationCall
{
  private final String _command;
  private final ImmutableList<String> _arguments;

  public CommandlineApplicationCall( @Nonnull final String command,
                                     @Nullable final String... arguments )
  {
    _command = command;
    _arguments = arguments == null ? ImmutableList.of() : ImmutableList.copyOf( arguments );
  }

  @Nonnull
  public String getCommand()
  {
    return _command;
  }

  @Nonnull
  public ImmutableList<String> getArguments()
  {
    return _arguments;
  }

  @Nonnull
  public String[] getArgumentsArray()
  {
    // Returns a fresh array on each call, so callers may modify it.
    return _arguments.toArray( new String[_arguments.size()] );
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper( this )
      .add( "command", _command )
      .add( "arguments", _arguments )
      .toString();
  }
}

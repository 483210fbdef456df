/*
 * Tracks external command-line processes and kills them once they run too long or are flagged.
 * addProcessToWatch stores a pending spec in _watchedCommandMap. Each checkProcesses cycle then
 * reads the OS process list from NativeProcessManager and binds pending specs to running processes
 * whose full command contains every identifier. Bound processes move into _nativeProcessMap under
 * their pid. Pids that have vanished are dropped, and due processes are killed together with their
 * descendants. The survivor flag lives on the shared CommandlineCallToWatch, so setting it through
 * any wrapper affects every process bound to that spec.
 */
package de.braretix.jdoc.services.tasks.processes.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.jdoc.services.tasks.processes.NativeProcessManager;
import de.braretix.jdoc.services.tasks.processes.ProcessWatchdogService;
import de.braretix.jdoc.services.tasks.processes.model.CommandlineCallToWatch;
import de.braretix.jdoc.services.tasks.processes.model.NativeProcessData;
import de.braretix.jdoc.services.tasks.processes.model.NativeProcessId;
import de.braretix.jdoc.services.tasks.processes.model.ProcessToWatch;
import de.braretix.jdoc.services.tasks.processes.model.WatchedProcessId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.exec.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Service;

@Service( "processWatchdogService" )
@ParametersAreNonnullByDefault
public class ProcessWatchdogServiceImpl implements ProcessWatchdogService, ApplicationListener<ContextClosedEvent>
{
  private static final Logger LOG = LoggerFactory.getLogger( ProcessWatchdogServiceImpl.class );

  /**
   * Processes already bound to a spec, keyed by OS pid; several entries can share one spec object
   * after cleanupDuplicates.
   */
  private final ConcurrentHashMap<NativeProcessId, ProcessToWatch> _nativeProcessMap;
  /**
   * Specs not yet bound to any running process; an entry leaves once it is matched or once the
   * survivor function returns true for it.
   */
  private final ConcurrentHashMap<WatchedProcessId, CommandlineCallToWatch> _watchedCommandMap;
  private final NativeProcessManager _nativeProcessManager;
  /**
   * Decides per spec and timestamp whether it is due; injectable so tests can control timing.
   */
  private final SurvivorFunction _survivorFunction;

  @Autowired
  public ProcessWatchdogServiceImpl( final NativeProcessManager nativeProcessManager )
  {
    this( nativeProcessManager, ProcessWatchdogServiceImpl::isSurvivorOrTimedOut, new ConcurrentHashMap<>(), new ConcurrentHashMap<>() );
  }

  @VisibleForTesting
  public ProcessWatchdogServiceImpl( final NativeProcessManager nativeProcessManager,
                                     final SurvivorFunction survivorFunction,
                                     final ConcurrentHashMap<NativeProcessId, ProcessToWatch> nativeProcessMap,
                                     final ConcurrentHashMap<WatchedProcessId, CommandlineCallToWatch> watchedCommandMap )
  {
    _nativeProcessManager = nativeProcessManager;
    _survivorFunction = survivorFunction;
    _nativeProcessMap = nativeProcessMap;
    _watchedCommandMap = watchedCommandMap;
  }

  /**
   * Due when strictly past creation plus max runtime, or when flagged. Example: created at 1000
   * with max 500 gives false at 1500 and true at 1501.
   */
  private static boolean isSurvivorOrTimedOut( final long timestamp, final CommandlineCallToWatch pct )
  {
    return timestamp > pct.getCreationDate() + pct.getMaxRuntimeInMillis() || pct.isSurvivor();
  }

  @Override
  public void checkProcesses()
  {
    // Skips the costly OS process listing when nothing is pending or watched.
    if ( !_nativeProcessMap.isEmpty() || !_watchedCommandMap.isEmpty() )
    {
      final long timestamp = System.currentTimeMillis();
      final List<NativeProcessData> processList = _nativeProcessManager.getProcessList();

      final SetMultimap<NativeProcessId, NativeProcessId> flatParentChildMap = HashMultimap.create();
      final Map<NativeProcessId, NativeProcessData> unassignedProcessMap = Maps.newHashMap();
      final Set<NativeProcessId> activePids = Sets.newHashSet();
      // A single pass builds three views: not-yet-watched processes by pid, all live pids, and
      // parent-to-child edges.
      for ( final NativeProcessData proc : processList )
      {
        if ( !_nativeProcessMap.containsKey( proc.getPid() ) )
        {
          unassignedProcessMap.put( proc.getPid(), proc );
        }
        activePids.add( proc.getPid() );
        flatParentChildMap.put( proc.getParentPid(), proc.getPid() );
      }

      // Order matters: assignment consumes matches for pending specs first, duplicates are taken
      // only from the leftovers, and cleanup runs last so processes flagged during assignment are
      // killed in this same cycle.
      assignUnassignedProcesses( timestamp, unassignedProcessMap );
      cleanupDuplicates( unassignedProcessMap );

      logStatus();

      cleanup( timestamp, activePids, getActiveParentChildMap( activePids, flatParentChildMap ) );
    }
  }

  /**
   * For each live pid, collects all transitive descendants. Example: edges 1→2 and 2→3 give round
   * one {2,3}, and round two adds nothing, so 1 maps to {2,3}. The loop ends when the set stops
   * growing, which also holds if the edges contain a cycle.
   */
  @Nonnull
  private SetMultimap<NativeProcessId, NativeProcessId> getActiveParentChildMap( final Set<NativeProcessId> activePids,
                                                                                 final SetMultimap<NativeProcessId, NativeProcessId> flatParentChildMap )
  {
    final ImmutableSetMultimap.Builder<NativeProcessId, NativeProcessId> resultBuilder = ImmutableSetMultimap.builder();
    for ( final NativeProcessId pid : activePids )
    {
      final Set<NativeProcessId> allChildren = Sets.newHashSet();
      Set<NativeProcessId> children = flatParentChildMap.get( pid );
      // collect all descendants level by level until no new ones are found
      int size;
      do
      {
        size = allChildren.size();
        final Set<NativeProcessId> childrenToCheck = children;
        children = Sets.newHashSet( childrenToCheck );
        for ( final NativeProcessId childPid : childrenToCheck )
        {
          children.addAll( flatParentChildMap.get( childPid ) );
        }
        allChildren.addAll( children );
      }
      while ( size < allChildren.size() );
      resultBuilder.putAll( pid, allChildren );
    }
    return resultBuilder.build();
  }

  /**
   * Unbound processes that match the spec of an already watched process are watched under their
   * own pid, sharing that spec so they are killed with it. If one process matches several specs,
   * the last match added wins the put.
   */
  private void cleanupDuplicates( final Map<NativeProcessId, NativeProcessData> unassignedProcessMap )
  {
    final List<ProcessToWatch> doubles = new ArrayList<>();
    for ( final Map.Entry<NativeProcessId, NativeProcessData> newProc : unassignedProcessMap.entrySet() )
    {
      for ( final Map.Entry<NativeProcessId, ProcessToWatch> currentProc : _nativeProcessMap.entrySet() )
      {
        if ( matches( currentProc.getValue().getSpecification(), newProc.getValue() ) )
        {
          doubles.add( new ProcessToWatch( newProc.getValue(), currentProc.getValue().getSpecification() ) );
        }
      }
    }
    for ( final ProcessToWatch pct : doubles )
    {
      unassignedProcessMap.remove( pct.getPid() );
      _nativeProcessMap.put( pct.getPid(), pct );
    }
  }

  /**
   * Each pending spec binds to the first matching unbound process in hash-map order. That process
   * is then removed from the candidates, so it binds to at most one spec. Pending specs with no
   * match are dropped once the survivor function says they are due.
   */
  private void assignUnassignedProcesses( final long timestamp,
                                          final Map<NativeProcessId, NativeProcessData> unassignedProcessMap )
  {
    final Set<WatchedProcessId> assignedIds = Sets.newHashSet();
    for ( final Map.Entry<WatchedProcessId, CommandlineCallToWatch> newProc : _watchedCommandMap.entrySet() )
    {
      ProcessToWatch ptw = null;
      for ( final Map.Entry<NativeProcessId, NativeProcessData> foundProc : unassignedProcessMap.entrySet() )
      {
        if ( matches( newProc.getValue(), foundProc.getValue() ) )
        {
          ptw = new ProcessToWatch( foundProc.getValue(), newProc.getValue() );
          break;
        }
      }
      if ( ptw != null )
      {
        unassignedProcessMap.remove( ptw.getPid() );
        assignedIds.add( ptw.getId() );
        for ( final ProcessToWatch pct : _nativeProcessMap.values() )
        {
          if ( pct.getFullCommand().equals( ptw.getFullCommand() ) )
          {
            // already watched processes with the same command line are marked to be killed
            pct.markAsSurvivor();
          }
        }
        _nativeProcessMap.put( ptw.getPid(), ptw );
        LOG.debug( "added new process to watch: " + newProc.getValue().toString() );
      }
      else if ( _survivorFunction.isSurvivor( timestamp, newProc.getValue() ) )
      {
        assignedIds.add( newProc.getValue().getId() );
      }
    }
    // Removal is deferred until after iterating _watchedCommandMap.
    for ( final WatchedProcessId id : assignedIds )
    {
      _watchedCommandMap.remove( id );
    }
  }

  /**
   * Every trimmed identifier must occur as a substring of the full command, in any order. Example:
   * {"convert", "in.pdf"} matches "/usr/bin/convert in.pdf out.png".
   */
  private boolean matches( final CommandlineCallToWatch procToFind, final NativeProcessData procFound )
  {
    final ImmutableSet<String> identifiers = procToFind.getIdentifiers();
    if ( identifiers.isEmpty() )
    {
      // without identifiers nothing is considered a match
      return false;
    }
    final String fc = procFound.getFullCommand();
    for ( final String identifier : identifiers )
    {
      if ( !fc.contains( identifier.trim() ) )
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Vanished pids are only unwatched. A live, due process is removed only when killProcess returns
   * true, so a failed kill is retried on the next cycle.
   */
  private void cleanup( final long timestamp, final Set<NativeProcessId> activePids, final SetMultimap<NativeProcessId, NativeProcessId> parentChildMap )
  {
    final Set<NativeProcessId> removedPids = Sets.newHashSet( _nativeProcessMap.keySet() );
    removedPids.removeAll( activePids );
    final List<NativeProcessId> killed = new ArrayList<>();
    for ( final ProcessToWatch pct : _nativeProcessMap.values() )
    {
      final NativeProcessId pid = pct.getPid();
      if ( removedPids.contains( pid ) )
      {
        killed.add( pid );
        LOG.debug( "removed process to watch : " + pct );
      }
      else if ( _survivorFunction.isSurvivor( timestamp, pct.getSpecification() ) // we wait for creation timestamp + max runtime
                && _nativeProcessManager.killProcess( pid, ImmutableSet.copyOf( parentChildMap.get( pid ) ) ) )
      {
        killed.add( pid );
        LOG.debug( "killed process and removed from watch : " + pct );
      }
    }
    // Removal is deferred until after iterating the map values.
    for ( final NativeProcessId key : killed )
    {
      _nativeProcessMap.remove( key );
    }
  }

  private void logStatus()
  {
    if ( _watchedCommandMap.size() + _nativeProcessMap.size() > 0 )
    {
      LOG.debug( "status count of [unassigned,watched] processes : [{}, {}]", _watchedCommandMap.size(), _nativeProcessMap.size() );
    }
  }

  /**
   * The executable and arguments become the identifier set, so duplicates collapse and order is
   * not checked. The runtime limit counts from when the spec is built here.
   */
  @Override
  public WatchedProcessId addProcessToWatch( final CommandLine command,
                                             final long maxTimeToLive )
  {
    final CommandlineCallToWatch processToWatch = new CommandlineCallToWatch( new WatchedProcessId(),
                                                                              ImmutableSet.<String>builder()
                                                                                .add( command.getExecutable() )
                                                                                .addAll( ImmutableList.copyOf( command.getArguments() ) )
                                                                                .build(),
                                                                              maxTimeToLive );
    _watchedCommandMap.put( processToWatch.getId(), processToWatch );
    LOG.debug( "added process to watch: " + processToWatch );

    return processToWatch.getId();
  }

  /**
   * Marks all watched processes to be killed if they are found.
   * Starts a check-cycle and returns whether no watched processes remain.
   */
  @Override
  public boolean killAllWatchedProcesses()
  {
    // Don't wait for timeout! Immediately kill if there.
    for ( final ProcessToWatch pct : _nativeProcessMap.values() )
    {
      // This sets the flag on the shared spec, which covers duplicate processes too.
      pct.markAsSurvivor();
    }
    for ( final CommandlineCallToWatch pct : _watchedCommandMap.values() )
    {
      pct.markAsSurvivor();
    }
    // In one cycle, flagged pending specs that match a process are bound and killed, and those
    // without a match are dropped.
    checkProcesses();
    return _nativeProcessMap.isEmpty() && _watchedCommandMap.isEmpty();
  }

  @Override
  public void onApplicationEvent( final ContextClosedEvent event )
  {
    LOG.info( "Received shutdown signal. Attempt to kill all watched processes. This can take up to 5s." );
    int retry = 0;
    try
    {
      // Retries up to 100 times, 50 ms apart, until both maps are empty.
      while ( !killAllWatchedProcesses() && retry < 100 )
      {
        retry++;
        Thread.sleep( 50 );
      }
      LOG.info( "Killed all watched processes." );
    }
    catch ( final InterruptedException e )
    {
      LOG.error( "Got interrupted! Some processes may survive this shutdown!" );
    }
  }

  /**
   * Flags instead of deleting, so the next checkProcesses kills any bound processes and drops a
   * pending spec.
   */
  @Override
  public void removeProcessFromWatch( final WatchedProcessId watchedId )
  {
    final CommandlineCallToWatch ccw = _watchedCommandMap.get( watchedId );
    if ( ccw != null )
    {
      ccw.markAsSurvivor();
    }
    for ( final ProcessToWatch pct : _nativeProcessMap.values() )
    {
      if ( watchedId.equals( pct.getId() ) )
      {
        pct.markAsSurvivor();
      }
    }
  }
}

package de.braretix.jdoc.services.tasks.processes;

import de.braretix.jdoc.services.tasks.processes.model.CommandlineCallToWatch;
import de.braretix.jdoc.services.tasks.processes.model.WatchedProcessId;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

import org.apache.commons.exec.CommandLine;

/**
 * This class gets notified on CommandLine calls and will check these processes from
 * time to time. Processes that are no longer wanted will get cleaned up.
 */
public interface ProcessWatchdogService {
    /**
     * watch processes, killing survivors.
     */
    void checkProcesses();

    /**
     * add a process to the watchlist.
     *
     * @param call the call that created this {@link WatchedProcessId}
     * @param maxTimeToLive milliseconds the call may run before its process is killed
     * @return the reference to the {@link WatchedProcessId} that allows you to unregister
     */
    @Nonnull WatchedProcessId addProcessToWatch(@Nonnull CommandLine call, @Nonnegative long maxTimeToLive);

    /**
     * will unregister that process to watch for survivors.
     * @param watchedProcessId reference to the process that should be unregistered
     */
    void removeProcessFromWatch(@Nonnull WatchedProcessId watchedProcessId);

    /**
     * kills all processes configured as zombies in watchdog.
     * @return <code>true</code> if all zombie processes that were detected could be killed.
     */
    boolean killAllWatchedProcesses();

    /**
     * Function interface that is used to tell the calling application if a particular
     * resource that is registered in the watchdog is allowed to survive till the next iteration.
     */
    interface SurvivorFunction {

        /**
         * This method will decide if a certain registered process is allowed to survive.
         *
         * @param timeout the timeout to check against
         * @param registeredCommandline the object containing all data for process call.
         * @return <code>true</code> if that particular resource is not to be removed on next iterations
         */
        boolean isSurvivor(@Nonnegative long timeout, @Nonnull CommandlineCallToWatch registeredCommandline);
    }

}

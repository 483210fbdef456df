package de.braretix.jdoc.services.tasks.processes;

import com.google.common.collect.ImmutableSet;

import de.braretix.jdoc.services.tasks.processes.model.NativeProcessData;
import de.braretix.jdoc.services.tasks.processes.model.NativeProcessId;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * This service lists running processes and can kill a process.
 */
public interface NativeProcessManager {
    /**
     * Retrieve a listing of all running processes on this computer.
     * @return List of running processes
     */
    @Nonnull List<NativeProcessData> getProcessList();

    /**
     * Kill the given process.
     *
     * @param pid the pid of the process to kill
     * @param childProcessIds the ids of child processes that should be killed, too
     * @return whether the process has been killed
     */
    boolean killProcess(@Nonnull NativeProcessId pid,
            @Nonnull ImmutableSet<NativeProcessId> childProcessIds);
}

package de.braretix.jdoc.services.tasks.scheduled;

/**
 * Background jobs; the implementation runs each of them on a schedule and asynchronously.
 */
public interface AsyncTaskService {

    /**
     * Check the watched conversion processes.
     */
    void checkProcesses();

    /**
     * Check the consistency of the document repository in a more intense way.
     */
    void checkRepository();

    /**
     * Process one pending document conversion.
     */
    void processConversion();
}

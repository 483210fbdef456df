/*
 * Keys for monitoring counters: errors, queue item counts, and processing or queue times.
 */
package de.braretix.jdoc.services.monitoring.model;

public enum StatisticsCounter {

    ERRORS,
    QUEUE_SIZE,
    NEW_QUEUE_ITEMS,
    IN_PROCESS_ITEMS,
    PROCESSED_QUEUE_ITEMS,
    GAINED_PROCESSING_TIME,
    ASSUMED_PROCESSING_TIME,
    CUMULATED_QUEUE_TIME;
}

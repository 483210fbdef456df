package de.braretix.judoclient.model;

/**
 * Status of a conversion task as reported to clients.
 */
public enum TaskStatus {
    QUEUED,
    PROCESSING,
    PRESENT,
    ERROR,
    NOT_AVAILABLE,
    UNSUPPORTED
}

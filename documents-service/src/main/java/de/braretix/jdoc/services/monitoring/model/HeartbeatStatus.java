/*
 * Two-valued heartbeat result; MonitoredService reports UP only for OK.
 */
package de.braretix.jdoc.services.monitoring.model;

public enum HeartbeatStatus {
    OK, ERROR;
}

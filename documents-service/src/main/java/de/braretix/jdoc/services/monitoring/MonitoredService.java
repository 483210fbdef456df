/*
 * Lets a service report a two-valued heartbeat and a name, and turns that heartbeat into a Spring
 * Boot actuator health result through a default health method.
 */
package de.braretix.jdoc.services.monitoring;

import de.braretix.jdoc.services.monitoring.model.HeartbeatStatus;

import javax.annotation.Nonnull;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.actuate.health.Status;

public interface MonitoredService extends HealthIndicator {

    @Nonnull
    HeartbeatStatus getStatus();

    @Nonnull
    String getName();

    @Override
    default Health health() {
        // Only OK maps to UP; ERROR yields DOWN, and the built health carries no details.
        final Status status = getStatus() == HeartbeatStatus.OK ? Status.UP : Status.DOWN;

        return new Health.Builder().status(status).build();
    }
}

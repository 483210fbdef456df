package de.braretix.jdoc.services.monitoring;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;

/**
 * resetStatus clears whatever state health() reports; callers decide when.
 */
public abstract class ResettableHealthIndicator extends AbstractHealthIndicator {

    /**
     * Reset the status of the indicator.
     * 
     * @see #health()
     */
    public abstract void resetStatus();
}

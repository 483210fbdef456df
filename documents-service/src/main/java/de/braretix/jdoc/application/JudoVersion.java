package de.braretix.jdoc.application;

/**
 * Application Version
 *
 * <p>This is used in various places. Do not hardcode this anywhere else than here.
 */
public final class JudoVersion {
    /**
     * Reported through JustDocumentsEnvironment.getVersion and the actuator info endpoint.
     */
    public static final String VALUE = "25.9.14-4737";
}

/*
 * Adds the application's configured paths, conversion limits and version from
 * JustDocumentsEnvironment to the Spring Boot actuator info response.
 */
package de.braretix.jdoc.application;

import de.braretix.jdoc.configuration.JustDocumentsEnvironment;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;
import org.springframework.stereotype.Component;

/**
 * Provides information to the path actuator/info.
 */
@Component
@ParametersAreNonnullByDefault
public class ApplicationInfoContributor implements InfoContributor {
    private final JustDocumentsEnvironment _env;

    @Autowired
    public ApplicationInfoContributor(final JustDocumentsEnvironment env) {
        _env = env;
    }

    /**
     * The values are read from the environment bean each time info is built, and the container
     * version and page limit are not included.
     */
    @Override
    public void contribute(final Info.Builder builder) {
        // add env entries
        builder.withDetail("storagePath", _env.getStorageRepositoryPath())
                .withDetail("shellScriptPath", _env.getConverterScriptPath())
                .withDetail("concurrentConversions", _env.getConverterMaxConcurrent())
                .withDetail("maxConversionRuntimeMillis", _env.getMaxConversionDurationMillis())
                .withDetail("version", _env.getVersion());
    }
}

/*
 * Builds the JustDocumentsEnvironment bean from Spring properties and logs the resolved values
 * once when the bean is created. The returned anonymous implementation captures the method
 * parameters, so every getter returns a value fixed for the life of the context. The one exception
 * is getVersion, which returns the constant JudoVersion.VALUE and not any property.
 */
package de.braretix.jdoc.application;

import de.braretix.jdoc.configuration.JustDocumentsEnvironment;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration for environment.
 */
@Configuration
@ConfigurationProperties
@ParametersAreNonnullByDefault
public class EnvironmentConfiguration {
    private static final Logger LOG = LoggerFactory.getLogger(EnvironmentConfiguration.class);

    /**
     * The repository path, script path and container version have no defaults, so an unset
     * property stops the bean from being created. The other properties fall back to 2 concurrent
     * conversions, 100 pages and 900000 ms, which is 15 minutes, matching the interface defaults.
     */
    @Nonnull
    @Bean("justDocumentsEnvironment")
    public JustDocumentsEnvironment justDocumentsEnvironment(
            @Value("${judo.storage.repositoryPath}") final String storageRepositoryPath,
            @Value("${judo.converter.scriptPath}") final String converterScriptPath,
            @Value("${judo.converter.maxConcurrent:2}") final int converterMaxConcurrent,
            @Value("${judo.converter.pageLimit:100}") final int pageLimit,
            @Value("${just.containerVersion}") final String containerVersion,
            @Value("${judo.converter.maxConversionDurationMillis:900000}") final long maxConversionDurationMillis) {
        LOG.info("initializing with judo.storage.repositoryPath={} judo.converter.scriptPath={} judo.converter.maxConcurrent={} judo.converter.pageLimit={} just.containerVersion={} judo.converter.maxConversionDurationMillis={}", storageRepositoryPath, converterScriptPath, converterMaxConcurrent, pageLimit, containerVersion, maxConversionDurationMillis);

        return new JustDocumentsEnvironment() {
            @Nonnull
            @Override
            public String getStorageRepositoryPath() {
                return storageRepositoryPath;
            }

            @Override
            public int getConverterMaxConcurrent() {
                return converterMaxConcurrent;
            }

            @Nonnull
            @Override
            public String getConverterScriptPath() {
                return converterScriptPath;
            }

            @Nonnull
            @Override
            public String getVersion() {
                // Returns the application's built-in version, not the containerVersion property.
                return JudoVersion.VALUE;
            }

            @Nonnull
            @Override
            public String getContainerVersion() {
                return containerVersion;
            }

            @Override
            public int getPageLimit() {
                return pageLimit;
            }

            @Override
            public long getMaxConversionDurationMillis() {
                return maxConversionDurationMillis;
            }
        };
    }
}

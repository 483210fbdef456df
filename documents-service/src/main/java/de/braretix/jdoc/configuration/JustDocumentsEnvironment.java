package de.braretix.jdoc.configuration;

import javax.annotation.Nonnull;

/**
 * Abstraction of the configuration environment of the application.
 */
public interface JustDocumentsEnvironment {
    /**
     * Returns the repository this judo installation will store documents in.
     */
    @Nonnull
    String getStorageRepositoryPath();

    /**
     * Returns the maximum number of concurrent conversions. Default is 2.
     */
    default int getConverterMaxConcurrent() {
        return 2;
    }

    @Nonnull
    String getConverterScriptPath();

    /**
     * Returns the version of the judo application.
     */
    @Nonnull
    String getVersion();

    /**
     * Returns a maximum count of pages a converted document is allowed to have.
     * Default is set to 100.
     */
    default int getPageLimit() {
        return 100;
    }

    /**
     * Returns a version of the container this judo instance is running in.
     */
    @Nonnull
    String getContainerVersion();

    /**
     * Upper bound for one conversion's runtime. This default, like those of
     * getConverterMaxConcurrent and getPageLimit, matches the property defaults in
     * EnvironmentConfiguration, so change them together.
     */
    default long getMaxConversionDurationMillis() {
        return 900000; // 15 minutes = 15 * 60 * 1000 ms
    }
}

package de.braretix.jdoc.configuration;

import javax.annotation.Nonnull;

/**
 * Configuration related to the current Just Documents Online environment.
 *
 */
public interface JustDocumentsEnvironment {

  /**
   * Returns the absolute path to the storage repository. The "judo.storage.repositoryPath" property of the Spring
   * configuration should provide the value.
   *
   * @return the absolute path
   */
  @Nonnull
  String getStorageRepositoryPath();

  /**
   * Returns the maximum concurrency: this is the number of conversions performed concurrently.  Defaults to 2.
   *
   * @return the maximum number of conversions started concurrently
   */
  default int getConverterMaxConcurrent() {
    // Mirrors the placeholder default of judo.converter.maxConcurrent; keep both in sync.
    return 2;
  }

  /**
   * Returns the absolute path to the conversion script. The value has to be provided by the
   * "judo.converter.scriptPath" property of the Spring configuration.
   *
   * @return the absolute path
   */
  @Nonnull
  String getConverterScriptPath();

  /**
   * Returns the version of JUDO.
   *
   * @return the version
   */
  @Nonnull
  String getVersion();

  /**
   * Document page limit.
   *
   * @return the page limit, defaults to 100
   */
  default int getPageLimit() {
    // Mirrors the placeholder default of judo.converter.pageLimit; keep both in sync.
    return 100;
  }

  /**
   * Returns the version of the container the application is running in.
   *
   * @return version of the container
   */
  @Nonnull
  String getContainerVersion();

  /**
   * Returns the maximum conversion duration in milliseconds: defaults to 15 minutes
   *
   * @return the maximum conversion duration
   */
  default long getMaxConversionDurationMillis() {
    // 15 * 60 * 1000 = 900000 ms, the same as the judo.converter.maxConversionDurationMillis
    // placeholder default. The L suffix makes the product a long.
    return 15 * 60 * 1000L;
  }
}

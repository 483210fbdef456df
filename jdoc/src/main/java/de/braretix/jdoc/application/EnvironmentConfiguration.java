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
 * Provides the {@link JustDocumentsEnvironment} from application configuration.
 *
 */
@Configuration
@ConfigurationProperties
@ParametersAreNonnullByDefault
public class EnvironmentConfiguration {

  private static final Logger LOG = LoggerFactory
      .getLogger(EnvironmentConfiguration.class);

  /**
   * Creates the current environment configuration instance.
   *
   * @param storageRepositoryPath
   *          the storage path from the configuration
   * @param converterScriptPath
   *          the converter scripts path from the configuration
   * @param converterMaxConcurrent
   *          the maximum conversions performed concurrently from the
   *          configuration
   * @param pageLimit
   *          the page limit from the configuration
   * @param containerVersion
   *          the container version from the configuration
   * @param maxConversionDurationMillis
   *          the maximum duration for document conversions from the
   *          configuration
   * @return the new environment instance
   */
  @Nonnull
  @Bean(name = "justDocumentsEnvironment")
  public JustDocumentsEnvironment justDocumentsEnvironment(
      @Value("${judo.storage.repositoryPath}") final String storageRepositoryPath,
      @Value("${judo.converter.scriptPath}") final String converterScriptPath,
      @Value("${judo.converter.maxConcurrent:2}") final int converterMaxConcurrent,
      @Value("${judo.converter.pageLimit:100}") final int pageLimit,
      @Value("${just.containerVersion}") final String containerVersion,
      @Value("${judo.converter.maxConversionDurationMillis:900000}") final long maxConversionDurationMillis) {
    // Logs every resolved value once at startup, so the effective settings can be read from the
    // log, including the placeholder defaults of 2, 100 and 900000 ms.
    LOG.info(
        "initializing with judo.storage.repositoryPath={} judo.converter.scriptPath={} judo.converter.maxConcurrent={} judo.converter.pageLimit={} just.containerVersion={} judo.converter.maxConversionDurationMillis={}",
        storageRepositoryPath, converterScriptPath, converterMaxConcurrent,
        pageLimit, containerVersion, maxConversionDurationMillis);
    // The returned instance captures the resolved values, so they stay fixed for the life of the
    // bean. No range check is applied, so zero or negative numbers pass through unchanged.
    return new JustDocumentsEnvironment() {

      @Override
      @Nonnull
      public String getStorageRepositoryPath() {
        return storageRepositoryPath;
      }

      // Overrides the interface default so the configured value is returned. The placeholder
      // default keeps this at 2 when the property is absent.
      @Override
      public int getConverterMaxConcurrent() {
        return converterMaxConcurrent;
      }

      @Override
      @Nonnull
      public String getConverterScriptPath() {
        return converterScriptPath;
      }

      @Override
      @Nonnull
      public String getVersion() {
        // The version comes from a compile-time constant, and no property can change it.
        return JudoVersion.VALUE;
      }

      @Override
      @Nonnull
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

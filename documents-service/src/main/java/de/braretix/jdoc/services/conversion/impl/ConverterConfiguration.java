/*
 * Spring configuration creating two eagerly built shell-script converters, ORIGINAL to PDF and PDF
 * to HTML. Both share the environment, process watchdog and meter registry, and both get the same
 * monitoring window size and error threshold from properties.
 */
package de.braretix.jdoc.services.conversion.impl;

import de.braretix.jdoc.configuration.JustDocumentsEnvironment;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.services.tasks.processes.ProcessWatchdogService;

import io.micrometer.core.instrument.MeterRegistry;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
@ParametersAreNonnullByDefault
public class ConverterConfiguration {
  /**
   * Property judo.monitoring.pdf.queueSize.
   */
  @Value("${judo.monitoring.pdf.queueSize: 10}")
  private int _monitoringQueueSize;
  /**
   * Property judo.monitoring.pdf.errorThreshold.
   */
  @Value("${judo.monitoring.pdf.errorThreshold: 8}")
  private int _monitoringErrorThreshold;
  
  /**
   * Create converter for ORIGINAL -> PDF.
   */
  @Nonnull
  @Bean(value="any2pdfConverter")
  @Lazy(false)
  public ShellScriptExecutingConverterService any2pdfConverter(
      final JustDocumentsEnvironment env, 
      final ProcessWatchdogService watchdog,
      final MeterRegistry meterRegistry) {
    // The script name doubles as converter name: it locates the script under the environment's
    // script path and prefixes the metrics, e.g. any2pdf.sh.conversion.total.
    return new ShellScriptExecutingConverterService(
        DocumentType.ORIGINAL, 
        DocumentType.PDF, 
        env, 
        "any2pdf.sh", 
        watchdog,
        meterRegistry,
        _monitoringQueueSize,
        _monitoringErrorThreshold);
  }

  /**
   * Create converter for PDF -> HTML.
   */
  @Nonnull
  @Bean(value="pdf2htmlConverter")
  @Lazy(false)
  public ShellScriptExecutingConverterService pdf2htmlConverter(
      final JustDocumentsEnvironment env, 
      final ProcessWatchdogService watchdog, 
      final MeterRegistry meterRegistry) {
    // With the defaults of 10 and 8, this converter reports DOWN once 8 of its last 10 results are
    // ERROR, counted separately from the other converter.
    return new ShellScriptExecutingConverterService(
        DocumentType.PDF, 
        DocumentType.HTML, 
        env, 
        "pdf2jpeghtml.sh", 
        watchdog,
        meterRegistry,
        _monitoringQueueSize,
        _monitoringErrorThreshold);
  }
}

/*
 * Runs the configured video converter script on a source file. It writes a converted MP4 and a
 * cover image, both named after the cache's converted-file location for the task. The configured
 * script path also serves as the base class's script name for meter names. The recent-results
 * queue size and error threshold default to 4 and 3.
 */
package de.braretix.judo.services.runner;

import de.braretix.jdoc.services.tasks.processes.ProcessWatchdogService;
import de.braretix.judo.services.FileCacheService;
import de.braretix.judoclient.model.ConversionTask;

import io.micrometer.core.instrument.MeterRegistry;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.Executor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class VideoScriptRunnerService extends ScriptRunnerService {

  /**
   * Passed to the base class as the watchdog's maximum execution time for every run.
   */
  private static final int MAX_EXECUTION_TIME = 1800000;

  @Nonnull
  private final File _converterScript;
  @Nonnull
  private final FileCacheService _fileCacheService;

  @Autowired
  public VideoScriptRunnerService(@Value(value = "${services.converter.video}") final String scriptPath,
                                  @Nonnull final ProcessWatchdogService watchdogService,
                                  @Nonnull final FileCacheService fileCacheService,
                                  final MeterRegistry meterRegistry,
                                  @Value(value = "${judo.monitoring.video.queueSize: 4}") final int monitoringQueueSize,
                                  @Value(value = "${judo.monitoring.video.errorThreshold: 3}") final int monitoringErrorThreshold) {
    super(scriptPath, watchdogService, MAX_EXECUTION_TIME, meterRegistry, monitoringQueueSize, monitoringErrorThreshold);
    _fileCacheService = fileCacheService;
    // The File is created once here, and the base class checks its existence and permissions on
    // every run.
    _converterScript = new File(scriptPath);
  }

  @Override
  @Nonnull
  String[] getScriptArguments(final File source, ConversionTask conversion) throws IOException {
    // For example, if the task's converted location is /cache/t1, the outputs go to
    // /cache/t1.converted.mp4 and /cache/t1.converted_cover.png. The location is looked up once
    // for each output.
    return new String[]{"-i", source.getAbsolutePath(),
                        "-o", _fileCacheService.getConvertedFileLocation(conversion.getId()).getAbsolutePath() + ".converted.mp4",
                        "-c", _fileCacheService.getConvertedFileLocation(conversion.getId()).getAbsolutePath() + ".converted_cover.png"};
  }

  @Override
  File getScriptFile() {
    return _converterScript;
  }

  @Override
  Executor getScriptExecutor() {
    // A new executor is built for each run, so the stream handler the base class sets does not
    // carry over. Exit value 0 is the only success, and any other exit makes the run fail.
    final Executor exec = new DefaultExecutor();
    exec.setExitValue(0);
    return exec;
  }

}

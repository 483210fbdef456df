/*
 * Runs an external script on a source file for a conversion task and tracks each outcome for
 * health reporting. process asks the subclass for the script file and its arguments, builds a
 * command line, and runs it while the process watchdog watches it. Each run's OK or ERROR result
 * goes into a bounded queue of recent results and into two meter counters. doHealthCheck reads
 * that queue and reports DOWN once recent errors reach the threshold, and resetStatus empties the
 * queue.
 */
package de.braretix.judo.services.runner;

import com.google.common.collect.EvictingQueue;

import de.braretix.jdoc.services.conversion.exceptions.InvalidShellScriptException;
import de.braretix.jdoc.services.conversion.exceptions.ShellScriptExecutionException;
import de.braretix.jdoc.services.monitoring.ResettableHealthIndicator;
import de.braretix.jdoc.services.monitoring.model.HeartbeatStatus;
import de.braretix.jdoc.services.tasks.processes.ProcessWatchdogService;
import de.braretix.jdoc.services.tasks.processes.model.WatchedProcessId;
import de.braretix.judoclient.model.ConversionTask;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;

@ParametersAreNonnullByDefault
public abstract class ScriptRunnerService extends ResettableHealthIndicator {

  private static final Logger LOG = LoggerFactory.getLogger(ScriptRunnerService.class);

  @Nonnull
  private final ProcessWatchdogService _watchdogService;

  private final int _maxExecutionTime;
  @Nonnull
  private final Counter _errorCounter;
  @Nonnull
  private final Counter _totalCounter;
  @Nonnull
  private final EvictingQueue<HeartbeatStatus> _monitoringStatusQueue;
  private final int _statusQueueSize;
  private final int _errorCountThreshold;

  ScriptRunnerService(final String scriptName,
                      @Nonnull final ProcessWatchdogService watchdogService,
                      final int maxExecutionTime,
                      final MeterRegistry meterRegistry,
                      final int statusQueueSize,
                      final int errorCountThreshold) {
    _watchdogService = watchdogService;
    _maxExecutionTime = maxExecutionTime;
    _statusQueueSize = statusQueueSize;
    _errorCountThreshold = errorCountThreshold;

    // Meter names are built from scriptName, so a script name s gives s.conversion.total and
    // s.conversion.error.
    _totalCounter = meterRegistry.counter(scriptName + ".conversion.total");
    _errorCounter = meterRegistry.counter(scriptName + ".conversion.error");

    _monitoringStatusQueue = EvictingQueue.create(_statusQueueSize);

  }

  @Nonnull
  abstract String[] getScriptArguments(File source, ConversionTask conversion) throws IOException;

  @Nonnull
  abstract File getScriptFile() throws IOException;

  @Nonnull
  abstract Executor getScriptExecutor();

  public void process(final File source, ConversionTask conversion) throws ShellScriptExecutionException,
                                                                           InvalidShellScriptException {
    try {
      // getScriptCommand checks the script before any arguments are built, so a missing script
      // fails without getScriptArguments being called.
      final CommandLine cmdLine = getScriptCommand().addArguments(getScriptArguments(source, conversion));
      // A failed run throws ShellScriptExecutionException, which is not caught here; execute has
      // already recorded the ERROR, so each failed run is counted once.
      execute(cmdLine);
      handleExecutionResult(HeartbeatStatus.OK);
    } catch (InvalidShellScriptException e) {
      handleExecutionResult(HeartbeatStatus.ERROR);
      LOG.error("error creating cmdLine", e);
      throw new InvalidShellScriptException(e.getMessage());
    } catch (IOException e) {
      handleExecutionResult(HeartbeatStatus.ERROR);
      LOG.error("error getting script file", e);
      throw new InvalidShellScriptException(e.getMessage());
    }
  }

  private void execute(final CommandLine cmdLine) throws ShellScriptExecutionException {
    // The command is registered with the watchdog before it starts, and the finally block removes
    // it whether the run succeeds or throws.
    final WatchedProcessId watchedId = _watchdogService.addProcessToWatch(cmdLine, _maxExecutionTime);
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final ByteArrayOutputStream err = new ByteArrayOutputStream();

    // The executor is fetched for each run, and stdout and stderr are captured in memory so they
    // can be attached to the exception if the run fails.
    final Executor executor = getScriptExecutor();
    executor.setStreamHandler(new PumpStreamHandler(out, err));
    try {
      // In Commons Exec an exit value that is not allowed raises ExecuteException, which is an
      // IOException, so a failing script exit also lands in the catch below.
      executor.execute(cmdLine);
    } catch (IOException e) {
      handleExecutionResult(HeartbeatStatus.ERROR);
      throw new ShellScriptExecutionException(cmdLine, out, err, e);
    } finally {
      _watchdogService.removeProcessFromWatch(watchedId);
    }
  }

  @Nonnull
  private CommandLine getScriptCommand() throws InvalidShellScriptException, IOException {
    final File scriptFile = getScriptFile();

    // The checks run in order: missing or not a regular file, then unreadable, then not
    // executable. setExecutable is tried only when the execute permission is absent, and the third
    // branch fails only if that call also fails.
    if (!(scriptFile.exists() && scriptFile.isFile())) {
      throw new InvalidShellScriptException(scriptFile.getAbsolutePath() + " is missing");
    } else if (!scriptFile.canRead()) {
      throw new InvalidShellScriptException(scriptFile.getAbsolutePath() + " can't be read");
    } else if (!scriptFile.canExecute() && !scriptFile.setExecutable(true)) {
      throw new InvalidShellScriptException(scriptFile.getAbsolutePath() + " can't process");
    }

    return new CommandLine(scriptFile);
  }

  /**
   * Synchronized with the health check and the reset, so the queue and counters are never read or
   * cleared while a concurrent run is updating them.
   */
  private synchronized void handleExecutionResult(HeartbeatStatus status) {
    _monitoringStatusQueue.add(status);

    _totalCounter.increment();
    if (status == HeartbeatStatus.ERROR) {
      _errorCounter.increment();
    }

  }

  @Override
  protected synchronized void doHealthCheck(Health.Builder builder) {
    Status status = Status.UP;

    // For example, with queue size 4 and threshold 3, the results OK, ERROR, ERROR, ERROR give 3
    // errors and DOWN. One more OK evicts the first OK and still gives 3. A second OK leaves 2,
    // and the status is UP again.
    final long errorCount = _monitoringStatusQueue.stream().filter(HeartbeatStatus.ERROR::equals).count();

    builder.withDetail("monitoring state error/conversions", String.format("%d/%d", errorCount, _monitoringStatusQueue.size()));
    builder.withDetail("error threshold", String.format("%d out of %d", _errorCountThreshold, _statusQueueSize));

    builder.withDetail("errors since startup", _errorCounter.count());
    builder.withDetail("total since startup", _totalCounter.count());

    // With a threshold of zero or less, the status is DOWN even when the queue is empty.
    if (errorCount >= _errorCountThreshold) {
      status = Status.DOWN;
    }
    builder.status(status);
  }

  @Override
  public synchronized void resetStatus() {
    LOG.info("resetting monitoringStatusQueue by clearing entries");
    // Only the recent-results queue is cleared; the counters keep their totals since startup.
    _monitoringStatusQueue.clear();
  }

}

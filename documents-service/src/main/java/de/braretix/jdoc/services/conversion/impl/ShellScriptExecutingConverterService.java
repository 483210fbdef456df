package de.braretix.jdoc.services.conversion.impl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.EvictingQueue;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Queues;

import de.braretix.jdoc.configuration.JustDocumentsEnvironment;
import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.services.conversion.exceptions.InvalidShellScriptException;
import de.braretix.jdoc.services.conversion.exceptions.ShellScriptExecutionException;
import de.braretix.jdoc.services.tasks.processes.ProcessWatchdogService;
import de.braretix.jdoc.services.tasks.processes.model.WatchedProcessId;
import de.braretix.jdoc.util.CommandLineOutputUtil;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;

/**
 * Converter running a shell script.
 * 
 * Metric names encode the script name in the metric key like <code>&lt;scriptname&gt;.conversion.total</code>.
 */
@ParametersAreNonnullByDefault
public class ShellScriptExecutingConverterService extends AbstractDocumentConverterService {
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ShellScriptExecutingConverterService.class);
  
  /**
   * Valid exit codes of the scripts.
   */
  private static final int[] VALID_EXIT_CODES = new int[] {0, 1, 2};
  /**
   * Map of exit codes to document states.
   */
  private static final Map<Integer, DocumentStatus> EXIT_CODE_RESULT_MAP = ImmutableMap.of(
      //OK
      VALID_EXIT_CODES[0], DocumentStatus.PRESENT, 
      //PDF fehlerhaft
      VALID_EXIT_CODES[1], DocumentStatus.ERROR, 
      //PDF nicht erkennbar
      VALID_EXIT_CODES[2], DocumentStatus.UNSUPPORTED
      );
  /**
   * Fallback result if {@link #EXIT_CODE_RESULT_MAP} does not find a match.
   */
  private static final DocumentStatus ERROR_RESULT = DocumentStatus.ERROR;
  /**
   * Maximum number of milliseconds for very fast calls.
   */
  private static final long VERY_FAST_CALL = TimeUnit.SECONDS.toMillis(10);
  
  /**
   * Root directory for scripts.
   */
  private final String _scriptRootPath;
  /**
   * Watchdog service.
   */
  private final ProcessWatchdogService _watchdogService;
  /**
   * Current pagelimit of program.
   */
  private final String _pageLimit;
  
  /**
   * Counter for erroneous requests made.
   */
  private final Counter _errorCounter;
  /**
   * Counter for total requests made.
   */
  private final Counter _totalCounter;
  
  /**
   * Max. length of queue used for monitoring.
   */
  private final int _statusQueueSize;
  
  /**
   * Error count threshold for health monitoring.
   */
  private final int _errorCountThreshold;
  
  /**
   * State queue used for health monitoring.
   */
  private final Queue<DocumentStatus> _monitoringStatusQueue;
  
  /**
   * Version of container.
   */
  private final String _containerVersion;
  
  public ShellScriptExecutingConverterService(
      final DocumentType sourceType, 
      final DocumentType targetType,
      final JustDocumentsEnvironment env,
      final String scriptName,
      final ProcessWatchdogService watchdogService,
      final MeterRegistry meterRegistry,
      final int monitoringQueueSize,
      final int monitoringErrorThreshold) {
    super(scriptName, env.getVersion(), sourceType, targetType);
    
    _scriptRootPath = env.getConverterScriptPath();
    _watchdogService = watchdogService;
    
    _pageLimit = String.valueOf(env.getPageLimit());
    _containerVersion = env.getContainerVersion();
    
    _totalCounter = meterRegistry.counter(scriptName + ".conversion.total");
    _errorCounter = meterRegistry.counter(scriptName + ".conversion.error");
    
    _statusQueueSize = monitoringQueueSize;
    _errorCountThreshold = monitoringErrorThreshold;
    _monitoringStatusQueue = Queues.synchronizedQueue(
        EvictingQueue.<DocumentStatus>create(monitoringQueueSize));
  }

  @Override
  public DocumentStatus process(final File source, final File target, final File tempDirectory, final long maxRuntime) {
    _totalCounter.increment();
    try {
      CommandLine commandLine = getScriptCommand()
         .addArgument(source.getAbsolutePath(), false)
         .addArgument(target.getAbsolutePath(), false)
         .addArgument(tempDirectory.getAbsolutePath(), false)
         .addArgument(_pageLimit, false)
         .addArgument(_containerVersion, false);
      
      DocumentStatus result = doExecute(modifyScriptCommand(commandLine), maxRuntime);
      
      handleResult(result);
      
      return result;
    } catch (ShellScriptExecutionException e) {
      LOG.error("execution of script failed", e);
    } catch (InvalidShellScriptException e) {
      LOG.error("script configuration invalid", e);
    }
    
    handleResult(ERROR_RESULT);
    return ERROR_RESULT;
  }
  
  /**
   * Handle conversion result.
   * 
   * @param result
   *          Conversion result.
   */
  @SuppressWarnings("null")
  private void handleResult(
      final DocumentStatus result) {
    _monitoringStatusQueue.add(result);
    
    if (result == DocumentStatus.ERROR) {
      _errorCounter.increment();
    }
  }

  /**
   * Modify script command.
   */
  @Nonnull
  protected CommandLine modifyScriptCommand(final CommandLine commandLine) {
    return commandLine;
  }

  /**
   * @return Command line for the script file used for conversion.
   */
  @Nonnull
  private CommandLine getScriptCommand() throws InvalidShellScriptException {
    File scriptFile = getScriptFile();

    if (!scriptFile.exists() || !scriptFile.isFile()) {
      exitWithError(scriptFile, "is missing.");
    }

    if (!scriptFile.canRead()) {
      exitWithError(scriptFile, "can't be read.");
    }

    if (!makeExecutable(scriptFile)) {
      exitWithError(scriptFile, "can't execute.");
    }

    return new CommandLine(scriptFile);
  }
  
  /**
   * Execute commandline.
   * 
   * @param cmdLine Command to execute.
   * @param maxMillisToRun Maximum number of milliseconds the process is allowed to take.
   * @return State of document after conversion.
   * @throws ShellScriptExecutionException Error with details.
   */
  @Nonnull 
  private DocumentStatus doExecute(final CommandLine cmdLine, final long maxMillisToRun) throws ShellScriptExecutionException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    Executor executor = new DefaultExecutor();
    executor.setStreamHandler(new PumpStreamHandler(out, err));
    executor.setExitValues(VALID_EXIT_CODES);

    WatchedProcessId watchedId = _watchdogService.addProcessToWatch(cmdLine, maxMillisToRun);
    
    DocumentStatus resultStatus = ERROR_RESULT;
    try {
      int exitCode = executor.execute(cmdLine);
      
      resultStatus = MoreObjects.firstNonNull(EXIT_CODE_RESULT_MAP.get(exitCode), ERROR_RESULT);
      
      if (LOG.isTraceEnabled() || !DocumentStatus.PRESENT.equals(resultStatus)) {
        LOG.info(CommandLineOutputUtil.format(cmdLine, out, err));
      }
    } catch (ExecuteException e) {
      LOG.error(CommandLineOutputUtil.format(cmdLine, out, err) + " -> errorCode : " + e.getExitValue());
    } catch (IOException e) {
      throw new ShellScriptExecutionException(cmdLine, out, err, e);
    } finally {
      _watchdogService.removeProcessFromWatch(watchedId);
    }
    
    return resultStatus;
  }
  
  /**
   * Make script file executable.
   * 
   * @param scriptFile
   *          Script file.
   * @return {@code true} if operation succeeded, {@code false} otherwise.
   */
  private boolean makeExecutable(final File scriptFile) {
    CommandLine cmdLine = new CommandLine("chmod");
    cmdLine.addArgument("+x");
    cmdLine.addArgument(scriptFile.getAbsolutePath(), false);

    try {
      return DocumentStatus.PRESENT.equals(doExecute(cmdLine, VERY_FAST_CALL));
    } catch (ShellScriptExecutionException e) {
      LOG.error("script " + scriptFile.getAbsolutePath() + " not executable", e);
      return false;
    }
  }
  
  /**
   * Report error of incorrect script configuration and exit.
   * 
   * @param scriptFile File that was used.
   * @param specialMessage Detail message for error.
   * @throws InvalidShellScriptException Error.
   */
  private void exitWithError(final File scriptFile, final String specialMessage) throws InvalidShellScriptException {
    exitWithError(scriptFile, specialMessage, null);
  }

  /**
   * Report error of incorrect script configuration and exit.
   * 
   * @param scriptFile File that was used.
   * @param specialMessage Detail message for error.
   * @param err Error, might be null.
   * @throws InvalidShellScriptException Error.
   */
  private void exitWithError(final File scriptFile, final String specialMessage, @Nullable final Exception err) throws InvalidShellScriptException {
    String errorString = "conversion script " + scriptFile.getAbsolutePath() + " for conversion from " + getSourceType() + " to " + getTargetType() + " " + specialMessage;
    
    if (err != null) {
      throw new InvalidShellScriptException(errorString, err);
    } else {
      throw new InvalidShellScriptException(errorString);
    }
  }

  @Override
  public boolean isActivated() {
    File scriptFile = getScriptFile();
    
    return scriptFile.exists() && scriptFile.isFile() && scriptFile.canRead();
  }

  @Nonnull
  private File getScriptFile() {
    return new File(_scriptRootPath, getName());
  }
  
  @Override
  protected void doHealthCheck(final Health.Builder builder) {
    Status status = Status.UP;
    
    long errorCount;
    // The synchronized queue must be locked while it is iterated.
    synchronized (_monitoringStatusQueue) {
      errorCount = _monitoringStatusQueue.stream()
          .filter(DocumentStatus.ERROR::equals)
          .count();
    
      builder.withDetail("monitoring state error/conversions", String.format("%d/%d", errorCount, _monitoringStatusQueue.size()));
    }
    builder.withDetail("error threshold", String.format("%d out of %d", _errorCountThreshold, _statusQueueSize));
    builder.withDetail("errors since startup", _errorCounter.count());
    builder.withDetail("total since startup", _totalCounter.count());
    
    if (errorCount >= _errorCountThreshold) {
      status = Status.DOWN;
    }
    
    builder.status(status);
  }
  
  @Override
  public void resetStatus() {
    LOG.info("{} resetting monitoringStatusQueue by clearing entries", getName());
    _monitoringStatusQueue.clear();
  }
}

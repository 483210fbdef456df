/*
 * Consumes conversion tasks from Kafka Streams and exposes the stream's state as a Spring health
 * indicator. The constructor creates the topics through KafkaAdmin, builds a topology that keeps
 * only records whose key passes isStreamTask and hands each one to a ConversionTaskProcessor, then
 * starts the stream. Health reflects the KafkaStreams state on every check. onChange reacts to
 * state transitions, and close runs at bean destruction; both act on the same KafkaStreams
 * instance.
 */
package de.braretix.judo.kafka.conversion;

import static org.apache.kafka.clients.consumer.ConsumerConfig.MAX_POLL_INTERVAL_MS_CONFIG;
import static org.apache.kafka.streams.StreamsConfig.APPLICATION_ID_CONFIG;
import static org.apache.kafka.streams.StreamsConfig.BOOTSTRAP_SERVERS_CONFIG;
import static org.apache.kafka.streams.StreamsConfig.DEFAULT_DESERIALIZATION_EXCEPTION_HANDLER_CLASS_CONFIG;
import static org.apache.kafka.streams.StreamsConfig.DEFAULT_TIMESTAMP_EXTRACTOR_CLASS_CONFIG;
import static org.apache.kafka.streams.StreamsConfig.NUM_STREAM_THREADS_CONFIG;
import static org.apache.kafka.streams.StreamsConfig.STATE_DIR_CONFIG;

import de.braretix.judo.services.converter.ConverterService;
import de.braretix.judoclient.conversiontask.ConversionTaskKafkaSerde;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PreDestroy;

import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.streams.KafkaStreams;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.Topology;
import org.apache.kafka.streams.errors.LogAndContinueExceptionHandler;
import org.apache.kafka.streams.errors.StreamsUncaughtExceptionHandler.StreamThreadExceptionResponse;
import org.apache.kafka.streams.kstream.Consumed;
import org.apache.kafka.streams.processor.LogAndSkipOnInvalidTimestamp;
import org.apache.kafka.streams.processor.WallclockTimestampExtractor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.context.annotation.DependsOn;
import org.springframework.kafka.core.KafkaAdmin;
import org.springframework.stereotype.Component;

/**
 * The topics are created first, because the constructor already starts consuming.
 */
@Component
@ParametersAreNonnullByDefault
@DependsOn("conversionTaskTopic")
public class ConversionTaskStreamProcessor extends AbstractHealthIndicator implements KafkaStreams.StateListener {

  private static final Logger LOG = LoggerFactory.getLogger(ConversionTaskStreamProcessor.class);

  private static final Duration KAFKA_STREAMS_CLOSE_TIMEOUT = Duration.ofSeconds(10);

  /**
   * 35 minutes is 2,100,000 ms, which fits in an int. If one poll's records take longer than this
   * to process, the consumer is treated as failed and its partitions are rebalanced.
   */
  private static final int POLL_TIMEOUT_IN_MS = Math.toIntExact(TimeUnit.of(ChronoUnit.MINUTES).toMillis(35));

  /**
   * Created and started in the constructor; health checks, onChange and close all act on this one
   * instance.
   */
  private final KafkaStreams _streams;

  @Autowired
  public ConversionTaskStreamProcessor(@Value("${kafka.bootstrapServers}") final String bootstrapServers,
      @Value("${kafka.stateDir}") final String stateDir, @Value("${kafka.threads}") final String threads,
      final ConverterService converterService, final KafkaAdmin kafkaAdmin) {
    kafkaAdmin.initialize();
    _streams = new KafkaStreams(createTopology(converterService), createConfig(bootstrapServers, stateDir,
        threads));
    // The listener is registered before start so that the startup state transitions reach
    // onChange. A stream thread that fails is replaced by a new one, which goes on from the last
    // committed record.
    _streams.setStateListener(this);
    // Without this handler, an exception thrown by a processor would end that stream thread
    // instead of handing its work to a replacement.
    _streams.setUncaughtExceptionHandler(exception -> StreamThreadExceptionResponse.REPLACE_THREAD);
    _streams.start();
  }

  @Nonnull
  private static Properties createConfig(final String bootstrapServers, final String stateDir,
      final String threads) {
    final Properties config = new Properties();
    config.put(BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
    config.put(APPLICATION_ID_CONFIG, "just.documents.ConversionTaskProcessorV2");
    config.put(DEFAULT_TIMESTAMP_EXTRACTOR_CLASS_CONFIG, LogAndSkipOnInvalidTimestamp.class);
    // A record that cannot be deserialized is logged and skipped, so it never reaches the
    // processor or fails a stream thread.
    config.put(DEFAULT_DESERIALIZATION_EXCEPTION_HANDLER_CLASS_CONFIG, LogAndContinueExceptionHandler.class);
    // The thread count arrives as a string, and Kafka Streams parses it as an integer when it
    // reads the config.
    config.put(NUM_STREAM_THREADS_CONFIG, threads);
    config.put(STATE_DIR_CONFIG, stateDir);
    config.put(MAX_POLL_INTERVAL_MS_CONFIG, POLL_TIMEOUT_IN_MS);
    return config;
  }

  @Nonnull
  private static Topology createTopology(final ConverterService converterService) {
    final StreamsBuilder builder = new StreamsBuilder();
    // The wall clock extractor stamps each record with processing time rather than reading the
    // record's own timestamp. EARLIEST makes a consumer group with no committed offset start at
    // the beginning of the topic. The supplier lambda creates a separate processor for each stream
    // task.
    builder.stream("just.documents.conversion.taskv2",
            Consumed.with(Serdes.String(), ConversionTaskKafkaSerde.getInstance(), new WallclockTimestampExtractor(),
                Topology.AutoOffsetReset.EARLIEST))
        .filter((key, value) -> isStreamTask(key))
        .process(() -> new ConversionTaskProcessor(converterService));

    return builder.build();
  }

  /**
   * Whether a task with this key is converted here; all others go to {@link ConversionTaskListener}.
   */
  static boolean isStreamTask(@Nullable final String key) {
    // Example: "CONVERSION,42" passes; "CONVERSION" without the comma, lower-case "conversion,42"
    // and a null key all fail and are dropped by the filter.
    return key != null && key.startsWith("CONVERSION,");
  }

  @Nonnull
  public KafkaStreams.State getState() {
    return _streams.state();
  }

  @Override
  protected void doHealthCheck(final Health.Builder builder) {
    builder.withDetail("KafkaStreams.State", getState());
    // Only RUNNING and REBALANCING report up; CREATED, PENDING_SHUTDOWN, NOT_RUNNING and ERROR
    // report down.
    if (getState().isRunningOrRebalancing()) {
      builder.up();
    } else {
      builder.down();
    }
  }

  @PreDestroy
  public void close() {
    LOG.info("Stopping KafkaStreams");
    // A never-started instance moves to NOT_RUNNING on close. Removing the listener first keeps
    // onChange from reporting a stop of a stream that never ran.
    if (_streams.state() == KafkaStreams.State.CREATED) {
      _streams.setStateListener(null);
    }
    // The call has no timeout, so it blocks until the stream threads have stopped.
    _streams.close();
  }

  @Override
  public void onChange(final KafkaStreams.State newState, final KafkaStreams.State oldState) {
    LOG.info("state change from {} to {}", oldState, newState);
    // NOT_RUNNING only follows a close, after which the instance cannot be started again; failed
    // stream threads are replaced instead. ERROR triggers close with a 10 second timeout. All
    // other states are only logged.
    switch (newState) {
      case NOT_RUNNING:
        LOG.warn("KafkaStreams stopped.");
        break;
      case ERROR:
        LOG.warn("KafkaStreams switched into ERROR state. Stopping ...");
        // Waits at most 10 seconds for the stream threads to stop before returning.
        _streams.close(KAFKA_STREAMS_CLOSE_TIMEOUT);
        break;
      default:
        break;
    }
  }
}

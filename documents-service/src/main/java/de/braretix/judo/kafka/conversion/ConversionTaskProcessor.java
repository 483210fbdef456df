package de.braretix.judo.kafka.conversion;

import de.braretix.judo.services.converter.ConverterService;
import de.braretix.judoclient.model.ConversionTask;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.streams.processor.AbstractProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class ConversionTaskProcessor extends AbstractProcessor<String, ConversionTask> {

  private static final Logger LOG = LoggerFactory.getLogger(ConversionTaskProcessor.class);

  private final ConverterService _converterService;

  @Autowired
  public ConversionTaskProcessor(final ConverterService converterService) {
    _converterService = converterService;
  }

  /**
   * The commit is requested only after startConversion returns. An IOException is logged and
   * rethrown, so the stream thread stops before the record and the record stays uncommitted; the
   * thread that replaces it reads the record again. Runtime exceptions are not caught and reach
   * the stream thread the same way.
   */
  @Override
  public void process(final String key, final ConversionTask conversionTask) {
    LOG.debug("Fetched conversion task for preview id '{}' from Kafka.", conversionTask.getId());

    try {
      _converterService.startConversion(conversionTask);
      context().commit();
    } catch (final IOException e) {
      LOG.error("The message for preview id '" + conversionTask.getId() + "' caused an exception and "
          + "is not committed to Kafka. Fix the underlying problem or shift the offset in Kafka manually.", e);
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Runtime exceptions from closing the context are logged, not thrown, so they do not abort the
   * shutdown.
   */
  @Override
  public void close() {
    try {
      super.close();
    } catch (final RuntimeException e) {
      LOG.error("Error when closing the kafka stream context.", e);
    }
  }

}

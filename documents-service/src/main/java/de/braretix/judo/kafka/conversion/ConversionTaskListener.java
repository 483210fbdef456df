package de.braretix.judo.kafka.conversion;

import de.braretix.judo.services.converter.ConverterService;
import de.braretix.judoclient.model.ConversionTask;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

/**
 * Implements the processing of incoming conversion tasks from the Kafka queue.
 */
@Component
@ParametersAreNonnullByDefault
public class ConversionTaskListener {

	private static final Logger LOG = LoggerFactory.getLogger(ConversionTaskListener.class);

	private final ConverterService _converterService;

	@Autowired
	public ConversionTaskListener(final ConverterService converterService) {
		_converterService = converterService;
	}

	/**
	 * Receives a conversion task from the Kafka queue and starts the conversion.
	 *
	 * @param conversionTask the conversion task
	 * @throws IOException if any I/O error occurs
	 */
	@KafkaListener(topics = "just.documents.conversion.taskv2", containerFactory = "conversionTaskListenerContainerFactory")
	public void listen(@Payload final ConversionTask conversionTask) throws IOException {
		LOG.info("Fetched conversion task for preview id '{}' from Kafka. storage-url: {}", conversionTask.getId(),
			conversionTask.getRemoteUrl());

		_converterService.startConversion(conversionTask);
	}
}

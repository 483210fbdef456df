package de.braretix.judoclient.conversionstatus;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.judoclient.model.ConversionStatus;

import java.io.UncheckedIOException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

/**
 * Sends each conversion status as JSON to the topic {@value #TOPIC}, keyed by the task id so
 * the statuses of one task keep their order.
 */
@Component
@ParametersAreNonnullByDefault
public class ConversionStatusClient {

    private static final String TOPIC = "just.documents.conversion.status";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final KafkaTemplate<String, String> _kafkaTemplate;

    public ConversionStatusClient(final KafkaTemplate<String, String> kafkaTemplate) {
        _kafkaTemplate = kafkaTemplate;
    }

    public void dispatch(final ConversionStatus status) {
        try {
            _kafkaTemplate.send(TOPIC, status.getId(), MAPPER.writeValueAsString(status));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}

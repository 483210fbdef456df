/*
 * Shares one Kafka serde that writes a ConversionTask as JSON bytes and reads it back with one
 * Jackson mapper. ConversionTaskListenerConfiguration wraps its deserializer in an
 * ErrorHandlingDeserializer.
 */
package de.braretix.judoclient.conversiontask;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.judoclient.model.ConversionTask;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;

/**
 * JSON serde of {@link ConversionTask} for Kafka.
 */
public final class ConversionTaskKafkaSerde {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Serde<ConversionTask> INSTANCE = Serdes.serdeFrom(
            (topic, task) -> {
                try {
                    // A null task becomes a null record value, not the JSON text null.
                    return task == null ? null : MAPPER.writeValueAsBytes(task);
                } catch (IOException e) {
                    // Serializer and Deserializer lambdas cannot throw checked exceptions, so
                    // Jackson's IOException is rethrown as Kafka's unchecked
                    // SerializationException.
                    throw new SerializationException("can't write conversion task", e);
                }
            },
            (topic, data) -> {
                try {
                    return data == null ? null : MAPPER.readValue(data, ConversionTask.class);
                } catch (IOException e) {
                    throw new SerializationException("can't read conversion task", e);
                }
            });

    /**
     * Private, so getInstance is the only way to reach the serde.
     */
    private ConversionTaskKafkaSerde() {
    }

    @Nonnull
    public static Serde<ConversionTask> getInstance() {
        return INSTANCE;
    }
}

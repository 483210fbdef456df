package de.braretix.judo.kafka.conversion;

import de.braretix.judoclient.conversiontask.ConversionTaskKafkaSerde;
import de.braretix.judoclient.model.ConversionTask;

import javax.annotation.Nonnull;

import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.support.serializer.ErrorHandlingDeserializer;

/**
 * Container factory of {@link ConversionTaskListener}. Tasks that {@link ConversionTaskStreamProcessor}
 * takes are left to it, so each task is converted once. A record that cannot be read is
 * logged and skipped.
 */
@Configuration
public class ConversionTaskListenerConfiguration {

    @Nonnull
    @Bean
    public ConcurrentKafkaListenerContainerFactory<String, ConversionTask> conversionTaskListenerContainerFactory(
            final DefaultKafkaConsumerFactory<?, ?> consumerFactory) {
        final ConcurrentKafkaListenerContainerFactory<String, ConversionTask> factory =
                new ConcurrentKafkaListenerContainerFactory<>();
        factory.setConsumerFactory(new DefaultKafkaConsumerFactory<>(consumerFactory.getConfigurationProperties(),
                new StringDeserializer(),
                new ErrorHandlingDeserializer<>(ConversionTaskKafkaSerde.getInstance().deserializer())));
        factory.setRecordFilterStrategy(record -> ConversionTaskStreamProcessor.isStreamTask(record.key()));
        return factory;
    }
}

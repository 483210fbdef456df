/*
 * Declares the two Kafka topics this service uses, plus a KafkaAdmin bean that Spring Kafka uses
 * to create the NewTopic beans on the broker when the context starts. Both topics are built by
 * topicFactory with the same partition count, replication factor and retention settings. The whole
 * configuration is skipped when the DocumentServiceTest profile is active.
 */
package de.braretix.judo.kafka;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.config.TopicConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.core.KafkaAdmin;

/**
 * Annotated with {@link Configuration @Configuration} to register Kafka topics.
 */
@Profile("!DocumentServiceTest")
@Configuration
@ParametersAreNonnullByDefault
public class KafkaTopicConfiguration {

	/**
	 * Specifies the bean name of the topic to which conversion tasks are delivered via Kafka.
	 */
	public static final String CONVERSION_TASK_TOPIC_BEAN = "conversionTaskTopic";

	/**
	 * 7 days × 24 h × 3600 s × 1000 ms = 604800000; the value is a string because topic configs
	 * are passed as string pairs.
	 */
	private static final String SEVEN_DAYS_IN_MS = "604800000";
	/**
	 * Deleted topic data is kept for at most seven days: log segments roll every seven days,
	 * delete tombstones are held seven days, and old segments are deleted rather than compacted.
	 */
	private static final ImmutableMap<String, String> DEFAULT_TOPIC_CONFIG = ImmutableMap.of(
		TopicConfig.DELETE_RETENTION_MS_CONFIG, SEVEN_DAYS_IN_MS,
		TopicConfig.SEGMENT_MS_CONFIG, SEVEN_DAYS_IN_MS,
		TopicConfig.CLEANUP_POLICY_CONFIG, TopicConfig.CLEANUP_POLICY_DELETE);

	/**
	 * This admin bean is required to properly initialize the Kafka topic(s).
	 *
	 * @param bootstrapServers the Kafka bootstrap servers
	 */
	@CheckForNull
	@Bean
	public KafkaAdmin admin(@Value("${spring.kafka.bootstrapServers}") final String bootstrapServers) {
		Map<String, Object> configs = ImmutableMap.of(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
		KafkaAdmin kafkaAdmin = new KafkaAdmin(configs);
		// With this flag, the application fails at startup if the broker cannot be reached while
		// the topics are set up.
		kafkaAdmin.setFatalIfBrokerNotAvailable(true);
		return kafkaAdmin;
	}

	@Nonnull
	private static NewTopic topicFactory(final String topicName) {
		// Creates 5 partitions with replication factor 1, so each partition lives on a single
		// broker.
		NewTopic topic = new NewTopic(topicName, 5, (short) 1);
		return topic.configs(DEFAULT_TOPIC_CONFIG);
	}

	@Nonnull
	@Bean
	public NewTopic conversionStatusTopic() {
		return topicFactory("just.documents.conversion.status");
	}

	@Nonnull
	@Bean(CONVERSION_TASK_TOPIC_BEAN)
	public NewTopic conversionTaskTopic() {
		// This name must match the topic in ConversionTaskListener's @KafkaListener, or tasks are
		// never consumed.
		return topicFactory("just.documents.conversion.taskv2");
	}
}

#!/bin/sh
# Console consumer of the real Kafka tools (kafka-tools from Maven Central), e.g.
#   console-consumer.sh --bootstrap-server 127.0.0.1:9092 --topic just.documents.conversion.status --from-beginning
. "$(dirname "$0")/env.sh"
exec $KAFKA_JAVA org.apache.kafka.tools.consumer.ConsoleConsumer "$@"

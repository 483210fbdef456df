#!/bin/sh
# Console producer of the real Kafka broker (kafka_2.13 from Maven Central), e.g.
#   console-producer.sh --bootstrap-server 127.0.0.1:9092 --topic just.documents.conversion.taskv2
. "$(dirname "$0")/env.sh"
exec $KAFKA_JAVA kafka.tools.ConsoleProducer "$@"

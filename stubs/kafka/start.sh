#!/bin/sh
# Starts the real Apache Kafka broker (org.apache.kafka:kafka_2.13 from Maven Central, not a
# replacement) as a single KRaft node on 127.0.0.1:9092, in the foreground.
# Data lies in $KAFKA_DATA (default: target/data beside this script); it is formatted on first start.
. "$(dirname "$0")/env.sh"
data=${KAFKA_DATA:-$KAFKA_STUB_DIR/target/data}
mkdir -p "$data" || exit 1
config=$data/server.properties
{ cat "$KAFKA_STUB_DIR/server.properties"; echo "log.dirs=$data/logs"; } > "$config"
if [ ! -f "$data/logs/meta.properties" ]; then
  id=$($KAFKA_JAVA kafka.tools.StorageTool random-uuid) || exit 1
  $KAFKA_JAVA kafka.tools.StorageTool format -t "$id" -c "$config" || exit 1
fi
exec $KAFKA_JAVA -Xmx512m kafka.Kafka "$config"

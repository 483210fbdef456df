# Sourced by the scripts of stubs/kafka (the real Kafka from Maven Central, not a replacement):
# resolves the class path of org.apache.kafka:kafka_2.13 with Maven once.
KAFKA_STUB_DIR=$(cd "$(dirname "$0")" && pwd)
if [ ! -s "$KAFKA_STUB_DIR/target/classpath.txt" ]; then
  mvn -B -q -f "$KAFKA_STUB_DIR/pom.xml" dependency:build-classpath \
    -Dmdep.outputFile="$KAFKA_STUB_DIR/target/classpath.txt" >&2 || exit 1
fi
KAFKA_CLASSPATH=$(cat "$KAFKA_STUB_DIR/target/classpath.txt")
KAFKA_JAVA="java -Dlog4j.configuration=file:$KAFKA_STUB_DIR/log4j.properties -cp $KAFKA_CLASSPATH"

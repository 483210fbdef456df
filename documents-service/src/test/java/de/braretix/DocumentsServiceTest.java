/*
 * Runs the whole service against an embedded KRaft broker and checks it end to end. Tasks go to
 * the task topic as JSON strings, statuses are read back from the status topic, and results are
 * fetched over HTTP on a random port. All tests share one temp directory, used as judo.home, and
 * one status consumer that is opened before all tests and closed after them. The PER_CLASS
 * lifecycle is what allows these hooks to be non-static. awaitStatuses drains the status topic
 * into a map that outlives each test, so statuses for other ids are kept for later. soffice and
 * ffmpeg must be runnable to build the inputs, and the open-file check reads Linux /proc.
 */
package de.braretix;

import static java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE;
import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;
import com.sun.net.httpserver.HttpServer;

import de.braretix.jdoc.application.JudoVersion;
import de.braretix.jdoc.services.tasks.processes.NativeProcessManager;
import de.braretix.jdoc.services.tasks.processes.ProcessWatchdogService;
import de.braretix.jdoc.services.tasks.processes.model.NativeProcessId;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import org.apache.commons.exec.CommandLine;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The service as it joins itself: Spring context, an embedded Kafka broker and the shipped scripts
 * (LibreOffice, pdftoppm, ffmpeg).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.kafka.bootstrapServers=${spring.embedded.kafka.brokers}", "judo.converter.pageLimit=2",
        "logging.level.org.apache.kafka=WARN", "logging.level.kafka=WARN", "logging.level.state.change.logger=WARN"})
@EmbeddedKafka(kraft = true)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DocumentsServiceTest {

    // Tasks are written as plain JSON strings through the String KafkaTemplate, in the shape
    // ConversionTask reads.
    private static final String TASKS = "just.documents.conversion.taskv2";
    private static final ObjectMapper JSON = new ObjectMapper();
    // Created when the class loads, before Spring starts, so the DynamicPropertySource can hand
    // this path to judo.home.
    private static final Path HOME = createHome();

    @Autowired
    private TestRestTemplate _rest;
    @Autowired
    private KafkaTemplate<String, String> _kafka;
    @Autowired
    private EmbeddedKafkaBroker _broker;
    @Autowired
    private ProcessWatchdogService _watchdog;
    @Autowired
    private NativeProcessManager _processManager;

    // One consumer serves every test. KafkaTestUtils.consumerProps sets auto.offset.reset to
    // earliest, so statuses sent before the first poll are still read.
    private Consumer<String, String> _statusConsumer;
    // Statuses seen so far, by task id and in arrival order. A single poll can return statuses of
    // several ids, so nothing is dropped between tests.
    private final Map<String, List<String>> _statuses = new HashMap<>();

    @DynamicPropertySource
    static void home(final DynamicPropertyRegistry registry) {
        registry.add("judo.home", HOME::toString);
    }

    @BeforeAll
    void subscribeToStatusTopic() {
        // Group status-reader with auto-commit off; keys and values are read as plain strings.
        _statusConsumer = new DefaultKafkaConsumerFactory<>(KafkaTestUtils.consumerProps("status-reader", "false",
                _broker), new StringDeserializer(), new StringDeserializer()).createConsumer();
        // Subscribing only; partitions are assigned during the first poll inside awaitStatuses.
        _statusConsumer.subscribe(List.of("just.documents.conversion.status"));
    }

    @AfterAll
    void close() {
        _statusConsumer.close();
    }

    @Test
    void documentTaskGoesThroughPdfToHtmlOnceAndIsServed() throws Exception {
        // A random id per test keeps each test's statuses apart in the shared map.
        final String id = UUID.randomUUID().toString();
        final Path text = HOME.resolve("doc.txt");
        Files.write(text, IntStream.rangeClosed(1, 150).mapToObj(i -> "Line " + i + " of a document").toList());
        // Converts the text to doc.odt in HOME, and the task points at that file through a file
        // URI. run fails the test unless soffice exits 0 within 60 seconds.
        run("soffice", "--headless", "--convert-to", "odt", "--outdir", HOME.toString(), text.toString());

        // keys not starting with CONVERSION, go to the listener
        sendTask(id, id, HOME.resolve("doc.odt"), "application/vnd.oasis.opendocument.text");

        // containsExactly also proves nothing was sent twice, because awaitStatuses keeps reading
        // for one more second after PRESENT.
        assertThat(awaitStatuses(id, "PRESENT")).containsExactly("PROCESSING", "PROCESSING", "PRESENT");
        // The three words are the document, PDF and HTML statuses, in that order.
        assertThat(status(id)).isEqualTo("CLEANED_UP QUEUED PRESENT");

        final ResponseEntity<String> html = _rest.getForEntity("/content/" + id + "/HTML", String.class);
        assertThat(html.getHeaders().getContentType()).isEqualTo(MediaType.TEXT_HTML);
        // the text gives four pages, the page limit of 2 renders two
        assertThat(html.getBody()).contains("page-1.jpg", "page-2.jpg").doesNotContain("page-3.jpg");
        final ResponseEntity<byte[]> page = _rest.getForEntity("/content/" + id + "/HTML/page-2.jpg", byte[].class);
        assertThat(page.getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_JPEG);
        // A JPEG file starts with the bytes FF D8.
        assertThat(page.getBody()).startsWith(0xFF, 0xD8);

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // RestTemplate.delete cannot send a body, so exchange carries the JSON array of ids.
        assertThat(_rest.exchange("/api/v1/documents", HttpMethod.DELETE,
                new HttpEntity<>("[{\"id\":\"" + id + "\"}]", headers), String.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        // After deletion the status equals that of an id the service never saw.
        assertThat(status(id)).isEqualTo("NOT_PRESENT QUEUED QUEUED");
        // Content of a deleted document is answered with 400, not 404.
        assertThat(_rest.getForEntity("/content/" + id + "/HTML", String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void videoTaskIsConvertedOnceToMp4WithCover() throws Exception {
        final String id = UUID.randomUUID().toString();
        final Path video = video("clip.avi");

        // keys starting with CONVERSION, go to the stream processor alone
        sendTask("CONVERSION," + id, id, video, "video/x-msvideo");

        // A single PROCESSING shows that the listener did not convert this task as well.
        assertThat(awaitStatuses(id, "PRESENT")).containsExactly("PROCESSING", "PRESENT");
        final byte[] mp4 = _rest.getForObject("/conversions/" + id + ".converted.mp4", byte[].class);
        // In an MP4 file, bytes 4 to 7 hold the type of the first box, ftyp.
        assertThat(new String(mp4, 4, 4)).isEqualTo("ftyp");
        assertThat(_rest.getForEntity("/conversions/" + id + ".converted_cover.png", byte[].class)
                .getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_PNG);
        // The folder of converted files must not be writable by others.
        assertThat(Files.getPosixFilePermissions(HOME.resolve("converted"))).doesNotContain(OTHERS_WRITE);
    }

    @Test
    void streamTaskWhoseDownloadFailsIsReadAgain() throws Exception {
        final String id = UUID.randomUUID().toString();
        final byte[] video = Files.readAllBytes(video("served.avi"));
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the first download fails, the next ones get the video
        server.createContext("/served.avi", exchange -> {
            final boolean first = requests.getAndIncrement() == 0;
            // A length of -1 means no body is sent, so the first request gets a bare 500.
            exchange.sendResponseHeaders(first ? 500 : 200, first ? -1 : video.length);
            exchange.getResponseBody().write(first ? new byte[0] : video);
            exchange.close();
        });
        server.start();
        try {
            // Sent directly because sendTask only builds file URIs. get() waits until the broker
            // has the record.
            _kafka.send(TASKS, "CONVERSION," + id, JSON.writeValueAsString(Map.of("id", id, "remoteUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/served.avi", "mimeType", "video/x-msvideo")))
                    .get();
            // No ERROR appears between the two statuses, so the failed first download was not
            // reported before the retry.
            assertThat(awaitStatuses(id, "PRESENT")).containsExactly("PROCESSING", "PRESENT");
        } finally {
            // Stops at once, with no grace period for open exchanges.
            server.stop(0);
        }
    }

    @Test
    void unreadableTaskIsSkippedAndTheNextOneConverted() throws Exception {
        final String id = UUID.randomUUID().toString();
        final Path video = video("next.avi");

        // same key, so both go to one partition of the listener, the unreadable record first
        _kafka.send(TASKS, id, "hello").get();
        // Sent after the unreadable record and with the same key, so it is read after it.
        sendTask(id, id, video, "video/x-msvideo");

        // The task behind the bad record is still converted, so the record did not block the
        // partition.
        assertThat(awaitStatuses(id, "PRESENT")).containsExactly("PROCESSING", "PRESENT");
    }

    @Test
    void tasksThatCannotBeConvertedEndAsErrorOrUnsupported() throws Exception {
        final byte[] bytes = new byte[4000];
        // A fixed seed gives the same noise on every run.
        new Random(1).nextBytes(bytes);
        final Path noise = Files.write(HOME.resolve("noise.bin"), bytes);
        final String missing = UUID.randomUUID().toString();
        final String unsupported = UUID.randomUUID().toString();
        final String brokenVideo = UUID.randomUUID().toString();

        // a task without key must not stop the stream processor
        sendTask(null, missing, HOME.resolve("missing.odt"), "application/vnd.oasis.opendocument.text");
        // Noise with a generic type, routed to the stream processor, is expected to end
        // UNSUPPORTED.
        sendTask("CONVERSION," + unsupported, unsupported, noise, "application/octet-stream");
        // Noise declared as video/mp4 is accepted, then fails during conversion.
        sendTask(brokenVideo, brokenVideo, noise, "video/mp4");
        // An id that is not a UUID, with a key that routes it to the listener.
        sendTask("no-uuid", "no-uuid", noise, "text/plain");

        // A missing source file ends in ERROR with no PROCESSING before it, as does the non-UUID
        // id below.
        assertThat(awaitStatuses(missing, "ERROR")).containsExactly("ERROR");
        assertThat(awaitStatuses(unsupported, "UNSUPPORTED")).containsExactly("PROCESSING", "UNSUPPORTED");
        // The document is cleaned up while both PDF and HTML keep UNSUPPORTED.
        assertThat(status(unsupported)).isEqualTo("CLEANED_UP UNSUPPORTED UNSUPPORTED");
        assertThat(awaitStatuses(brokenVideo, "ERROR")).containsExactly("PROCESSING", "ERROR");
        assertThat(awaitStatuses("no-uuid", "ERROR")).containsExactly("ERROR");
        // the downloaded file is closed before it leaves the cache
        assertThat(openFiles()).noneMatch(file -> file.startsWith(HOME.resolve("cache").toString()));
        // The stream processor still reports UP after the null-key task and the failures above.
        assertThat(health().at("/components/conversionTaskStreamProcessor/status").asText()).isEqualTo("UP");
    }

    @Test
    void versionServicesStatusAndPreviewSourcesAnswer() throws Exception {
        assertThat(_rest.getForObject("/version", String.class)).isEqualTo(JudoVersion.VALUE);
        assertThat(_rest.getForObject("/api/v1/services/info", String.class))
                .contains("Document Manager", "Content Repository", "Service Manager");

        final String unknown = UUID.randomUUID().toString();
        // An unknown but well-formed id is answered with a status, while a malformed id such as
        // abc gets 400.
        assertThat(status(unknown)).isEqualTo("NOT_PRESENT QUEUED QUEUED");
        assertThat(_rest.getForEntity("/api/v1/document/status?documentId=abc", String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(_rest.getForEntity("/content/" + unknown + "/PDF", String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);

        // a document whose original and PDF are kept
        final String id = UUID.randomUUID().toString();
        // Builds by hand the layout the service serves: repository/id/TYPE holds content and
        // repository/STATUS/id/TYPE/PRESENT marks the status.
        final Path repository = HOME.resolve("repository");
        for (String type : new String[] {"ORIGINAL", "PDF"}) {
            Files.createDirectories(repository.resolve(id).resolve(type));
            Files.createDirectories(repository.resolve("STATUS").resolve(id).resolve(type));
            Files.writeString(repository.resolve("STATUS").resolve(id).resolve(type).resolve("PRESENT"), "status file");
        }
        // The original is stored under the id itself, the PDF as id.pdf.
        Files.writeString(repository.resolve(id).resolve("ORIGINAL").resolve(id), "text");
        Files.writeString(repository.resolve(id).resolve("PDF").resolve(id + ".pdf"), "%PDF");
        assertThat(_rest.getForObject("/content/" + id + "/PDF", String.class)).isEqualTo("%PDF");
        // HTML gets no status marker here, yet files in its subfolders are still served.
        Files.createDirectories(repository.resolve(id).resolve("HTML").resolve("img"));
        Files.writeString(repository.resolve(id).resolve("HTML").resolve("img").resolve("a.txt"), "in a subfolder");
        assertThat(_rest.getForObject("/content/" + id + "/HTML/img/a.txt", String.class)).isEqualTo("in a subfolder");

        _rest.delete("/api/v1/documents/deletePreviewSources");
        // Document and PDF go to CLEANED_UP and the PDF folder is removed. HTML stays QUEUED
        // because it had no status marker.
        assertThat(status(id)).isEqualTo("CLEANED_UP CLEANED_UP QUEUED");
        assertThat(repository.resolve(id).resolve("PDF")).doesNotExist();
    }

    @Test
    void actuatorReportsHealthInfoAndResetsMonitoringQueues() throws Exception {
        // fieldNames gives an iterator, which toIterable turns into something contains can check.
        assertThat(health().get("components").fieldNames()).toIterable().contains("any2pdfConverter",
                "pdf2htmlConverter", "videoScriptRunnerService", "conversionTaskStreamProcessor", "filesystemDAO",
                "filesystemConversionDAO", "nativeProcessManagerImpl");
        assertThat(JSON.readTree(_rest.getForObject("/actuator/info", String.class)).get("version").asText())
                .isEqualTo(JudoVersion.VALUE);
        // A POST with no body; the answer names the monitored services whose queues were reset.
        assertThat(_rest.postForObject("/actuator/monitoringQueueReset", null, String.class))
                .contains("any2pdfConverter", "pdf2htmlConverter", "videoScriptRunnerService");
    }

    @Test
    void watchdogEndsProcessPastItsTime() throws Exception {
        // The sleep outlasts the 30-second wait below, so only the watchdog can end it in time.
        // The fraction, for example 61.427, makes this command line unlikely to match another
        // running sleep.
        final String seconds = "61." + System.nanoTime() % 1000;
        final Process sleep = new ProcessBuilder("sleep", seconds).start();
        // The watchdog gets only the command line and the limit 500, not the Process, so it has to
        // find the sleep by that command line.
        _watchdog.addProcessToWatch(new CommandLine("sleep").addArgument(seconds), 500);

        // True only if the sleep ended within 30 seconds, well before its 61 seconds.
        assertThat(sleep.waitFor(30, TimeUnit.SECONDS)).isTrue();
        // a process that is gone can't be killed
        assertThat(_processManager.killProcess(new NativeProcessId(sleep.pid()), ImmutableSet.of())).isFalse();
    }

    private void sendTask(final String key, final String id, final Path file, final String mimeType)
            throws Exception {
        // Map.of rejects null values, so id, file and mimeType must not be null, though key may
        // be. get() blocks until the send is acknowledged, which keeps the order of sends.
        _kafka.send(TASKS, key, JSON.writeValueAsString(Map.of("id", id, "remoteUrl",
                file.toUri().toString(), "mimeType", mimeType))).get();
    }

    /**
     * Statuses sent for the id, read until the given last one and then one more second.
     */
    private List<String> awaitStatuses(final String id, final String last) throws IOException {
        // Waits up to 120 seconds. For example, if PRESENT arrives 30 seconds in, the loop stops
        // about 31 seconds in. If the status never comes, whatever was collected is returned and
        // the caller's assertion fails.
        long until = System.currentTimeMillis() + 120_000;
        boolean seen = false;
        while (System.currentTimeMillis() < until) {
            // Each poll may return statuses of any id; all of them are stored for later calls.
            for (ConsumerRecord<String, String> record : _statusConsumer.poll(Duration.ofMillis(200))) {
                final JsonNode status = JSON.readTree(record.value());
                _statuses.computeIfAbsent(status.get("id").asText(), k -> new ArrayList<>())
                        .add(status.get("status").asText());
            }
            // seen keeps the deadline from moving again on later passes.
            if (!seen && _statuses.getOrDefault(id, List.of()).contains(last)) {
                seen = true;
                // One more second catches statuses sent after the expected last one, such as a
                // duplicate.
                until = System.currentTimeMillis() + 1000;
            }
        }
        return _statuses.getOrDefault(id, List.of());
    }

    private String status(final String id) throws IOException {
        final JsonNode status = JSON.readTree(
                _rest.getForObject("/api/v1/document/status?documentId=" + id, String.class));
        // Gives the three fields as one string, for example NOT_PRESENT QUEUED QUEUED.
        return status.get("documentStatus").asText() + " " + status.get("pdfStatus").asText() + " "
                + status.get("htmlStatus").asText();
    }

    private static List<String> openFiles() {
        final List<String> files = new ArrayList<>();
        // Each entry under /proc/self/fd is a link to a file this JVM holds open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor closed between listing and reading throws and is skipped.
                files.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException e) {
                // closed while listed
            }
        }
        return files;
    }

    private JsonNode health() throws IOException {
        return JSON.readTree(_rest.getForObject("/actuator/health", String.class));
    }

    private static Path video(final String name) throws Exception {
        final Path video = HOME.resolve(name);
        // lavfi testsrc makes a 1-second, 160x120 test pattern at 10 frames per second, ten frames
        // in all. -y overwrites an existing file, and the output format follows the file
        // extension.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                video.toString());
        return video;
    }

    private static void run(final String... command) throws Exception {
        // Both output streams go to tool.log, which each run overwrites.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(HOME.toFile(), "tool.log")).start();
        // On timeout the && stops before exitValue, which would throw for a process still running.
        assertThat(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0).isTrue();
    }

    private static Path createHome() {
        try {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            return Files.createTempDirectory("documents-service-test");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

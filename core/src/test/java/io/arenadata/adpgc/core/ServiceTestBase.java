package io.arenadata.adpgc.core;

import io.arenadata.adpgc.adbm.stub.AdbmStubApplication;
import io.arenadata.adpgc.core.api.model.Cluster;
import io.arenadata.adpgc.core.api.model.ClusterType;
import io.arenadata.adpgc.core.api.model.PostClusterRequest;
import io.arenadata.adpgc.core.model.enums.UserRole;
import io.arenadata.adpgc.stubs.agent.AgentStub;

import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.jooq.DSLContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.quartz.QuartzAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static io.arenadata.adpgc.core.model.tables.User.USER;

/**
 * The service as it starts, against the PostgreSQL database of application.yml, the agent stand-in and
 * the backup-manager stand-in, both started here on free ports. Discovery lists the agent stand-in for
 * two clusters, AGENT_CLUSTER and OTHER_AGENT_CLUSTER. Each test gets its own user; the clusters it
 * registers are deleted after it. Test classes extending this share one Spring context.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServiceTestBase {
    protected static final String API = "/adpgc/api/v1/clusters";
    protected static final String PASSWORD = "secret-password";
    protected static final UUID AGENT_CLUSTER = UUID.randomUUID();
    protected static final UUID OTHER_AGENT_CLUSTER = UUID.randomUUID();
    /**
     * Static fields initialise in declaration order, so AGENT_CLUSTER is already set when
     * startAgent reads it, and the agent is up before ADBM below starts.
     */
    private static final int AGENT_PORT = startAgent();
    protected static final ConfigurableApplicationContext ADBM = new SpringApplicationBuilder(AdbmStubApplication.class).run(
            "--spring.config.name=adbm-stub-test", "--server.port=0", "--spring.main.banner-mode=off",
            "--adbm-stub.action-duration=500ms", "--adbm-stub.databases=postgres",
            "--spring.autoconfigure.exclude=" + String.join(",", DataSourceAutoConfiguration.class.getName(),
                    QuartzAutoConfiguration.class.getName(), SecurityAutoConfiguration.class.getName(),
                    UserDetailsServiceAutoConfiguration.class.getName()));

    @DynamicPropertySource
    static void outsideServers(DynamicPropertyRegistry registry) {
        registry.add("spring.cloud.discovery.client.simple.instances.adbm[0].uri",
                () -> "http://127.0.0.1:" + ADBM.getEnvironment().getProperty("local.server.port"));
        List<UUID> clusters = List.of(AGENT_CLUSTER, OTHER_AGENT_CLUSTER);
        for (int i = 0; i < clusters.size(); i++) {
            String entry = "spring.cloud.discovery.client.simple.instances.adpgc-agent[%d].".formatted(i);
            registry.add(entry + "uri", () -> "http://127.0.0.1:" + AGENT_PORT);
            registry.add(entry + "metadata.clusterId", clusters.get(i)::toString);
            registry.add(entry + "metadata.nodeName", () -> "node1");
            registry.add(entry + "metadata.isLeader", () -> "true");
            registry.add(entry + "metadata.grpcPort", () -> AGENT_PORT);
        }
    }

    @Autowired
    protected TestRestTemplate anonymous;
    @Autowired
    protected DSLContext dsl;
    @Autowired
    private PasswordEncoder passwordEncoder;
    @Autowired
    private Environment environment;

    /**
     * Random per instance; JUnit creates one instance per test method by default, so each test
     * logs in as its own user.
     */
    protected final String username = "user-" + UUID.randomUUID();
    private final List<UUID> clusters = new ArrayList<>();

    @BeforeEach
    void addUser() {
        // The password is hashed with the same encoder the login provider checks against, and the
        // role is administrator.
        dsl.insertInto(USER)
                .set(USER.ID, UUID.randomUUID())
                .set(USER.USERNAME, username)
                .set(USER.PASSWORD, passwordEncoder.encode(PASSWORD))
                .set(USER.ROLE, UserRole.ADMINISTRATOR)
                .execute();
    }

    @AfterEach
    void cleanUp() {
        // through the service, so its session jobs and snapshots go too; a cluster already deleted answers 404
        clusters.forEach(clusterId -> rest().delete(API + "/" + clusterId));
        // This runs after the deletes, which still need this user in order to log in.
        dsl.deleteFrom(USER).where(USER.USERNAME.eq(username)).execute();
    }

    protected TestRestTemplate rest() {
        // Basic auth as this test's user; anonymous itself sends no credentials.
        return anonymous.withBasicAuth(username, PASSWORD);
    }

    protected Cluster register(UUID clusterId, ClusterType type) {
        // The id is recorded before the request, so cleanup tries the delete even when
        // registration fails.
        clusters.add(clusterId);
        var request = new PostClusterRequest(clusterId, "cluster-" + clusterId, type, "15.4", "1.0.0")
                .patroniMinorVersion(type == ClusterType.PG ? null : "3.3.0");
        return rest().postForEntity(API, request, Cluster.class).getBody();
    }

    /** A connection of its own to the database the agent stand-in watches. */
    protected Connection connect(String applicationName) throws SQLException {
        Properties properties = new Properties();
        properties.setProperty("user", environment.getProperty("spring.datasource.username"));
        properties.setProperty("password", environment.getProperty("spring.datasource.password"));
        // ApplicationName labels the session on the PostgreSQL server, so it can be told apart
        // from other sessions.
        properties.setProperty("ApplicationName", applicationName);
        return DriverManager.getConnection(environment.getProperty("spring.datasource.url"), properties);
    }

    private static int startAgent() {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // These are set before the thread starts, so AgentStub.main sees them when it reads its
        // settings.
        System.setProperty("agent.grpc-port", String.valueOf(port));
        System.setProperty("agent.cluster-id", AGENT_CLUSTER.toString());
        System.setProperty("agent.db.url", "jdbc:postgresql://127.0.0.1:5432/adpgc");
        System.setProperty("agent.db.user", "adpgc");
        System.setProperty("agent.db.password", "adpgc");
        Thread agent = new Thread(() -> {
            try {
                AgentStub.main(new String[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "agent-stand-in");
        // A daemon thread does not keep the JVM alive once the tests end.
        agent.setDaemon(true);
        agent.start();
        return port;
    }
}

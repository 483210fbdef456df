package io.arenadata.adpgc.core.rest;

import io.arenadata.adpgc.core.api.model.Cluster;
import io.arenadata.adpgc.core.api.model.ClusterType;
import io.arenadata.adpgc.core.api.model.PostClusterRequest;
import io.arenadata.adpgc.core.model.enums.UserRole;

import java.util.Arrays;
import java.util.UUID;

import org.jooq.DSLContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.security.crypto.password.PasswordEncoder;

import static io.arenadata.adpgc.core.model.tables.Cluster.CLUSTER;
import static io.arenadata.adpgc.core.model.tables.User.USER;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * Runs against the PostgreSQL database of application.yml (127.0.0.1:5432/adpgc).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ClustersControllerTest {
    private static final String CLUSTERS = "/adpgc/api/v1/clusters";
    private static final String PASSWORD = "secret-password";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private DSLContext dsl;
    @Autowired
    private PasswordEncoder passwordEncoder;

    private final String username = "user-" + UUID.randomUUID();
    private final UUID clusterId = UUID.randomUUID();

    @BeforeEach
    void addUser() {
        dsl.insertInto(USER)
                .set(USER.ID, UUID.randomUUID())
                .set(USER.USERNAME, username)
                .set(USER.PASSWORD, passwordEncoder.encode(PASSWORD))
                .set(USER.ROLE, UserRole.ADMINISTRATOR)
                .execute();
    }

    @AfterEach
    void cleanUp() {
        dsl.deleteFrom(CLUSTER).where(CLUSTER.ID.eq(clusterId)).execute();
        dsl.deleteFrom(USER).where(USER.USERNAME.eq(username)).execute();
    }

    @Test
    void registeredClusterIsListed() {
        // The backup manager of application.yml is not running: registration goes on without it.
        var request = new PostClusterRequest(clusterId, "cluster-1", ClusterType.PG, "16.4", "1.0.0");
        var created = rest.withBasicAuth(username, PASSWORD).postForEntity(CLUSTERS, request, Cluster.class);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        assertThat(created.getBody().getName()).isEqualTo("cluster-1");

        var listed = rest.withBasicAuth(username, PASSWORD).getForEntity(CLUSTERS, Cluster[].class);
        assertThat(listed.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(Arrays.stream(listed.getBody()).map(Cluster::getId)).contains(clusterId);
    }

    @Test
    void requestWithoutValidCredentialsIsUnauthorized() {
        assertThat(rest.getForEntity(CLUSTERS, String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(rest.withBasicAuth(username, "wrong").getForEntity(CLUSTERS, String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
    }
}

/*
 * Tests the cluster registry endpoints: listing, reading, details, deletion, the EE-type version
 * rule, 404 for unknown ids and 401 without valid credentials. Each test uses a fresh random id
 * with the inherited register helper and HTTP clients. Where a rejected request must leave nothing
 * behind, the cluster table is checked directly.
 */
package io.arenadata.adpgc.core.rest;

import io.arenadata.adpgc.core.ServiceTestBase;
import io.arenadata.adpgc.core.api.model.Cluster;
import io.arenadata.adpgc.core.api.model.ClusterDetails;
import io.arenadata.adpgc.core.api.model.ClusterType;
import io.arenadata.adpgc.core.api.model.PostClusterRequest;

import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

import static io.arenadata.adpgc.core.model.tables.Cluster.CLUSTER;
import static org.assertj.core.api.Assertions.assertThat;

class ClustersControllerTest extends ServiceTestBase {

    @Test
    void registeredClusterIsListed() {
        UUID clusterId = UUID.randomUUID();
        assertThat(register(clusterId, ClusterType.PG).getName()).isEqualTo("cluster-" + clusterId);

        var listed = rest().getForEntity(API, Cluster[].class);
        assertThat(listed.getStatusCode()).isEqualTo(HttpStatus.OK);
        // contains rather than containsExactly, since clusters registered by other tests may be
        // listed too.
        assertThat(Arrays.stream(listed.getBody()).map(Cluster::getId)).contains(clusterId);
    }

    @Test
    void registeredClusterIsShownInDetailAndDeleted() {
        UUID clusterId = UUID.randomUUID();
        register(clusterId, ClusterType.EE);

        assertThat(rest().getForObject(API + "/" + clusterId, Cluster.class).getType()).isEqualTo(ClusterType.EE);
        ClusterDetails details = rest().getForObject(API + "/" + clusterId + "/details", ClusterDetails.class);
        assertThat(details.getPatroniMinorVersion()).isEqualTo("3.3.0");
        assertThat(details.getAvailableActions()).contains("SWITCHOVER");

        // A null entity sends no body; the 404 that follows shows the row is really gone.
        var deleted = rest().exchange(API + "/" + clusterId, HttpMethod.DELETE, null, Void.class);
        assertThat(deleted.getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
        assertThat(rest().getForEntity(API + "/" + clusterId, String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void eeTypesRequirePatroniMinorVersion() {
        for (ClusterType type : new ClusterType[]{ClusterType.EE, ClusterType.EE_1C}) {
            UUID clusterId = UUID.randomUUID();
            // Both EE types get the same request, and each must be refused with 422 and leave no
            // cluster row.
            var request = new PostClusterRequest(clusterId, "cluster-1", type, "15.4", "1.0.0");
            assertThat(rest().postForEntity(API, request, String.class).getStatusCode())
                    .isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY);
            assertThat(dsl.fetchExists(CLUSTER, CLUSTER.ID.eq(clusterId))).isFalse();
        }
    }

    @Test
    void unknownClusterIsNotFound() {
        String unknown = API + "/" + UUID.randomUUID();
        // The empty path covers the cluster itself, and the sessions paths must also report an
        // unknown cluster as 404.
        for (String path : new String[]{"", "/details", "/sessions", "/sessions/settings"}) {
            assertThat(rest().getForEntity(unknown + path, String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        }
        assertThat(rest().exchange(unknown, HttpMethod.DELETE, null, String.class).getStatusCode())
                .isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void requestWithoutValidCredentialsIsUnauthorized() {
        // Both a missing login and a wrong password give 401.
        assertThat(anonymous.getForEntity(API, String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(anonymous.withBasicAuth(username, "wrong").getForEntity(API, String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
    }
}

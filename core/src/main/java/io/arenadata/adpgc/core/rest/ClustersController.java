/*
 * Serves the cluster REST endpoints by delegating each one to ClustersService and choosing the
 * HTTP status: 200 for reads, 201 with the created cluster for registration, and 204 with no body
 * for deletion. Exceptions from the service are not caught here, so their mapping to responses
 * happens outside this class.
 */
package io.arenadata.adpgc.core.rest;

import io.arenadata.adpgc.core.api.ClustersApi;
import io.arenadata.adpgc.core.api.model.Cluster;
import io.arenadata.adpgc.core.api.model.ClusterDetails;
import io.arenadata.adpgc.core.api.model.PostClusterRequest;
import io.arenadata.adpgc.core.service.ClustersService;
import io.arenadata.adpgc.core.utils.RestUtil;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@Controller
@RequiredArgsConstructor
public class ClustersController implements ClustersApi {
    private final ClustersService clustersService;

    @Override
    public ResponseEntity<List<Cluster>> getClusters() {
        return new ResponseEntity<>(clustersService.getClusters(), HttpStatus.OK);
    }

    @Override
    public ResponseEntity<Cluster> postCluster(PostClusterRequest postClusterRequest) {
        // The acting user name comes from the security context of this request; it is null when
        // there is no authentication.
        Cluster result = clustersService.createCluster(postClusterRequest, RestUtil.getAuthenticationName());
        return new ResponseEntity<>(result, HttpStatus.CREATED);
    }

    @Override
    public ResponseEntity<Cluster> getCluster(UUID clusterId) {
        return new ResponseEntity<>(clustersService.getCluster(clusterId), HttpStatus.OK);
    }

    @Override
    public ResponseEntity<ClusterDetails> getClusterDetails(UUID clusterId) {
        return new ResponseEntity<>(clustersService.getClusterDetails(clusterId), HttpStatus.OK);
    }

    @Override
    public ResponseEntity<Void> deleteCluster(UUID clusterId) {
        clustersService.deleteCluster(clusterId);
        // This is reached only when the service call returns without throwing.
        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }
}

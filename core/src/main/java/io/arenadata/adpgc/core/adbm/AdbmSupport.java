package io.arenadata.adpgc.core.adbm;

import io.arenadata.adpgc.adbm.api.ClusterApi;
import io.arenadata.adpgc.adbm.model.ClusterAction;
import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.api.model.ClusterDetails;
import io.arenadata.adpgc.core.mappers.ClusterMapper;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;
import io.arenadata.adpgc.core.service.ClustersService;
import io.arenadata.adpgc.core.utils.RestUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

import static io.arenadata.adpgc.core.adbm.AdbmApiFactory.ADBM_NOT_AVAILABLE_ERROR;

/**
 * Keeps the clusters known to the backup manager (ADBM) in step with the registered ones, when
 * adpgc.core.adbm.enabled is set.
 */
@Slf4j
@Service
public class AdbmSupport {
    private final AdbmApiFactory api;
    private final AdbmConfigProperties properties;
    private final ClustersService clustersService;
    private final AdbmMapper adbmMapper = AdbmMapper.INSTANCE;
    private final ClusterMapper clusterMapper = ClusterMapper.INSTANCE;

    public AdbmSupport(AdbmApiFactory api, AdbmConfigProperties properties, @Lazy ClustersService clustersService) {
        this.api = api;
        this.properties = properties;
        this.clustersService = clustersService;
    }

    /**
     * Adds the ADBM view of the cluster. Without it (ADBM off, cluster not in ADBM, ADBM not
     * answering) a compatible cluster offers no backup actions.
     */
    public void enrichClusterDetails(ClusterRecord cluster, ClusterDetails details, boolean isCompatible,
                                     Map<ActionKind.Type, List<ActionKind>> availableActions) {
        Optional<ClusterAction> adbmCluster = getAdbmCluster(cluster);
        adbmCluster.ifPresent(it -> details.setAdbmClusterData(adbmMapper.toAdbmClusterData(it)));
        if (isCompatible && adbmCluster.isEmpty() && availableActions.remove(ActionKind.Type.ADBM) != null) {
            details.setAvailableActions(clusterMapper.map(availableActions));
        }
    }

    /**
     * Registers a cluster that takes part in backups and has no ADBM id yet, and stores the id.
     * When ADBM cannot be reached the cluster stays without id; registering it again retries.
     */
    public void syncCluster(ClusterRecord cluster) {
        if (!properties.isEnabled() || !Boolean.TRUE.equals(cluster.getAdbmEnabled()) || cluster.getAdbmId() != null) {
            return;
        }
        try {
            api.getClusterApi()
                    .map(clusterApi -> clusterApi.createCluster(RestUtil.getAuthenticationName(), adbmMapper.toCreateClusterRequest(cluster)))
                    .ifPresent(adbmCluster -> {
                        clustersService.setClusterAdbmId(cluster.getId(), adbmCluster.getId());
                        cluster.setAdbmId(adbmCluster.getId());
                    });
        } catch (ResourceAccessException e) {
            log.error(ADBM_NOT_AVAILABLE_ERROR, e);
        }
    }

    /**
     * Removes the cluster from ADBM before it is deleted here; fails when ADBM cannot be reached,
     * so the cluster is not left registered there.
     */
    public void deleteCluster(ClusterRecord cluster) {
        if (!properties.isEnabled() || cluster.getAdbmId() == null) {
            return;
        }
        ClusterApi clusterApi = api.getClusterApi().orElseThrow(() -> new IllegalArgumentException(ADBM_NOT_AVAILABLE_ERROR));
        try {
            clusterApi.deleteCluster(cluster.getAdbmId(), RestUtil.getAuthenticationName());
        } catch (ResourceAccessException e) {
            log.error(ADBM_NOT_AVAILABLE_ERROR, e);
            throw new IllegalArgumentException(ADBM_NOT_AVAILABLE_ERROR, e);
        } catch (HttpClientErrorException.NotFound e) {
            log.warn("Cluster [{}] is already absent from ADBM", cluster.getId());
        }
        clustersService.removeAdbmId(cluster.getId());
    }

    private Optional<ClusterAction> getAdbmCluster(ClusterRecord cluster) {
        if (!properties.isEnabled() || cluster.getAdbmId() == null) {
            return Optional.empty();
        }
        try {
            return api.getClusterApi().map(clusterApi -> clusterApi.getCluster(cluster.getAdbmId(), RestUtil.getAuthenticationName()));
        } catch (RestClientException e) {
            log.error("Failed to get cluster [{}] from ADBM", cluster.getId(), e);
            return Optional.empty();
        }
    }
}

/*
 * Exposes REST endpoints for a cluster's backup configurations. Each call goes to the ADBM
 * backup-config client from AdbmApiFactory and carries the current authentication name. Read and
 * delete calls go straight to the client. Create and update are wrapped in
 * AdbmActionTemplate.start under ActionKind.APPLY_BACKUP_CONFIG and answer 201 with the resulting
 * ClusterAction. Every call that takes a config id first runs getAndValidateConfig, so a config is
 * read, deleted or changed only after it is confirmed to belong to the requested cluster.
 */
package io.arenadata.adpgc.core.adbm.rest;

import io.arenadata.adpgc.adbm.model.BackupConfig;
import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.adbm.AdbmActionTemplate;
import io.arenadata.adpgc.core.adbm.AdbmApiFactory;
import io.arenadata.adpgc.core.adbm.AdbmMapper;
import io.arenadata.adpgc.core.adbm.api.BackupConfigApi;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigDetails;
import io.arenadata.adpgc.core.adbm.api.model.ClusterAction;
import io.arenadata.adpgc.core.adbm.api.model.CreateBackupConfigRequest;
import io.arenadata.adpgc.core.exception.ResourceNotFoundException;
import io.arenadata.adpgc.core.service.ClustersService;
import io.arenadata.adpgc.core.utils.RestUtil;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@RequiredArgsConstructor
@Controller
@ConditionalOnProperty("adpgc.core.adbm.enabled")
public class BackupConfigController implements BackupConfigApi {

    private final ClustersService clustersService;
    private final AdbmApiFactory api;
    private final AdbmActionTemplate adbmActionTemplate;
    /**
     * The mapper is the static AdbmMapper.INSTANCE rather than a constructor dependency, so it
     * cannot be replaced through injection.
     */
    private final AdbmMapper mapper = AdbmMapper.INSTANCE;

    @Override
    public ResponseEntity<BackupConfigDetails> getBackupConfig(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            Integer backupConfigId) {

        // Fetching and the ownership check happen in one call; an id that belongs to another
        // cluster ends here with ResourceNotFoundException.
        BackupConfig backupConfig = getAndValidateConfig(clusterId, backupConfigId);

        BackupConfigDetails result = mapper.map(backupConfig);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<Void> deleteBackupConfig(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            Integer backupConfigId) {

        // The returned config is discarded; the call is made so that deleting another cluster's
        // config fails as not found before the delete request is sent.
        getAndValidateConfig(clusterId, backupConfigId);

        ResponseEntity<Object> response = api.getBackupConfigApi()
                .deleteBackupConfigByIdWithHttpInfo(backupConfigId, RestUtil.getAuthenticationName());

        // ADBM's 200 is reported as 204 because this endpoint returns no body; any other status,
        // for example 202, is passed through unchanged.
        var status = response.getStatusCode() == HttpStatus.OK ? HttpStatus.NO_CONTENT : response.getStatusCode();
        return new ResponseEntity<>(status);
    }

    @Override
    public ResponseEntity<ClusterAction> updateBackupConfig(
            @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            Integer backupConfigId,
            CreateBackupConfigRequest updateBackupConfigRequest) {

        getAndValidateConfig(clusterId, backupConfigId);

        var request = mapper.map(updateBackupConfigRequest);
        // The archive command is overwritten with the literal "$archiveCommand" regardless of what
        // the mapped request held.
        request.getStorageOps().setArchiveCommand("$archiveCommand");

        // The callback ignores the ADBM cluster id the template passes in and patches by
        // backupConfigId. The template receives the original API request, while the mapped request
        // is what goes to ADBM.
        ClusterAction result = adbmActionTemplate.start(
                ActionKind.APPLY_BACKUP_CONFIG,
                clusterId,
                updateBackupConfigRequest,
                clusterAdbmId -> api.getBackupConfigApi().patchBackupConfigAdpg(
                        backupConfigId,
                        RestUtil.getAuthenticationName(),
                        request
                )
        );
        return new ResponseEntity<>(result, HttpStatus.CREATED);
    }

    @Override
    public ResponseEntity<List<io.arenadata.adpgc.core.adbm.api.model.BackupConfig>> getBackupConfigs(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId) {
        // There is no per-config check here; the listing is scoped by passing the cluster's ADBM
        // id to the client.
        Integer clusterAdbmId = clustersService.getClusterAdbmId(clusterId);
        List<io.arenadata.adpgc.core.adbm.api.model.BackupConfig> result = mapper.mapBackupConfig(api.getBackupConfigApi()
                .getBackupConfigsByClusterName(clusterAdbmId, RestUtil.getAuthenticationName()));
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<ClusterAction> postBackupConfig(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            CreateBackupConfigRequest createBackupConfigRequest) {

        // Unlike update, creation has no existing config to validate; the callback targets the
        // cluster by the ADBM cluster id it receives.
        var request = mapper.map(createBackupConfigRequest);
        request.getStorageOps().setArchiveCommand("$archiveCommand");

        ClusterAction result = adbmActionTemplate.start(
                ActionKind.APPLY_BACKUP_CONFIG,
                clusterId,
                createBackupConfigRequest,
                clusterAdbmId -> api.getBackupConfigApi().createBackupConfigAdpg(
                        clusterAdbmId,
                        RestUtil.getAuthenticationName(),
                        request
                )
        );
        return new ResponseEntity<>(result, HttpStatus.CREATED);
    }

    /**
     * Loads the cluster record, then the config by id. A config with no action data counts as
     * missing, and so does one whose action data names a different ADBM cluster id. Example:
     * cluster adbmId 7 and a config whose actionData.clusterId is 9 yield
     * ResourceNotFoundException naming the config id and the cluster UUID.
     */
    private BackupConfig getAndValidateConfig(UUID clusterId, Integer backupConfigId) {
        var cluster = clustersService.getClusterRecord(clusterId);
        BackupConfig backupConfig = api.getBackupConfigApi()
                .getBackupConfigById(backupConfigId, RestUtil.getAuthenticationName());

        if (backupConfig.getActionData() == null || !cluster.getAdbmId().equals(backupConfig.getActionData().getClusterId())) {
            throw new ResourceNotFoundException("Backup config [%d] was not found in the cluster [%s]"
                    .formatted(backupConfigId, clusterId));
        }
        return backupConfig;
    }

}

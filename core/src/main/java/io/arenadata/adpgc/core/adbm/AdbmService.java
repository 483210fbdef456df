/*
 * Reads action state and backup configuration from the backup manager through clients obtained
 * from AdbmApiFactory. getAction turns REST client failures into an empty result.
 * getBackupTemplate lets such failures propagate and rejects only clusters without a
 * backup-manager id. The template it builds always asks for a full backup.
 */
package io.arenadata.adpgc.core.adbm;

import io.arenadata.adpgc.adbm.model.ActionDetails;
import io.arenadata.adpgc.adbm.model.ClusterBackupConfig;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigReference;
import io.arenadata.adpgc.core.adbm.api.model.BackupTemplate;
import io.arenadata.adpgc.core.adbm.api.model.BackupType;
import io.arenadata.adpgc.core.exception.ResourceNotFoundException;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;

@Slf4j
@Service
@RequiredArgsConstructor
public class AdbmService {

    private final AdbmApiFactory api;

    /**
     * Empty when the backup manager cannot be found or does not answer, so callers poll again
     * later.
     */
    public Optional<ActionDetails> getAction(UUID adbmActionId, String username) {
        try {
            // An empty client Optional stays empty without any request; the catch guards the
            // remote call made inside map.
            return api.getActionsApi().map(actionsApi -> actionsApi.getAction(adbmActionId, username));
        } catch (RestClientException e) {
            log.warn("Failed to get ADBM action [{}]", adbmActionId, e);
            return Optional.empty();
        }
    }

    /**
     * A full backup with the cluster's current backup config; no config when none is current.
     */
    public BackupTemplate getBackupTemplate(ClusterRecord cluster, String username) {
        // Without an ADBM id there is nothing to look configs up by, so this ends in a not-found
        // error instead of a template.
        if (cluster.getAdbmId() == null) {
            throw new ResourceNotFoundException("ADBM is not enabled for cluster [%s]".formatted(cluster.getId()));
        }
        // The first config flagged current is used, and a null flag counts as not current; when
        // none is current, the reference stays null.
        BackupConfigReference backupConfig = api.getBackupConfigApi()
                .getBackupConfigsByClusterName(cluster.getAdbmId(), username).stream()
                .filter(config -> Boolean.TRUE.equals(config.getIsCurrent()))
                .findFirst()
                .map(config -> toReference(config, cluster.getId()))
                .orElse(null);
        BackupTemplate template = new BackupTemplate();
        template.setBackupType(BackupType.FULL);
        template.setBackupConfig(backupConfig);
        return template;
    }

    /**
     * The reference carries the local cluster id, not the ADBM id that was used for the lookup.
     */
    private static BackupConfigReference toReference(ClusterBackupConfig config, UUID clusterId) {
        BackupConfigReference reference = new BackupConfigReference();
        reference.setId(config.getBackupConfigId());
        reference.setVersion(config.getVersion());
        reference.setClusterId(clusterId);
        return reference;
    }
}

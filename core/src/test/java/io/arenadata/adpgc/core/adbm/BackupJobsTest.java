/*
 * Drives the backup endpoints of freshly registered clusters over HTTP and checks both the replies
 * and the rows in the cluster and action tables. Most tests register a random cluster, post one
 * backup config, and then start actions through run. run expects 201 Created with a ClusterAction
 * body and polls the action table until that action is DONE. Reads go through get, which demands
 * 200 OK, while call returns the raw response so refusals such as 404 or 422 can be asserted.
 * Because run waits for each action to end, no two actions started by a test overlap on one
 * cluster.
 */
package io.arenadata.adpgc.core.adbm;

import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.ServiceTestBase;
import io.arenadata.adpgc.core.adbm.api.model.Backup;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfig;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigDetails;
import io.arenadata.adpgc.core.adbm.api.model.BackupDetails;
import io.arenadata.adpgc.core.adbm.api.model.BackupStatus;
import io.arenadata.adpgc.core.adbm.api.model.BackupTemplate;
import io.arenadata.adpgc.core.adbm.api.model.BackupType;
import io.arenadata.adpgc.core.adbm.api.model.ClusterAction;
import io.arenadata.adpgc.core.adbm.api.model.PointInTimeRestoreInfo;
import io.arenadata.adpgc.core.adbm.api.model.PointInTimeRestoreRange;
import io.arenadata.adpgc.core.adbm.api.model.Restore;
import io.arenadata.adpgc.core.adbm.api.model.RestoreDetails;
import io.arenadata.adpgc.core.adbm.api.model.RestorePoint;
import io.arenadata.adpgc.core.adbm.api.model.RestorePointTemplate;
import io.arenadata.adpgc.core.adbm.api.model.RestoreStatus;
import io.arenadata.adpgc.core.adbm.api.model.RestoreTargetType;
import io.arenadata.adpgc.core.api.model.ClusterDetails;
import io.arenadata.adpgc.core.api.model.ClusterType;
import io.arenadata.adpgc.core.model.enums.ActionStatus;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;
import io.arenadata.adpgc.core.service.ActionService;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import static io.arenadata.adpgc.core.model.tables.Action.ACTION;
import static io.arenadata.adpgc.core.model.tables.Cluster.CLUSTER;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.awaitility.Awaitility.await;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

/**
 * The backup jobs through the service, against the PostgreSQL database of application.yml and the
 * backup-manager stand-in.
 */
class BackupJobsTest extends ServiceTestBase {
    /**
     * Used only by the locking test, to insert a running action directly instead of through the
     * REST API.
     */
    @Autowired
    private ActionService actionService;

    @Test
    void registeredClusterGetsItsBackupManagerId() {
        UUID clusterId = registerCluster();

        // The id is read straight from the cluster table, so the details endpoint is checked
        // against what was stored rather than against itself.
        Integer adbmId = dsl.fetchValue(CLUSTER.ADBM_ID, CLUSTER.ID.eq(clusterId));
        ClusterDetails details = get(clusterId, "/details", ClusterDetails.class);
        assertThat(adbmId).isNotNull();
        assertThat(details.getAdbmClusterData().getId()).isEqualTo(adbmId);
        // Same name pattern that ClustersControllerTest expects for a fresh registration.
        assertThat(details.getAdbmClusterData().getName()).isEqualTo("cluster-" + clusterId);
    }

    @Test
    void backupConfigIsCreatedListedReadUpdatedAndDeleted() {
        UUID clusterId = clusterWithConfig();
        // clusterWithConfig posted exactly one config, so index 0 is that config.
        Integer configId = get(clusterId, "/backup-configs", BackupConfig[].class)[0].getBackupConfigId();

        // An update keeps the config id and adds a version, so the list below must hold version 1,
        // no longer current, followed by version 2, now current.
        run(PUT, clusterId, "/backup-configs/" + configId, config(4));

        assertThat(get(clusterId, "/backup-configs", BackupConfig[].class))
                .extracting(BackupConfig::getBackupConfigId, BackupConfig::getVersion, BackupConfig::getIsCurrent)
                .containsExactly(tuple(configId, 1, false), tuple(configId, 2, true));
        BackupConfigDetails details = get(clusterId, "/backup-configs/" + configId, BackupConfigDetails.class);
        // fullNum 4 comes from the PUT, while version 1 had 2, so details show the current
        // version.
        assertThat(details.getGeneralOps().getFullNum()).isEqualTo(4);
        assertThat(details.getArchiveOps().getStanzaName()).isEqualTo("main");
        // Config deletion answers 204 directly instead of 201 with an action, which is why call is
        // used here instead of run.
        assertThat(call(DELETE, clusterId, "/backup-configs/" + configId, null, String.class).getStatusCode())
                .isEqualTo(HttpStatus.NO_CONTENT);
        // The list is empty although two versions existed, so deletion removes every version of
        // the config.
        assertThat(get(clusterId, "/backup-configs", BackupConfig[].class)).isEmpty();
    }

    @Test
    void backupsAreMadeListedReadAndDeleted() {
        UUID clusterId = clusterWithConfig();
        // The template is read before any backup exists and already carries the cluster's current
        // config.
        BackupTemplate template = get(clusterId, "/backups/template", BackupTemplate.class);
        assertThat(template.getBackupType()).isEqualTo(BackupType.FULL);
        assertThat(template.getBackupConfig().getClusterId()).isEqualTo(clusterId);

        run(POST, clusterId, "/backups", Map.of("type", "FULL"));
        // The prefix given here is what the name filter below matches on.
        run(POST, clusterId, "/backups", Map.of("type", "INCR", "customBackupNamePrefix", "nightly_"));

        // run waits for the FULL backup before starting the INCR one, so the INCR backup finishes
        // last and descending finish time puts it at index 0 and FULL at index 1.
        Backup[] backups = get(clusterId, "/backups?sortColumn=finishTime&sortDirection=DESC", Backup[].class);
        assertThat(backups).extracting(Backup::getType, Backup::getStatus)
                .containsExactly(tuple(BackupType.INCR, BackupStatus.DONE), tuple(BackupType.FULL, BackupStatus.DONE));
        assertThat(get(clusterId, "/backups?backupType=FULL", Backup[].class)).extracting(Backup::getId)
                .containsExactly(backups[1].getId());
        // The filter value is only the prefix, so names match on a part, and the status filter
        // narrows the result together with it.
        assertThat(get(clusterId, "/backups?backupName=nightly_&backupStatus=DONE", Backup[].class)).extracting(Backup::getId)
                .containsExactly(backups[0].getId());
        // Ascending order puts FULL first, so offset 1 with limit 1 skips it and yields the INCR
        // backup, backups[0].
        assertThat(get(clusterId, "/backups?sortColumn=finishTime&sortDirection=ASC&offset=1&limit=1", Backup[].class))
                .extracting(Backup::getId).containsExactly(backups[0].getId());
        OffsetDateTime start = backups[1].getStartTime();
        // Equal from and to bounds still find the FULL backup, so both bounds are inclusive.
        assertThat(get(clusterId, "/backups?startTime.from=" + start + "&startTime.to=" + start, Backup[].class))
                .extracting(Backup::getId).containsExactly(backups[1].getId());
        // 1_000_000 ns is one millisecond: moving the lower bound just past the FULL start leaves
        // only the later INCR backup.
        assertThat(get(clusterId, "/backups?startTime.from=" + start.plusNanos(1_000_000), Backup[].class))
                .extracting(Backup::getId).containsExactly(backups[0].getId());
        // A backup's details embed the config it was made with, here equal to the one the template
        // showed.
        BackupDetails details = get(clusterId, "/backups/" + backups[1].getId(), BackupDetails.class);
        assertThat(details.getBackupConfig()).isEqualTo(template.getBackupConfig());

        // Unlike config deletion, deleting a backup is an action and is awaited like creation.
        run(DELETE, clusterId, "/backups/" + backups[1].getId(), null);
        assertThat(get(clusterId, "/backups", Backup[].class)).extracting(Backup::getId).containsExactly(backups[0].getId());
    }

    @Test
    void restorePointIsMadeListedReadAndRestoredFrom() {
        UUID clusterId = clusterWithConfig();
        // Made first so that the restore point below is expected to refer to this backup.
        Backup backup = backup(clusterId);
        RestorePointTemplate template = get(clusterId, "/restore-points/template", RestorePointTemplate.class);
        assertThat(template.getBackupConfig().getClusterId()).isEqualTo(clusterId);

        run(POST, clusterId, "/restore-points", Map.of("rpName", "before_upgrade"));

        // "before" matches the point named "before_upgrade" by part of its name.
        RestorePoint[] points = get(clusterId, "/restore-points?name=before", RestorePoint[].class);
        assertThat(points).extracting(RestorePoint::getName, RestorePoint::getBackupId)
                .containsExactly(tuple("before_upgrade", backup.getId()));
        assertThat(get(clusterId, "/restore-points/" + points[0].getId(), RestorePoint.class).getDatabases())
                .containsExactly("postgres");

        // The target is a nested map, and the resulting restore takes its name from the restore
        // point.
        run(POST, clusterId, "/restores", Map.of("restoreTarget", Map.of("targetType", "RESTORE_POINT", "restorePointId", points[0].getId())));
        assertThat(get(clusterId, "/restores", Restore[].class)).extracting(Restore::getName, Restore::getTargetType)
                .containsExactly(tuple("before_upgrade", RestoreTargetType.RESTORE_POINT));
    }

    @Test
    void restoresAreStartedListedAndRead() {
        UUID clusterId = clusterWithConfig();
        Backup backup = backup(clusterId);

        // With a single backup, the point-in-time range begins at its finish time; the range's
        // upper end is used as the target time below.
        PointInTimeRestoreRange range = get(clusterId, "/restores/point-in-time/range", PointInTimeRestoreRange.class);
        assertThat(range.getTimeFrom()).isEqualTo(backup.getFinishTime());
        // The info for the upper end resolves to that single backup and its databases.
        PointInTimeRestoreInfo info = get(clusterId, "/restores/point-in-time/info?restoreTargetTime=" + range.getTimeTo(),
                PointInTimeRestoreInfo.class);
        assertThat(info.getBackup().getId()).isEqualTo(backup.getId());
        assertThat(info.getDatabases()).containsExactly("postgres");

        // Only "app" is requested, yet the details below list "app" and "postgres".
        run(POST, clusterId, "/restores", Map.of("restoreTarget", Map.of("targetType", "BACKUP_NAME", "backupId", backup.getId()),
                "restoredDatabases", List.of("app")));
        // The target time is sent as the ISO text of the OffsetDateTime.
        run(POST, clusterId, "/restores", Map.of("restoreTarget", Map.of("targetType", "TIME", "backupId", backup.getId(),
                "restoreTime", range.getTimeTo().toString())));

        // The TIME restore was started second, so descending start time puts it first.
        Restore[] restores = get(clusterId, "/restores?sortColumn=startTime&sortDirection=DESC", Restore[].class);
        assertThat(restores).extracting(Restore::getTargetType, Restore::getStatus)
                .containsExactly(tuple(RestoreTargetType.TIME, RestoreStatus.DONE), tuple(RestoreTargetType.BACKUP_NAME, RestoreStatus.DONE));
        // The type filter leaves only the BACKUP_NAME restore, which is restores[1] above.
        assertThat(get(clusterId, "/restores?targetType=BACKUP_NAME&limit=1", Restore[].class)).extracting(Restore::getId)
                .containsExactly(restores[1].getId());
        RestoreDetails details = get(clusterId, "/restores/" + restores[1].getId(), RestoreDetails.class);
        // A restore from a backup takes that backup's name.
        assertThat(details.getName()).isEqualTo(backup.getName());
        assertThat(details.getRestoredDatabases()).containsExactly("app", "postgres");
        assertThat(details.getBackupConfig().getClusterId()).isEqualTo(clusterId);
    }

    @Test
    void endedActionFreesItsCluster() {
        UUID clusterId = registerCluster();

        // run has already seen the action reach DONE, so the cluster must show no active action
        // and offer BACKUP again.
        run(POST, clusterId, "/backup-configs", config(2));

        ClusterDetails details = get(clusterId, "/details", ClusterDetails.class);
        assertThat(details.getActiveActions()).isEmpty();
        assertThat(details.getAvailableActions()).contains("BACKUP");
    }

    @Test
    void backupAndConfigOfAnotherClusterAreNotFound() {
        // The owner gets a config and a backup; the second cluster gets neither.
        UUID owner = clusterWithConfig();
        Integer configId = get(owner, "/backup-configs", BackupConfig[].class)[0].getBackupConfigId();
        UUID backupId = backup(owner).getId();
        UUID other = registerCluster();

        // Reads, the update and both deletes of another cluster's objects must all answer 404.
        assertThat(List.of(
                call(GET, other, "/backups/" + backupId, null, String.class),
                call(DELETE, other, "/backups/" + backupId, null, String.class),
                call(GET, other, "/backup-configs/" + configId, null, String.class),
                call(PUT, other, "/backup-configs/" + configId, config(3), String.class),
                call(DELETE, other, "/backup-configs/" + configId, null, String.class)))
                .extracting(ResponseEntity::getStatusCode).containsOnly(HttpStatus.NOT_FOUND);
        // The owner's backup is still DONE, so the refused DELETE changed nothing.
        assertThat(get(owner, "/backups/" + backupId, BackupDetails.class).getStatus()).isEqualTo(BackupStatus.DONE);
    }

    @Test
    void lockedClusterRefusesActionsUntilTheRunningOneTimesOut() {
        UUID clusterId = registerCluster();
        // an action the backup manager does not know, so it stays running
        ActionRecord action = actionService.startNewActionRecord(clusterId, ActionKind.BACKUP, null, username,
                it -> actionService.insertChildAction(clusterId, it, UUID.randomUUID(), ActionStatus.UNKNOWN));

        // While the inserted action is running, starting another action on the cluster is refused
        // with 422.
        assertThat(call(POST, clusterId, "/backup-configs", config(2), String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY);
        // Fully qualified because the imported ClusterAction is the adbm model type, not the core
        // one listed in the details.
        assertThat(get(clusterId, "/details", ClusterDetails.class).getActiveActions())
                .extracting(io.arenadata.adpgc.core.api.model.ClusterAction::getId).containsExactly(action.getId());

        // started an hour ago, past the 30 minutes of the system settings
        dsl.update(ACTION).set(ACTION.START_TIME, LocalDateTime.now(ZoneOffset.UTC).minusHours(1))
                .where(ACTION.ID.eq(action.getId())).execute();
        // Once the start time is moved back, the action must end as FAILED within the 15 seconds
        // that awaitEnd allows.
        assertThat(awaitEnd(action.getId())).isEqualTo(ActionStatus.FAILED);
        // The failure's result data must name the timeout as the cause.
        assertThat(dsl.fetchValue(ACTION.RESULT, ACTION.ID.eq(action.getId())).data()).contains("timeout");
        // After the failure the cluster is free, so the same request that was refused now runs to
        // DONE.
        run(POST, clusterId, "/backup-configs", config(2));
    }

    private UUID registerCluster() {
        // A random id keeps tests from colliding on clusters in the shared database, and the
        // assertion checks that the service keeps the id it was given.
        UUID clusterId = UUID.randomUUID();
        assertThat(register(clusterId, ClusterType.PG).getId()).isEqualTo(clusterId);
        return clusterId;
    }

    private UUID clusterWithConfig() {
        UUID clusterId = registerCluster();
        // Posts the single config, with fullNum 2, that later tests treat as version 1.
        run(POST, clusterId, "/backup-configs", config(2));
        return clusterId;
    }

    private Backup backup(UUID clusterId) {
        run(POST, clusterId, "/backups", Map.of("type", "FULL"));
        // Index 0 of the unsorted list is correct only while the cluster has just this one backup,
        // which holds for every caller here because each calls it once on a new cluster.
        return get(clusterId, "/backups", Backup[].class)[0];
    }

    private static Map<String, Object> config(int fullNum) {
        // Only fullNum varies, so an update is visible by its value.
        return Map.of("archiveOps", Map.of("stanzaName", "main", "archiveTimeout", 60),
                "generalOps", Map.of("storageId", 1, "storageRelativePath", "/backups", "fullNum", fullNum));
    }

    /**
     * Starts an action and waits until it is done.
     */
    private void run(HttpMethod method, UUID clusterId, String path, Object body) {
        // The body must carry the id of the started action, which is then awaited.
        ResponseEntity<ClusterAction> started = call(method, clusterId, path, body, ClusterAction.class);
        assertThat(started.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        // An action ending as FAILED fails the test here.
        assertThat(awaitEnd(started.getBody().getId())).isEqualTo(ActionStatus.DONE);
    }

    private ActionStatus awaitEnd(UUID actionId) {
        // Polls the status column until DONE or FAILED and returns it; a missing row yields null
        // and keeps polling, and after 15 seconds Awaitility throws, failing the test.
        return await().atMost(Duration.ofSeconds(15)).until(() -> dsl.fetchValue(ACTION.STATUS, ACTION.ID.eq(actionId)),
                status -> status == ActionStatus.DONE || status == ActionStatus.FAILED);
    }

    private <T> T get(UUID clusterId, String path, Class<T> type) {
        ResponseEntity<T> response = call(GET, clusterId, path, null, type);
        // Any status other than 200 fails the test before the body is used.
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        return response.getBody();
    }

    private <T> ResponseEntity<T> call(HttpMethod method, UUID clusterId, String path, Object body, Class<T> type) {
        // Builds API/clusterId/path; a null body gives an empty entity for GET and DELETE, and
        // error statuses come back as responses, as the 404 and 422 assertions show.
        return rest().exchange(API + "/" + clusterId + path, method, new HttpEntity<>(body), type);
    }
}

/*
 * Stand-in for the backup manager: keeps clusters, backup storages, schedules, backup configs, backups, restore
 * points, restores and actions in memory. Every action starts "started" and, adbm-stub.action-duration later, ends
 * "done" with the record it stands for (an applied config, a DONE backup, a restore point, a DONE restore). Nothing is
 * backed up or restored for real. Query bounds dateTimeFrom/dateTimeTo and all times in bodies are epoch milliseconds.
 */
package io.arenadata.adpgc.adbm.stub;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.arenadata.adpgc.adbm.stub.api.ActionsApi;
import io.arenadata.adpgc.adbm.stub.api.BackupConfigApi;
import io.arenadata.adpgc.adbm.stub.api.BackupStorageApi;
import io.arenadata.adpgc.adbm.stub.api.BackupsApi;
import io.arenadata.adpgc.adbm.stub.api.ClusterApi;
import io.arenadata.adpgc.adbm.stub.api.ControlPanelApi;
import io.arenadata.adpgc.adbm.stub.api.RestoresApi;
import io.arenadata.adpgc.adbm.stub.api.ScheduleApi;
import io.arenadata.adpgc.adbm.stub.model.Action;
import io.arenadata.adpgc.adbm.stub.model.ActionData;
import io.arenadata.adpgc.adbm.stub.model.ActionDetails;
import io.arenadata.adpgc.adbm.stub.model.Backup;
import io.arenadata.adpgc.adbm.stub.model.BackupConfig;
import io.arenadata.adpgc.adbm.stub.model.BackupConfigStatus;
import io.arenadata.adpgc.adbm.stub.model.BackupRequest;
import io.arenadata.adpgc.adbm.stub.model.BackupRow;
import io.arenadata.adpgc.adbm.stub.model.BackupStatus;
import io.arenadata.adpgc.adbm.stub.model.BackupStorage;
import io.arenadata.adpgc.adbm.stub.model.BackupStorageDetails;
import io.arenadata.adpgc.adbm.stub.model.BackupStorageStatus;
import io.arenadata.adpgc.adbm.stub.model.BackupType;
import io.arenadata.adpgc.adbm.stub.model.ClusterAction;
import io.arenadata.adpgc.adbm.stub.model.ClusterBackupConfig;
import io.arenadata.adpgc.adbm.stub.model.ClusterBackupConfigVersion;
import io.arenadata.adpgc.adbm.stub.model.CreateBackupConfigRequest;
import io.arenadata.adpgc.adbm.stub.model.CreateBackupStorageRequest;
import io.arenadata.adpgc.adbm.stub.model.CreateClusterRequestV2;
import io.arenadata.adpgc.adbm.stub.model.CreateRestorePointRequest;
import io.arenadata.adpgc.adbm.stub.model.CreateSchedule;
import io.arenadata.adpgc.adbm.stub.model.Restore;
import io.arenadata.adpgc.adbm.stub.model.RestoreDetails;
import io.arenadata.adpgc.adbm.stub.model.RestorePoint;
import io.arenadata.adpgc.adbm.stub.model.RestorePointAction;
import io.arenadata.adpgc.adbm.stub.model.RestoreRequestAdpg;
import io.arenadata.adpgc.adbm.stub.model.RestoreStatus;
import io.arenadata.adpgc.adbm.stub.model.RestoreTarget;
import io.arenadata.adpgc.adbm.stub.model.RestoreType;
import io.arenadata.adpgc.adbm.stub.model.S3Storage;
import io.arenadata.adpgc.adbm.stub.model.Schedule;
import io.arenadata.adpgc.adbm.stub.model.ServiceStatus;
import io.arenadata.adpgc.adbm.stub.model.UpdateBackupStorageRequest;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
public class AdbmStubController implements ActionsApi, ClusterApi, ScheduleApi, BackupStorageApi, BackupConfigApi,
        BackupsApi, ControlPanelApi, RestoresApi {

    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmssSSS").withZone(ZoneOffset.UTC);

    private final ObjectMapper objectMapper;
    private final Duration actionDuration;
    private final List<String> databases;

    private final Map<UUID, ActionDetails> actions = new HashMap<>();
    private final Map<Integer, ClusterAction> clusters = new LinkedHashMap<>();
    private final Map<Integer, UUID> clusterGuids = new HashMap<>();
    private final Map<Integer, Schedule> schedules = new HashMap<>();
    private final Map<Integer, BackupStorageDetails> storages = new LinkedHashMap<>();
    private final Map<Integer, BackupStorage> storageRows = new LinkedHashMap<>();
    private final Map<Integer, BackupConfig> configs = new HashMap<>();
    /** Every version of every config of a cluster, by cluster id. */
    private final Map<Integer, List<ClusterBackupConfig>> configVersions = new HashMap<>();
    private final Map<UUID, Backup> backups = new LinkedHashMap<>();
    private final Map<UUID, Long> backupFinishTimes = new HashMap<>();
    private final Map<Integer, RestorePoint> restorePoints = new LinkedHashMap<>();
    private final Map<Integer, Integer> restorePointClusters = new HashMap<>();
    private final Map<Integer, RestoreDetails> restores = new LinkedHashMap<>();
    private int lastClusterId, lastStorageId, lastConfigId, lastRestorePointId, lastRestoreId;

    public AdbmStubController(ObjectMapper objectMapper,
                              @Value("${adbm-stub.action-duration:1s}") Duration actionDuration,
                              @Value("${adbm-stub.databases:postgres}") List<String> databases) {
        this.objectMapper = objectMapper;
        this.actionDuration = actionDuration;
        this.databases = databases;
    }

    // ---- actions

    @Override
    public synchronized ResponseEntity<ActionDetails> getAction(UUID actionId, String username) {
        return ResponseEntity.ok(found(actions.get(actionId), "Action", actionId));
    }

    /**
     * Records a started action of the cluster; finish runs when the action ends, and the action is then done (or
     * failed with the error as its result).
     */
    private Action start(Integer clusterId, String name, String username, Object request, Runnable finish) {
        ActionData data = new ActionData().id(UUID.randomUUID()).name(name).status("started").username(username)
                .startOptions(objectMapper.valueToTree(request).toString()).progress(BigDecimal.ZERO).clusterId(clusterId);
        ActionDetails action = new ActionDetails().actionData(data).startTime(now());
        actions.put(data.getId(), action);
        CompletableFuture.runAsync(() -> end(action, finish),
                CompletableFuture.delayedExecutor(actionDuration.toMillis(), TimeUnit.MILLISECONDS));
        return new Action().actionData(data);
    }

    private synchronized void end(ActionDetails action, Runnable finish) {
        try {
            finish.run();
            action.getActionData().status("done").progress(BigDecimal.valueOf(100));
        } catch (RuntimeException e) {
            action.getActionData().status("failed");
            action.result(e.getMessage());
        }
        action.endTime(now());
    }

    // ---- clusters and schedules

    @Override
    public synchronized ResponseEntity<ClusterAction> createCluster(String username, CreateClusterRequestV2 request) {
        ClusterAction cluster = new ClusterAction().id(++lastClusterId).name(request.getName())
                .version(request.getVersion()).status(ServiceStatus.UP);
        clusters.put(cluster.getId(), cluster);
        clusterGuids.put(cluster.getId(), request.getGuid());
        return ResponseEntity.ok(withBackupConfig(cluster));
    }

    @Override
    public synchronized ResponseEntity<ClusterAction> getCluster(Integer clusterId, String username) {
        return ResponseEntity.ok(withBackupConfig(cluster(clusterId)));
    }

    @Override
    public synchronized ResponseEntity<Object> deleteCluster(Integer clusterId, String username) {
        clusters.remove(cluster(clusterId).getId());
        schedules.remove(clusterId);
        return ResponseEntity.ok(Map.of());
    }

    /** The cluster with the id of its current backup config. */
    private ClusterAction withBackupConfig(ClusterAction cluster) {
        return cluster.backupConfigId(currentConfig(cluster.getId()).map(ClusterBackupConfig::getBackupConfigId).orElse(null));
    }

    private ClusterAction cluster(Integer clusterId) {
        return found(clusters.get(clusterId), "Cluster", clusterId);
    }

    @Override
    public synchronized ResponseEntity<Schedule> getSchedule(Integer clusterId, String username) {
        ClusterAction cluster = cluster(clusterId);
        return ResponseEntity.ok(schedules.getOrDefault(clusterId, new Schedule().clusterId(clusterId)
                .clusterName(cluster.getName()).clusterGuid(clusterGuids.get(clusterId))));
    }

    @Override
    public synchronized ResponseEntity<Schedule> updateSchedule(Integer clusterId, String username, CreateSchedule request) {
        ClusterAction cluster = cluster(clusterId);
        Schedule schedule = new Schedule().backupDiffCron(request.getBackupDiffCron()).backupFullCron(request.getBackupFullCron())
                .backupIncrCron(request.getBackupIncrCron()).cleanupCron(request.getCleanupCron()).updateTime(now())
                .clusterId(clusterId).clusterName(cluster.getName()).clusterGuid(clusterGuids.get(clusterId)).username(username);
        schedules.put(clusterId, schedule);
        return ResponseEntity.ok(schedule);
    }

    // ---- backup storages

    @Override
    public synchronized ResponseEntity<List<BackupStorage>> getBackupStorages(String username) {
        return ResponseEntity.ok(List.copyOf(storageRows.values()));
    }

    @Override
    public synchronized ResponseEntity<BackupStorageDetails> getBackupStorage(Integer backupStorageId, String username) {
        return ResponseEntity.ok(found(storages.get(backupStorageId), "Backup storage", backupStorageId));
    }

    @Override
    public synchronized ResponseEntity<BackupStorageDetails> createBackupStorage(String username, CreateBackupStorageRequest request) {
        BackupStorageDetails storage = new BackupStorageDetails().backupStorageId(++lastStorageId).type(request.getType())
                .name(request.getName()).path(request.getPath())
                .s3(request.getS3() == null ? null : objectMapper.convertValue(request.getS3(), S3Storage.class));
        storages.put(storage.getBackupStorageId(), storage);
        storageRows.put(storage.getBackupStorageId(), new BackupStorage().backupStorageId(storage.getBackupStorageId())
                .type(storage.getType()).status(BackupStorageStatus.SAVED));
        return ResponseEntity.ok(storageChanged(storage));
    }

    @Override
    public synchronized ResponseEntity<BackupStorageDetails> updateBackupStorage(Integer backupStorageId, String username,
                                                                                 UpdateBackupStorageRequest request) {
        BackupStorageDetails storage = found(storages.get(backupStorageId), "Backup storage", backupStorageId);
        storage.name(Objects.requireNonNullElse(request.getName(), storage.getName()))
                .path(Objects.requireNonNullElse(request.getPath(), storage.getPath()));
        if (request.getS3() != null) {
            try {
                storage.s3(objectMapper.updateValue(Objects.requireNonNullElseGet(storage.getS3(), S3Storage::new), request.getS3()));
            } catch (IOException e) {
                throw new ResponseStatusException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
        return ResponseEntity.ok(storageChanged(storage));
    }

    private BackupStorageDetails storageChanged(BackupStorageDetails storage) {
        storageRows.get(storage.getBackupStorageId()).name(storage.getName()).path(storage.getPath()).updateTime(now());
        return storage;
    }

    // ---- backup configs

    @Override
    public synchronized ResponseEntity<List<ClusterBackupConfig>> getBackupConfigsByClusterName(Integer clusterId, String username) {
        cluster(clusterId);
        return ResponseEntity.ok(List.copyOf(versions(clusterId)));
    }

    @Override
    public synchronized ResponseEntity<BackupConfig> getBackupConfigById(Integer backupConfigId, String username) {
        return ResponseEntity.ok(config(backupConfigId));
    }

    @Override
    public synchronized ResponseEntity<Action> createBackupConfigAdpg(Integer clusterId, String username,
                                                                      CreateBackupConfigRequest request) {
        cluster(clusterId);
        BackupConfig config = new BackupConfig().id(++lastConfigId);
        configs.put(config.getId(), config);
        return ResponseEntity.ok(applyConfig(clusterId, config, username, request));
    }

    @Override
    public synchronized ResponseEntity<Action> patchBackupConfigAdpg(Integer backupConfigId, String username,
                                                                     CreateBackupConfigRequest request) {
        BackupConfig config = config(backupConfigId);
        return ResponseEntity.ok(applyConfig(config.getActionData().getClusterId(), config, username, request));
    }

    @Override
    public synchronized ResponseEntity<Object> deleteBackupConfigById(Integer backupConfigId, String username) {
        BackupConfig config = config(backupConfigId);
        configs.remove(backupConfigId);
        versions(config.getActionData().getClusterId()).removeIf(version -> backupConfigId.equals(version.getBackupConfigId()));
        return ResponseEntity.ok(Map.of());
    }

    /**
     * Each apply adds a version of the config; when the action ends the version holds the request's options and is
     * the cluster's current one.
     */
    private Action applyConfig(Integer clusterId, BackupConfig config, String username, CreateBackupConfigRequest request) {
        List<ClusterBackupConfig> versions = versions(clusterId);
        int number = versions.stream().filter(it -> config.getId().equals(it.getBackupConfigId()))
                .mapToInt(ClusterBackupConfig::getVersion).max().orElse(0) + 1;
        ClusterBackupConfig version = new ClusterBackupConfig().backupConfigId(config.getId()).version(number)
                .username(username).isCurrent(false).status(BackupConfigStatus.APPLYING).createdAt(now());
        versions.add(version);
        Action action = start(clusterId, "APPLY_BACKUP_CONFIG", username, request, () -> {
            config.stanzaName(request.getStanzaName()).storageOps(request.getStorageOps()).generalOps(request.getGeneralOps())
                    .timeoutOps(request.getTimeoutOps()).compressionOps(request.getCompressionOps())
                    .status(BackupConfigStatus.APPLIED);
            versions.forEach(it -> it.isCurrent(it == version));
            version.status(BackupConfigStatus.APPLIED);
        });
        config.status(BackupConfigStatus.APPLYING).actionData(action.getActionData());
        return action;
    }

    private BackupConfig config(Integer backupConfigId) {
        return found(configs.get(backupConfigId), "Backup config", backupConfigId);
    }

    private List<ClusterBackupConfig> versions(Integer clusterId) {
        return configVersions.computeIfAbsent(clusterId, id -> new ArrayList<>());
    }

    private Optional<ClusterBackupConfig> currentConfig(Integer clusterId) {
        return versions(clusterId).stream().filter(it -> Boolean.TRUE.equals(it.getIsCurrent())).findFirst();
    }

    // ---- backups

    @Override
    public synchronized ResponseEntity<Action> postClusterBackupAdpg(Integer clusterId, String username, BackupRequest request) {
        cluster(clusterId);
        ClusterBackupConfig config = currentConfig(clusterId).orElseThrow(
                () -> new ResponseStatusException(HttpStatus.CONFLICT, "Cluster [%d] has no applied backup config".formatted(clusterId)));
        BackupType type = Objects.requireNonNullElse(request.getBackupType(), BackupType.FULL);
        long startTime = now();
        Backup backup = new Backup().id(UUID.randomUUID()).clusterId(clusterId)
                .name(Objects.toString(request.getCustomBackupNamePrefix(), "") + LABEL.format(Instant.ofEpochMilli(startTime))
                        + type.getValue().charAt(0))
                .type(type).status(BackupStatus.RUNNING).startTime(startTime).updateTime(startTime).isDelta(request.getIsDelta())
                .databases(new ArrayList<>(databases))
                .backupConfig(new ClusterBackupConfigVersion().id(config.getBackupConfigId()).version(config.getVersion()));
        backups.put(backup.getId(), backup);
        Action action = start(clusterId, "BACKUP", username, request, () -> {
            long finishTime = now();
            backup.status(BackupStatus.DONE).updateTime(finishTime).duration(finishTime - startTime);
            backupFinishTimes.put(backup.getId(), finishTime);
        });
        backup.actionData(action.getActionData());
        return ResponseEntity.ok(action);
    }

    @Override
    public synchronized ResponseEntity<Action> deleteBackupAdpg(String username, UUID backupId) {
        Backup backup = found(backups.get(backupId), "Backup", backupId);
        return ResponseEntity.ok(start(backup.getClusterId(), "DELETE_BACKUP", username, backupId, () -> {
            backups.remove(backupId);
            backupFinishTimes.remove(backupId);
            restorePoints.values().removeIf(point -> backupId.equals(point.getBackupId()));
        }));
    }

    @Override
    public synchronized ResponseEntity<Backup> getBackup(UUID backupId, String username) {
        return ResponseEntity.ok(found(backups.get(backupId), "Backup", backupId));
    }

    @Override
    public synchronized ResponseEntity<List<BackupRow>> getBackups(String username, String backupType, String clusterId,
            Long dateTimeFrom, Long dateTimeTo, String backupStatus, Integer offset, Integer limit, String sortColumn,
            String sortDirection, String backupName) {
        Stream<BackupRow> rows = backups.values().stream()
                .filter(it -> clusterId == null || clusterId.equals(String.valueOf(it.getClusterId())))
                .filter(it -> backupType == null || backupType.equals(it.getType().getValue()))
                .filter(it -> backupStatus == null || backupStatus.equals(it.getStatus().getValue()))
                .filter(it -> nameMatches(it.getName(), backupName))
                .filter(it -> within(it.getStartTime(), dateTimeFrom, dateTimeTo))
                .map(it -> objectMapper.convertValue(it, BackupRow.class).finishTime(backupFinishTimes.get(it.getId())));
        return ResponseEntity.ok(page(rows, offset, limit, sortColumn, sortDirection));
    }

    /**
     * The DONE backup of the cluster that finished last, no later than the given epoch milliseconds if any.
     */
    private Optional<Backup> lastDoneBackup(Integer clusterId, Long finishedBy) {
        return backups.values().stream()
                .filter(it -> clusterId.equals(it.getClusterId()) && it.getStatus() == BackupStatus.DONE)
                .filter(it -> finishedBy == null || backupFinishTimes.get(it.getId()) <= finishedBy)
                .max(Comparator.comparing(it -> backupFinishTimes.get(it.getId())));
    }

    private Backup clusterBackup(Integer clusterId, UUID backupId) {
        Backup backup = backups.get(backupId);
        return found(backup != null && clusterId.equals(backup.getClusterId()) ? backup : null, "Backup", backupId);
    }

    // ---- restore points

    @Override
    public synchronized ResponseEntity<RestorePointAction> getClusterRestorePoint(Integer clusterId, String username) {
        cluster(clusterId);
        RestorePointAction template = new RestorePointAction().rpName("rp_" + LABEL.format(Instant.now()));
        lastDoneBackup(clusterId, null).ifPresent(backup -> template
                .backupDateTime(backupFinishTimes.get(backup.getId())).backupConfig(backup.getBackupConfig()));
        return ResponseEntity.ok(template);
    }

    @Override
    public synchronized ResponseEntity<Action> postClusterRestorePointAdpg(Integer clusterId, String username,
                                                                           CreateRestorePointRequest request) {
        cluster(clusterId);
        Backup backup = lastDoneBackup(clusterId, null).orElseThrow(
                () -> new ResponseStatusException(HttpStatus.CONFLICT, "Cluster [%d] has no finished backup".formatted(clusterId)));
        String name = request.getRpName() == null || request.getRpName().isBlank()
                ? "rp_" + LABEL.format(Instant.now()) : request.getRpName();
        return ResponseEntity.ok(start(clusterId, "CREATE_RESTORE_POINT", username, request, () -> {
            RestorePoint point = new RestorePoint().id(++lastRestorePointId).name(name).creationTime(now())
                    .backupId(backup.getId()).backupConfig(backup.getBackupConfig()).backupType(backup.getType())
                    .backupStatus(backup.getStatus()).backupTime(backupFinishTimes.get(backup.getId()))
                    .databases(new ArrayList<>(backup.getDatabases()));
            restorePoints.put(point.getId(), point);
            restorePointClusters.put(point.getId(), clusterId);
        }));
    }

    @Override
    public synchronized ResponseEntity<List<RestorePoint>> getBackupRestorePoints(Integer clusterId, String username,
            String name, Long dateTimeFrom, Long dateTimeTo, UUID backupId) {
        cluster(clusterId);
        return ResponseEntity.ok(restorePoints.values().stream()
                .filter(it -> clusterId.equals(restorePointClusters.get(it.getId())))
                .filter(it -> nameMatches(it.getName(), name))
                .filter(it -> within(it.getCreationTime(), dateTimeFrom, dateTimeTo))
                .filter(it -> backupId == null || backupId.equals(it.getBackupId()))
                .toList());
    }

    @Override
    public synchronized ResponseEntity<RestorePoint> getBackupRestorePointById(Integer clusterId, String username,
                                                                               Integer restorePointId) {
        RestorePoint point = restorePoints.get(restorePointId);
        return ResponseEntity.ok(found(point != null && clusterId.equals(restorePointClusters.get(restorePointId)) ? point : null,
                "Restore point", restorePointId));
    }

    // ---- restores

    @Override
    public synchronized ResponseEntity<Action> postClusterRestoreAdpg(Integer clusterId, String username, RestoreRequestAdpg request) {
        cluster(clusterId);
        Backup backup = switch (request.getTargetType()) {
            case BACKUP_NAME -> clusterBackup(clusterId, request.getBackupId());
            case RP_NAME -> clusterBackup(clusterId, restorePoints.values().stream()
                    .filter(it -> clusterId.equals(restorePointClusters.get(it.getId())) && it.getName().equals(request.getRpName()))
                    .reduce((first, second) -> second)
                    .orElseThrow(() -> notFound("Restore point", request.getRpName())).getBackupId());
            case TIME -> request.getBackupId() != null ? clusterBackup(clusterId, request.getBackupId())
                    : lastDoneBackup(clusterId, request.getRestoreTime().toInstant().toEpochMilli())
                    .orElseThrow(() -> notFound("Backup before", request.getRestoreTime()));
        };
        String name = switch (request.getTargetType()) {
            case BACKUP_NAME -> backup.getName();
            case RP_NAME -> request.getRpName();
            case TIME -> request.getRestoreTime().toString();
        };
        long startTime = now();
        RestoreDetails restore = new RestoreDetails().id(++lastRestoreId).clusterId(clusterId).name(name)
                .type(RestoreType.SELF_RESTORE).status(RestoreStatus.RUNNING).target(new RestoreTarget().type(request.getTargetType()))
                .startTime(startTime).updateTime(startTime).isDelta(request.getIsDelta()).isForce(request.getIsForce())
                .processMax(request.getProcessMax()).databases(new ArrayList<>(request.getRestoredDatabases()))
                .restoreConfig(backup.getBackupConfig());
        restores.put(restore.getId(), restore);
        Action action = start(clusterId, "RESTORE", username, request,
                () -> restore.status(RestoreStatus.DONE).updateTime(now()));
        restore.actionData(action.getActionData());
        return ResponseEntity.ok(action);
    }

    @Override
    public synchronized ResponseEntity<RestoreDetails> getRestore(String username, Integer restoreId) {
        return ResponseEntity.ok(found(restores.get(restoreId), "Restore", restoreId));
    }

    @Override
    public synchronized ResponseEntity<List<Restore>> getRestores(String username, String clusterId, Long dateTimeFrom,
            Long dateTimeTo, String status, Integer offset, Integer limit, String sortColumn, String sortDirection,
            String name, String type, String targetType) {
        Stream<Restore> rows = restores.values().stream()
                .filter(it -> clusterId == null || clusterId.equals(String.valueOf(it.getClusterId())))
                .filter(it -> status == null || status.equals(it.getStatus().getValue()))
                .filter(it -> type == null || type.equals(it.getType().getValue()))
                .filter(it -> targetType == null || targetType.equals(it.getTarget().getType().getValue()))
                .filter(it -> nameMatches(it.getName(), name))
                .filter(it -> within(it.getStartTime(), dateTimeFrom, dateTimeTo))
                .map(it -> objectMapper.convertValue(it, Restore.class).targetType(it.getTarget().getType()));
        return ResponseEntity.ok(page(rows, offset, limit, sortColumn, sortDirection));
    }

    // ---- helpers

    /** Name filters arrive URL-encoded (UTF-8) and match any part of the name. */
    private static boolean nameMatches(String value, String filter) {
        return filter == null || (value != null && value.contains(URLDecoder.decode(filter, StandardCharsets.UTF_8)));
    }

    /** A time in epoch milliseconds within bounds given in epoch milliseconds. */
    private static boolean within(Long millis, Long fromMillis, Long toMillis) {
        return (fromMillis == null || millis >= fromMillis) && (toMillis == null || millis <= toMillis);
    }

    /** Sorts by the row property named sortColumn (ASC unless DESC), then skips offset rows and keeps limit. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> List<T> page(Stream<T> rows, Integer offset, Integer limit, String sortColumn, String sortDirection) {
        if (sortColumn != null) {
            Comparator<T> order = Comparator.comparing(row -> {
                Object value = objectMapper.convertValue(row, Map.class).get(sortColumn);
                return value instanceof Number number ? (Comparable) number.doubleValue() : (Comparable) value;
            }, Comparator.nullsLast(Comparator.naturalOrder()));
            rows = rows.sorted("DESC".equalsIgnoreCase(sortDirection) ? order.reversed() : order);
        }
        return rows.skip(offset == null ? 0 : offset).limit(limit == null ? Long.MAX_VALUE : limit).toList();
    }

    private static <T> T found(T value, String what, Object id) {
        if (value == null) {
            throw notFound(what, id);
        }
        return value;
    }

    private static ResponseStatusException notFound(String what, Object id) {
        return new ResponseStatusException(HttpStatus.NOT_FOUND, "%s [%s] was not found".formatted(what, id));
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}

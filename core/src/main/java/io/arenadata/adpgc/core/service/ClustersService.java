/*
 * Stores registered clusters in the database through jOOQ and decides which actions each cluster
 * allows. A cluster counts as compatible only when it lists no components to upgrade. Incompatible
 * clusters get no available actions and fail the validate methods. Available actions depend on the
 * cluster type and on any lock row held for the cluster, and lock rows also block deletion.
 * Creation and deletion keep the ADBM side in step through AdbmSupport, and deletion ends by
 * notifying SessionsService once the database rows are gone.
 */
package io.arenadata.adpgc.core.service;

import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.adbm.AdbmSupport;
import io.arenadata.adpgc.core.api.model.Cluster;
import io.arenadata.adpgc.core.api.model.ClusterAction;
import io.arenadata.adpgc.core.api.model.ClusterDetails;
import io.arenadata.adpgc.core.api.model.ClusterType;
import io.arenadata.adpgc.core.api.model.PostClusterRequest;
import io.arenadata.adpgc.core.exception.ResourceNotFoundException;
import io.arenadata.adpgc.core.mappers.ActionMapper;
import io.arenadata.adpgc.core.mappers.ClusterMapper;
import io.arenadata.adpgc.core.mappers.RecordMapper;
import io.arenadata.adpgc.core.model.enums.ClusterComponent;
import io.arenadata.adpgc.core.model.tables.Action;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;
import io.arenadata.adpgc.core.model.tables.records.ClusterLockRecord;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;

import java.text.MessageFormat;
import java.time.Clock;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.jooq.DSLContext;
import org.springframework.stereotype.Service;

import static io.arenadata.adpgc.core.api.model.ClusterType.EE;
import static io.arenadata.adpgc.core.api.model.ClusterType.EE_1C;
import static io.arenadata.adpgc.core.api.model.ClusterType.PG;
import static io.arenadata.adpgc.core.model.tables.Cluster.CLUSTER;
import static io.arenadata.adpgc.core.model.tables.ClusterLock.CLUSTER_LOCK;
import static java.util.stream.Collectors.groupingBy;
import static org.jooq.impl.DSL.excluded;

@Slf4j
@Service
@RequiredArgsConstructor
public class ClustersService {
    /**
     * Cluster types whose registration must carry a Patroni minor version; createCluster enforces
     * this.
     */
    private static final Set<ClusterType> PATRONI_VERSION_REQUIRED = Set.of(EE, EE_1C);

    private final ClusterMapper clusterMapper = ClusterMapper.INSTANCE;
    private final RecordMapper recordMapper = RecordMapper.INSTANCE;
    private final ActionMapper actionMapper = ActionMapper.INSTANCE;

    private final DSLContext dsl;
    private final AdbmSupport adbmSupport;
    /**
     * Source of the registration timestamp, read in the clock's own zone.
     */
    private final Clock clock;
    private final SessionsService sessionsService;

    public List<Cluster> getClusters() {
        return getClusterRecords().stream()
                .map(clusterMapper::toCluster)
                .toList();
    }

    /**
     * Most lookups here go through this method, which turns a missing row into
     * ResourceNotFoundException instead of returning null.
     */
    public ClusterRecord getClusterRecord(UUID clusterId) {
        val clusterRecord = dsl.selectFrom(CLUSTER)
                .where(CLUSTER.ID.eq(clusterId))
                .fetchOne();
        if (clusterRecord == null) {
            throw new ResourceNotFoundException("Cluster [%s] was not found".formatted(clusterId));
        }
        return clusterRecord;
    }

    public Integer getClusterAdbmId(UUID clusterId) {
        // A missing cluster and a cluster without an ADBM id both end in
        // ResourceNotFoundException, with different messages.
        Integer adbmId = getClusterRecord(clusterId).getAdbmId();
        if (adbmId == null) {
            throw new ResourceNotFoundException("ADBM is not enabled for cluster [%s]".formatted(clusterId));
        }
        return adbmId;
    }

    public Cluster getCluster(UUID clusterId) {
        return clusterMapper.toCluster(getClusterRecord(clusterId));
    }

    public ClusterDetails getClusterDetails(UUID clusterId) {
        val cluster = getClusterRecord(clusterId);
        // Computed once and shared by the action list and the ADBM enrichment, so the warning in
        // isClusterVersionCompatible is logged only once per request.
        val isCompatible = isClusterVersionCompatible(cluster);
        // Grouped by action type; for a PG cluster every group key is ADBM.
        val availableActionsByActionType = getAvailableActions(cluster, isCompatible).stream()
                .collect(groupingBy(ActionKind::getActionType));
        // Actions that currently hold a lock on the cluster, returned alongside the actions that
        // may still be started.
        val activeActions = getClusterLockingActions(clusterId);
        val result = clusterMapper.toClusterDetails(cluster, availableActionsByActionType, activeActions);

        adbmSupport.enrichClusterDetails(cluster, result, isCompatible, availableActionsByActionType);
        return result;
    }

    private List<ActionKind> getAvailableActions(ClusterRecord cluster, boolean isCompatible) {
        if (!isCompatible) {
            return Collections.emptyList();
        }

        // jOOQ fetchOptional expects at most one lock row per cluster and throws
        // TooManyRowsException if it finds more.
        Optional<ClusterLockRecord> clusterLock = dsl.selectFrom(CLUSTER_LOCK)
                .where(CLUSTER_LOCK.CLUSTER_ID.eq(cluster.getId()))
                .fetchOptional();

        List<ActionKind> allActions = Arrays.stream(ActionKind.values())
                .filter(actionKind -> isActionAvailableForCluster(actionKind, cluster))
                .toList();

        // With a lock, actions whose mapped lock type equals the held lock type are removed and
        // actions of other lock types stay. Without a lock, every action the cluster type allows
        // is returned.
        return clusterLock
                .map(lockRecord -> {
                    val lockType = lockRecord.getLockType();
                    return allActions.stream()
                            .filter(actionKind -> actionMapper.toLockType(actionKind) != lockType)
                            .toList();
                })
                .orElse(allActions);
    }

    private static boolean isActionAvailableForCluster(ActionKind actionKind, ClusterRecord cluster) {
        // PG clusters get only ADBM-type actions; every other type gets all action kinds.
        return switch (cluster.getType()) {
            case PG -> actionKind.getActionType() == ActionKind.Type.ADBM;
            default -> true;
        };
    }

    public Cluster createCluster(PostClusterRequest request, String username) {
        // EE and EE_1C need patroniMinorVersion, and a missing value is rejected before anything
        // is written.
        if (PATRONI_VERSION_REQUIRED.contains(request.getType()) && request.getPatroniMinorVersion() == null) {
            throw new IllegalArgumentException("Field patroniMinorVersion is required for [%s] cluster type".formatted(request.getType()));
        }

        val record = recordMapper.map(request);
        // A PG registration never stores a Patroni version, even when the request carries one.
        if (request.getType() == PG) {
            record.setPatroniMinorVersion(null);
        }

        // Local date-time in the clock's zone, so the stored value carries no offset.
        val now = clock.instant().atZone(clock.getZone()).toLocalDateTime();
        record.setRegisteredAt(now);
        record.setRegisteredBy(username);

        // Upsert: when the insert hits an existing key, only the listed columns are overwritten
        // with the incoming values. Re-registering therefore refreshes name, type, versions and
        // registration data, while unlisted columns such as the ADBM id keep their stored values.
        // returning() gives back the stored row, and that row, not the request, is synced to ADBM
        // and returned.
        val result = dsl.insertInto(CLUSTER)
                .set(record)
                .onDuplicateKeyUpdate()
                .set(CLUSTER.NAME, excluded(CLUSTER.NAME))
                .set(CLUSTER.TYPE, excluded(CLUSTER.TYPE))
                .set(CLUSTER.PG_MINOR_VERSION, excluded(CLUSTER.PG_MINOR_VERSION))
                .set(CLUSTER.BUNDLE_VERSION, excluded(CLUSTER.BUNDLE_VERSION))
                .set(CLUSTER.PATRONI_MINOR_VERSION, excluded(CLUSTER.PATRONI_MINOR_VERSION))
                .set(CLUSTER.REGISTERED_AT, excluded(CLUSTER.REGISTERED_AT))
                .set(CLUSTER.REGISTERED_BY, excluded(CLUSTER.REGISTERED_BY))
                .returning()
                .fetchOne();
        adbmSupport.syncCluster(result);
        return clusterMapper.toCluster(result);
    }

    public void deleteCluster(UUID clusterId) {
        // An unknown cluster fails here with ResourceNotFoundException, before any lock check or
        // ADBM call.
        val cluster = getClusterRecord(clusterId);

        // check outside of the transaction before removing the cluster from ADBM
        checkClusterLock(clusterId);

        adbmSupport.deleteCluster(cluster);

        dsl.transaction(configuration -> {
            // check again to be sure
            checkClusterLock(clusterId);

            dsl.deleteFrom(Action.ACTION)
                    .where(Action.ACTION.CLUSTER_ID.eq(clusterId))
                    .execute();

            // finally delete cluster
            dsl.deleteFrom(CLUSTER)
                    .where(CLUSTER.ID.eq(clusterId))
                    .execute();
        });

        // Runs only after the transaction block returns without throwing, so sessions are never
        // told about a delete that failed the second lock check.
        sessionsService.onClusterDeleted(clusterId);
    }

    private void checkClusterLock(UUID clusterId) {
        // Any number of lock rows blocks the delete; the error message names the action of the
        // first row fetched.
        val lockRecords = dsl.selectFrom(CLUSTER_LOCK)
                .where(CLUSTER_LOCK.CLUSTER_ID.eq(clusterId))
                .fetch();
        if (!lockRecords.isEmpty()) {
            // A rollback statement is issued before the exception; callers see the
            // IllegalArgumentException.
            dsl.rollback().execute();
            throw new IllegalArgumentException("Cluster [%s] was locked by action [%s]"
                    .formatted(clusterId, lockRecords.get(0).getActionId()));
        }
    }

    public void validateClusterExists(UUID clusterId) {
        // selectOne only tests that a row exists without loading the cluster columns, and fetchOne
        // gives null when no row matches.
        val record = dsl.selectOne()
                .from(CLUSTER)
                .where(CLUSTER.ID.eq(clusterId))
                .fetchOne();

        if (record == null) {
            throw new ResourceNotFoundException("Cluster [%s] was not found".formatted(clusterId));
        }
    }

    /**
     * Throws ResourceNotFoundException for an unknown cluster and IllegalStateException for an
     * incompatible one.
     */
    public void validateClusterExistsAndCompatible(UUID clusterId) {
        getExistingCompatibleCluster(clusterId);
    }

    public void validateActionSupported(UUID clusterId, ActionKind actionKind) {
        val cluster = getExistingCompatibleCluster(clusterId);
        // For example, a non-ADBM action on a PG cluster is rejected here with
        // IllegalArgumentException.
        if (!isActionAvailableForCluster(actionKind, cluster)) {
            throw new IllegalArgumentException("Action [%s] is not supported for cluster type [%s]"
                    .formatted(actionKind, cluster.getType()));
        }
    }

    private ClusterRecord getExistingCompatibleCluster(UUID clusterId) {
        val record = dsl.selectFrom(CLUSTER)
                .where(CLUSTER.ID.eq(clusterId))
                .fetchOptional();
        if (record.isEmpty()) {
            throw new ResourceNotFoundException("Cluster [%s] was not found".formatted(clusterId));
        }
        val cluster = record.get();
        if (!isClusterVersionCompatible(cluster)) {
            throw new IllegalStateException("Cluster [%s] has incompatible component version(s)".formatted(clusterId));
        }
        return cluster;
    }

    private boolean isClusterVersionCompatible(ClusterRecord cluster) {
        ClusterComponent[] components = cluster.getServicesToUpgrade();
        // A null or empty servicesToUpgrade means compatible. A single listed component makes the
        // cluster incompatible and logs a warning on each check.
        boolean isCompatible = components == null || components.length == 0;
        if (!isCompatible) {
            log.warn("Cluster [{}] has incompatible component version(s)", cluster.getId());
        }
        return isCompatible;
    }

    public List<ClusterRecord> getClusterRecords() {
        return dsl.fetch(CLUSTER);
    }

    public void setClusterAdbmId(UUID clusterId, int adbmId) {
        // Turns ADBM on and stores its id in one statement.
        int executed = dsl.update(CLUSTER)
                .set(CLUSTER.ADBM_ENABLED, true)
                .set(CLUSTER.ADBM_ID, adbmId)
                .where(CLUSTER.ID.eq(clusterId))
                .execute();
        // Any count other than one row, including zero for an unknown cluster id, is reported as
        // IllegalStateException.
        if (executed != 1) {
            throw new IllegalStateException(MessageFormat.format("Failed to update adbm_id for cluster: cluster_id=[{0}]", clusterId));
        }
    }

    public void removeAdbmId(UUID clusterId) {
        // Reverse of setClusterAdbmId: it disables ADBM and clears the id, with the same
        // single-row check.
        int executed = dsl.update(CLUSTER)
                .set(CLUSTER.ADBM_ENABLED, false)
                .setNull(CLUSTER.ADBM_ID)
                .where(CLUSTER.ID.eq(clusterId))
                .execute();
        if (executed != 1) {
            throw new IllegalStateException(MessageFormat.format("Failed to update `adbm_enabled` for cluster: cluster_id=[{0}]", clusterId));
        }
    }

    private List<ClusterAction> getClusterLockingActions(UUID clusterId) {
        // An inner join, so lock rows whose action row is missing are dropped, and a cluster
        // without locks yields an empty list.
        List<ActionRecord> actions = dsl.select(Action.ACTION.fields())
                .from(CLUSTER_LOCK)
                .join(Action.ACTION).on(Action.ACTION.ID.eq(CLUSTER_LOCK.ACTION_ID))
                .where(CLUSTER_LOCK.CLUSTER_ID.eq(clusterId))
                .fetchInto(ActionRecord.class);
        return actions.stream()
                .map(actionMapper::toDto)
                .toList();
    }
}

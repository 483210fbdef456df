package io.arenadata.adpgc.core.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.mappers.ActionMapper;
import io.arenadata.adpgc.core.model.enums.ActionStatus;
import io.arenadata.adpgc.core.model.enums.ActionType;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.jooq.DSLContext;
import org.jooq.JSONB;
import org.springframework.stereotype.Service;

import static io.arenadata.adpgc.core.model.tables.Action.ACTION;
import static io.arenadata.adpgc.core.model.tables.ClusterLock.CLUSTER_LOCK;

@Service
@RequiredArgsConstructor
public class ActionService {

    private final DSLContext dsl;
    private final Clock clock;
    private final ObjectMapper objectMapper;
    private final ActionMapper actionMapper = ActionMapper.INSTANCE;

    public Optional<ActionRecord> getFirstChildAction(UUID parentId) {
        return dsl.selectFrom(ACTION)
                .where(ACTION.PARENT_ID.eq(parentId))
                .orderBy(ACTION.START_TIME)
                .limit(1)
                .fetchOptional();
    }

    /**
     * True while the cluster holds the lock that this kind of action takes.
     */
    public boolean isClusterLocked(UUID clusterId, ActionKind actionKind) {
        return dsl.fetchExists(CLUSTER_LOCK, CLUSTER_LOCK.CLUSTER_ID.eq(clusterId)
                .and(CLUSTER_LOCK.LOCK_TYPE.eq(actionMapper.toLockType(actionKind))));
    }

    /**
     * Runs the body in one transaction that holds a transaction-scoped advisory lock on the key,
     * so bodies for the same key run one after the other, also across service instances.
     */
    public <T> T actionsManipulation(Integer key, Supplier<T> body) {
        return dsl.transactionResult(configuration -> {
            dsl.fetch("select pg_advisory_xact_lock(?)", key.longValue());
            return body.get();
        });
    }

    /**
     * Stores a running action of this kind with the request as JSON, takes the cluster lock for
     * it, then hands the stored record to afterInsert.
     */
    @SneakyThrows
    public ActionRecord startNewActionRecord(UUID clusterId, ActionKind actionKind, Object request,
                                             String username, Consumer<ActionRecord> afterInsert) {
        ActionRecord action = dsl.newRecord(ACTION);
        action.setId(UUID.randomUUID());
        action.setName(actionKind.name());
        action.setType(actionMapper.map(actionKind.getActionType()));
        action.setStatus(ActionStatus.RUNNING);
        action.setUsername(username);
        action.setStartTime(now());
        action.setRequest(request == null ? null : JSONB.jsonb(objectMapper.writeValueAsString(request)));
        action.setClusterId(clusterId);
        action.insert();

        dsl.insertInto(CLUSTER_LOCK)
                .set(CLUSTER_LOCK.CLUSTER_ID, clusterId)
                .set(CLUSTER_LOCK.LOCK_TYPE, actionMapper.toLockType(actionKind))
                .set(CLUSTER_LOCK.ACTION_ID, action.getId())
                .execute();

        afterInsert.accept(action);
        return action;
    }

    /**
     * Stores a child of the parent action under the given id, e.g. the id of the same action in
     * the executing service.
     */
    public ActionRecord insertChildAction(UUID clusterId, ActionRecord parent, UUID childId, ActionStatus status) {
        ActionRecord child = dsl.newRecord(ACTION);
        child.setId(childId);
        child.setParentId(parent.getId());
        child.setName(parent.getName());
        child.setType(parent.getType());
        child.setStatus(status);
        child.setUsername(parent.getUsername());
        child.setStartTime(now());
        child.setClusterId(clusterId);
        child.insert();
        return child;
    }

    /**
     * Top-level actions of the type that are neither done nor failed, oldest first.
     */
    public List<ActionRecord> getUnfinishedActions(ActionType type) {
        return dsl.selectFrom(ACTION)
                .where(ACTION.TYPE.eq(type)
                        .and(ACTION.PARENT_ID.isNull())
                        .and(ACTION.STATUS.notIn(ActionStatus.DONE, ActionStatus.FAILED)))
                .orderBy(ACTION.START_TIME)
                .fetch();
    }

    /**
     * Stores the changed action; once it is done or failed, the cluster lock it holds is released.
     */
    public void updateAction(ActionRecord action) {
        dsl.transaction(configuration -> {
            action.update();
            if (action.getStatus() == ActionStatus.DONE || action.getStatus() == ActionStatus.FAILED) {
                dsl.deleteFrom(CLUSTER_LOCK)
                        .where(CLUSTER_LOCK.ACTION_ID.eq(action.getId()))
                        .execute();
            }
        });
    }

    private LocalDateTime now() {
        return LocalDateTime.ofInstant(clock.instant(), clock.getZone());
    }
}

/*
 * Keeps the per-cluster PostgreSQL session view: collection settings live in SESSION_SETTINGS,
 * snapshots are fetched from a cluster agent (the leader, else any agent) into the in-memory
 * SessionSnapshotStore, and persistClusterSessions rewrites the SESSION table from the snapshots
 * of enabled clusters. Paged, filtered reads are served from that SESSION table. Quartz runs one
 * snapshot job per enabled cluster at its own interval and one persist job at the smallest
 * interval. Any settings change or cluster deletion first deletes every job named with the
 * "session-" prefix, then rebuilds all jobs through initialize. Cancel and terminate send a pid to
 * an agent and turn INTERNAL gRPC failures into IllegalStateException.
 */
package io.arenadata.adpgc.core.service;

import static io.arenadata.adpgc.core.model.tables.Session.SESSION;
import static io.arenadata.adpgc.core.model.tables.SessionSettings.SESSION_SETTINGS;

import com.google.protobuf.Empty;

import io.arenadata.adpgc.core.api.model.DateTimeRange;
import io.arenadata.adpgc.core.api.model.GetClusterSessionsGetSessionsFilterParameter;
import io.arenadata.adpgc.core.api.model.Session;
import io.arenadata.adpgc.core.api.model.SessionSettings;
import io.arenadata.adpgc.core.api.model.SessionsSortColumn;
import io.arenadata.adpgc.core.api.model.TableSortDirection;
import io.arenadata.adpgc.core.jobs.SessionPersistJob;
import io.arenadata.adpgc.core.jobs.SessionSnapshotJob;
import io.arenadata.adpgc.core.mappers.SessionMapper;
import io.arenadata.adpgc.core.model.enums.SessionState;
import io.arenadata.adpgc.core.model.enums.SessionWaitEventType;
import io.arenadata.adpgc.core.model.tables.records.SessionRecord;
import io.arenadata.adpgc.core.utils.SqlUtil;
import io.arenadata.adpgc.grpc.common.Common;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.SelectForUpdateStep;
import org.jooq.impl.DSL;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class SessionsService {

    /**
     * The %s is filled with the cluster id; the text is used both as an exception message and as a
     * warning log line.
     */
    private static final String NO_AGENTS_FOUND_FOR_CLUSTER = "No agents found for cluster [%s]";
    /**
     * The %d is filled with the pid and is only used when an INTERNAL gRPC status carries no
     * description.
     */
    private static final String CANCEL_SESSION_FAILED = "Cancel session failed for pid [%d]";
    private static final String TERMINATE_SESSION_FAILED = "Terminate session failed for pid [%d]";
    /**
     * Used by normalizeLimit when the caller's limit is null or not positive.
     */
    private static final int DEFAULT_LIMIT = 10;
    private static final int DEFAULT_OFFSET = 0;

    private final AgentsService agentsService;
    private final DSLContext dsl;
    private final SessionSnapshotStore sessionSnapshotStore;
    /**
     * Holds the Quartz jobs; every job this class creates has a name starting with "session-",
     * which is what cancelAllSessionJobs matches on.
     */
    private final Scheduler scheduler;

    private final SessionMapper sessionMapper = SessionMapper.INSTANCE;

    /**
     * Получить настройки сбора сессий
     *
     * @param clusterId идентификатор кластера
     * @return настройки сбора сессий
     */
    public SessionSettings getClusterSessionsSettings(UUID clusterId) {
        // A cluster with no stored row still gets a settings object, built by the mapper's
        // defaults.
        return dsl.selectFrom(SESSION_SETTINGS)
                .where(SESSION_SETTINGS.CLUSTER_ID.eq(clusterId))
                .fetchOptional()
                .map(sessionMapper::toSessionSettings)
                .orElseGet(sessionMapper::defaultSessionSettings);
    }

    /**
     * Обновить настройки сбора сессий
     *
     * @param clusterId          идентификатор кластера
     * @param collectionEnabled  признак включения сбора сессий
     * @param collectionInterval интервал (секунды)
     */
    public void patchClusterSessionsSettings(UUID clusterId, Boolean collectionEnabled, Integer collectionInterval) {
        // When neither value is given, nothing is written and the jobs are not rebuilt.
        if (collectionEnabled == null && collectionInterval == null) {
            return;
        }

        // Only the non-null arguments go into this map, and it serves both the insert and the
        // conflict update, so a value left null keeps its stored value.
        Map<Field<?>, Object> changedFields = new HashMap<>();
        if (collectionEnabled != null) {
            changedFields.put(SESSION_SETTINGS.COLLECTION_ENABLED, collectionEnabled);
        }
        if (collectionInterval != null) {
            changedFields.put(SESSION_SETTINGS.COLLECTION_INTERVAL, collectionInterval);
        }

        // Upsert keyed on CLUSTER_ID; for example, patching only an interval of 30 on an existing
        // row changes COLLECTION_INTERVAL alone.
        dsl.insertInto(SESSION_SETTINGS)
                .set(SESSION_SETTINGS.CLUSTER_ID, clusterId)
                .set(changedFields)
                .onConflict(SESSION_SETTINGS.CLUSTER_ID)
                .doUpdate()
                .set(changedFields)
                .execute();

        // Runs after the write because initialize rereads the enabled settings from the database.
        onSettingsChanged();
    }

    /**
     * Maps each cluster with collection enabled to its interval in seconds; initialize and
     * persistClusterSessions both rely on this set.
     */
    private Map<UUID, Integer> getEnabledSettings() {
        return dsl.select(SESSION_SETTINGS.CLUSTER_ID, SESSION_SETTINGS.COLLECTION_INTERVAL)
                .from(SESSION_SETTINGS)
                .where(SESSION_SETTINGS.COLLECTION_ENABLED.isTrue())
                .fetchMap(SESSION_SETTINGS.CLUSTER_ID, SESSION_SETTINGS.COLLECTION_INTERVAL);
    }

    /**
     * Получить сессии кластера из снапшота
     *
     * @param clusterId     идентификатор кластера
     * @param limit         лимит
     * @param offset        смещение
     * @param sortDirection направление сортировки
     * @param sortColumn    поле сортировки
     * @param filter        фильтр
     * @return список сессий кластера
     */
    public List<Session> getClusterSessions(UUID clusterId,
                                            Integer limit,
                                            Integer offset,
                                            TableSortDirection sortDirection,
                                            SessionsSortColumn sortColumn,
                                            GetClusterSessionsGetSessionsFilterParameter filter) {
        // Limit and offset are normalized first: limit 0 becomes 10 and offset -5 becomes 0.
        SelectForUpdateStep<SessionRecord> paged = SqlUtil.applyLimitOffset(
                dsl.selectFrom(SESSION)
                        .where(getCondition(clusterId, filter))
                        .orderBy(sessionMapper.getSortFields(sortDirection, sortColumn)),
                normalizeLimit(limit),
                normalizeOffset(offset)
        );

        // Rows come from the SESSION table, so results reflect the last persist run rather than
        // the in-memory store.
        return paged.fetch()
                .map(sessionMapper::toSession);

    }

    /**
     * Every filter value adds an AND term, and the cluster id term is always present; a null
     * filter matches all rows of the cluster.
     */
    private @NonNull Condition getCondition(UUID clusterId,
                                            GetClusterSessionsGetSessionsFilterParameter filter) {
        Condition condition = SESSION.CLUSTER_ID.eq(clusterId);
        if (filter == null) {
            return condition;
        }
        if (filter.getPid() != null) {
            condition = condition.and(SESSION.PID.eq(filter.getPid()));
        }
        // Blank text filters are skipped; non-blank ones use a case-insensitive LIKE with a
        // pattern built by likeParam.
        if (StringUtils.isNotBlank(filter.getDatname())) {
            condition = condition.and(SESSION.DATNAME.likeIgnoreCase(io.arenadata.adpgc.common.utils.SqlUtil.likeParam(filter.getDatname())));
        }
        if (StringUtils.isNotBlank(filter.getUsename())) {
            condition = condition.and(SESSION.USENAME.likeIgnoreCase(io.arenadata.adpgc.common.utils.SqlUtil.likeParam(filter.getUsename())));
        }
        // A null result from the mapper means no state filter is applied.
        SessionState state = sessionMapper.toDbSessionState(filter.getState());
        if (state != null) {
            condition = condition.and(SESSION.STATE.eq(state));
        }
        if (StringUtils.isNotBlank(filter.getClientAddr())) {
            condition = condition.and(SESSION.CLIENT_ADDR.likeIgnoreCase(io.arenadata.adpgc.common.utils.SqlUtil.likeParam(filter.getClientAddr())));
        }
        if (StringUtils.isNotBlank(filter.getApplicationName())) {
            condition = condition.and(SESSION.APPLICATION_NAME.likeIgnoreCase(io.arenadata.adpgc.common.utils.SqlUtil.likeParam(filter.getApplicationName())));
        }
        // Unlike the other text filters, backend type is an exact match.
        if (StringUtils.isNotBlank(filter.getBackendType())) {
            condition = condition.and(SESSION.BACKEND_TYPE.eq(filter.getBackendType()));
        }

        // Both time ranges are inclusive at each end that is set.
        condition = addDateTimeRangeCondition(condition, SESSION.BACKEND_START, filter.getBackendStart());
        condition = addDateTimeRangeCondition(condition, SESSION.QUERY_START, filter.getQueryStart());

        SessionWaitEventType waitEventTypeValue = sessionMapper.toDbSessionWaitEventType(filter.getWaitEventType());
        if (waitEventTypeValue != null) {
            condition = condition.and(SESSION.WAIT_EVENT_TYPE.eq(waitEventTypeValue));
        }
        if (StringUtils.isNotBlank(filter.getWaitEvent())) {
            condition = condition.and(SESSION.WAIT_EVENT.likeIgnoreCase(io.arenadata.adpgc.common.utils.SqlUtil.likeParam(filter.getWaitEvent())));
        }
        if (StringUtils.isNotBlank(filter.getQueryText())) {
            condition = condition.and(SESSION.QUERY_TEXT.likeIgnoreCase(io.arenadata.adpgc.common.utils.SqlUtil.likeParam(filter.getQueryText())));
        }
        return condition;
    }

    private Condition addDateTimeRangeCondition(Condition condition,
                                                Field<java.time.OffsetDateTime> field,
                                                DateTimeRange range) {
        // Either bound may be missing; a range with only from gives just field >= from.
        if (range == null) {
            return condition;
        }

        if (range.getFrom() != null) {
            condition = condition.and(field.ge(range.getFrom()));
        }
        if (range.getTo() != null) {
            condition = condition.and(field.le(range.getTo()));
        }
        return condition;
    }


    /**
     * Отменить сессию на кластере
     */
    public void cancelClusterSession(UUID clusterId, int pid) {
        // findAgentOrThrow runs inside the try, but its IllegalStateException is not a
        // StatusRuntimeException, so it propagates unchanged.
        try {
            agentsService.callAgent(
                    findAgentOrThrow(clusterId),
                    stub -> stub.cancelClusterSession(buildClusterSessionRequest(pid))
            );
        } catch (StatusRuntimeException e) {
            // Only INTERNAL is translated, using the agent's description or the pid fallback text;
            // every other status code is rethrown as is.
            if (e.getStatus().getCode() == Status.Code.INTERNAL) {
                throw new IllegalStateException(Objects.toString(e.getStatus().getDescription(), CANCEL_SESSION_FAILED.formatted(pid)));
            }
            throw e;
        }
    }

    /**
     * Терминировать сессию на кластере
     */
    public void terminateClusterSession(UUID clusterId, int pid) {
        // Same agent lookup and error translation as cancelClusterSession, with the terminate RPC.
        try {
            agentsService.callAgent(
                    findAgentOrThrow(clusterId),
                    stub -> stub.terminateClusterSession(buildClusterSessionRequest(pid))
            );
        } catch (StatusRuntimeException e) {
            if (e.getStatus().getCode() == Status.Code.INTERNAL) {
                throw new IllegalStateException(Objects.toString(e.getStatus().getDescription(), TERMINATE_SESSION_FAILED.formatted(pid)));
            }
            throw e;
        }
    }

    /**
     * The leader agent is preferred; any other agent of the cluster is the fallback.
     */
    private ServiceInstance findAgentOrThrow(UUID clusterId) {
        return agentsService.getLeaderOptional(clusterId)
                .or(() -> agentsService.getAnyAgent(clusterId))
                .orElseThrow(() -> new IllegalStateException(NO_AGENTS_FOUND_FOR_CLUSTER.formatted(clusterId)));
    }

    private Common.ClusterSessionRequest buildClusterSessionRequest(int pid) {
        return Common.ClusterSessionRequest.newBuilder()
                .setPid(pid)
                .build();
    }

    private int normalizeLimit(Integer limit) {
        return limit != null && limit > 0 ? limit : DEFAULT_LIMIT;
    }

    private int normalizeOffset(Integer offset) {
        // Zero is a valid offset; null or negative values fall back to 0.
        return offset != null && offset >= 0 ? offset : DEFAULT_OFFSET;
    }

    /**
     * Обновить снапшот сессий кластера
     *
     * @param clusterId идентификатор кластера
     */
    public void updateClusterSessionsSnapshot(UUID clusterId) {
        // Every exception is logged and swallowed, so a failed agent call leaves the cluster's
        // previous snapshot in the store.
        try {
            agentsService.getLeaderOptional(clusterId)
                    .or(() -> agentsService.getAnyAgent(clusterId))
                    .ifPresentOrElse(agent -> {
                        Common.GetClusterSessionsResponse response =
                                agentsService.callAgent(agent, s -> s.getClusterSessions(Empty.getDefaultInstance()));

                        replaceSnapshot(clusterId, response.getSessionsList());
                    }, () -> {
                        // With no agent, the snapshot becomes empty, so the next persist writes no
                        // rows for this cluster.
                        log.warn(NO_AGENTS_FOUND_FOR_CLUSTER.formatted(clusterId));
                        replaceSnapshot(clusterId, List.of());
                    });
        } catch (Exception e) {
            log.error("Failed to update sessions snapshot for cluster {}", clusterId, e);
        }
    }

    /**
     * Очистить БД и записать в нее актуальные снапшоты сессий кластеров
     */
    public void persistClusterSessions() {
        // On failure the transaction rolls back, so the table keeps its previous contents and the
        // error is only logged.
        try {
            // A snapshot run under way while its cluster is deleted can store the snapshot again
            // after removeCluster, so only clusters with collection enabled are persisted.
            Set<UUID> enabledClusters = getEnabledSettings().keySet();
            // The store returns a copy of its map, so concurrent snapshot updates do not change
            // the map being streamed.
            List<SessionRecord> records = sessionSnapshotStore.getAllSnapshots()
                    .entrySet()
                    .stream()
                    .filter(entry -> enabledClusters.contains(entry.getKey()))
                    .flatMap(entry -> {
                        UUID clusterId = entry.getKey();
                        return entry.getValue()
                                .stream()
                                .map(session -> sessionMapper.toSessionRecord(clusterId, session));
                    })
                    .toList();

            // Truncate and insert run in one transaction, so the table is replaced as a whole with
            // the snapshots of all enabled clusters in the store.
            dsl.transaction(configuration -> {
                DSLContext txDsl = DSL.using(configuration);
                txDsl.truncate(SESSION).execute();
                // With no records the table is left empty after the truncate.
                if (!records.isEmpty()) {
                    txDsl.batchInsert(records).execute();
                }
            });
        } catch (Exception e) {
            log.error("Failed to persist sessions snapshots", e);
        }
    }

    /**
     * Agent sessions are converted to API sessions before storing, so the store only ever holds
     * API objects.
     */
    private void replaceSnapshot(UUID clusterId, List<Common.Session> sessions) {
        List<Session> apiSessions = sessions.stream()
                .map(sessionMapper::toSession)
                .toList();
        sessionSnapshotStore.replaceSessions(clusterId, apiSessions);
    }

    /**
     * Инициализация джоб сбора сессий
     */
    @PostConstruct
    public void initialize() {
        // For each enabled cluster, a snapshot is taken at once and its job scheduled; min()
        // consumes every entry, so peek runs for each one.
        getEnabledSettings().entrySet().stream()
                .peek(entry -> {
                    updateClusterSessionsSnapshot(entry.getKey());
                    scheduleJob(
                            "session-snapshot-job-" + entry.getKey(),
                            entry.getValue(),
                            SessionSnapshotJob.class,
                            Map.of(SessionSnapshotJob.CLUSTER_ID_KEY, entry.getKey().toString())
                    );
                })
                .mapToInt(Map.Entry::getValue)
                .min()
                .ifPresent(minInterval -> {
                    // Runs right after the first snapshots, so the table is filled without waiting
                    // a full interval.
                    persistClusterSessions();
                    scheduleJob(
                            "session-persist-job",
                            minInterval,
                            SessionPersistJob.class,
                            Map.of()
                    );
                });
    }

    /**
     * Реагирование на удаление кластера
     */
    public void onClusterDeleted(UUID clusterId) {
        // Rebuilds all session jobs from the settings stored now; the cluster's snapshot goes, so
        // persist runs no longer insert rows of a deleted cluster.
        cancelAllSessionJobs();
        sessionSnapshotStore.removeCluster(clusterId);
        // Rebuilds jobs from the stored settings after the snapshot is gone.
        initialize();
    }

    /**
     * Реагирование на изменение настроек кластера
     */
    public void onSettingsChanged() {
        // Jobs are deleted before rebuilding, so a cluster whose collection was disabled keeps no
        // job.
        cancelAllSessionJobs();
        initialize();
    }

    private void cancelAllSessionJobs() {
        try {
            // Matches by name across every group; jobs created here use Quartz's default group.
            for (JobKey jobKey : scheduler.getJobKeys(GroupMatcher.anyGroup())) {
                if (jobKey.getName().startsWith("session-")) {
                    scheduler.deleteJob(jobKey);
                }
            }
        } catch (SchedulerException e) {
            log.error("Failed to cancel all session jobs", e);
        }
    }

    /**
     * The job key and trigger key share the name, so a job's trigger can be located from the job
     * name alone.
     */
    private void scheduleJob(String jobName, int intervalSeconds, Class<? extends Job> jobClass, Map<String, String> jobData) {
        try {
            JobKey jobKey = new JobKey(jobName);
            TriggerKey triggerKey = new TriggerKey(jobName);

            SimpleTrigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity(triggerKey)
                    .forJob(jobKey)
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                            .withIntervalInSeconds(intervalSeconds)
                            .repeatForever())
                    .build();

            // An existing job only gets its trigger replaced; after cancelAllSessionJobs this
            // branch is normally not taken.
            if (scheduler.checkExists(jobKey)) {
                scheduler.rescheduleJob(triggerKey, trigger);
            } else {
                JobBuilder builder = JobBuilder.newJob(jobClass).withIdentity(jobKey);
                // Each entry becomes a string value in the job's data map, such as the cluster id
                // for snapshot jobs.
                jobData.forEach(builder::usingJobData);
                JobDetail job = builder.build();
                scheduler.scheduleJob(job, trigger);
            }
        } catch (SchedulerException e) {
            // Scheduling errors are logged and not rethrown, so the other clusters in initialize
            // still get their jobs.
            log.error("Failed to schedule job [{}]", jobName, e);
        }
    }
}

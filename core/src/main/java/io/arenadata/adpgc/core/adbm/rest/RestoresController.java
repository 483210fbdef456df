/*
 * Serves the REST endpoints for a cluster's restores by calling the ADBM API and mapping its
 * models back to this API's models. Each endpoint first resolves the cluster UUID to its ADBM id
 * through ClustersService. It then calls a client from AdbmApiFactory, passing the authenticated
 * user's name. Creating a restore builds an ADBM request for the chosen target kind and runs it
 * through AdbmActionTemplate as a tracked RESTORE action. The point-in-time endpoints find
 * completed backups by asking for a single row sorted by finish time.
 */
package io.arenadata.adpgc.core.adbm.rest;

import io.arenadata.adpgc.adbm.model.BackupRow;
import io.arenadata.adpgc.adbm.model.BackupStatus;
import io.arenadata.adpgc.adbm.model.MirrorRestoreMode;
import io.arenadata.adpgc.adbm.model.RestorePoint;
import io.arenadata.adpgc.adbm.model.RestoreRequestAdpg;
import io.arenadata.adpgc.adbm.model.RestoreStatus;
import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.common.utils.LangUtils;
import io.arenadata.adpgc.core.adbm.AdbmActionTemplate;
import io.arenadata.adpgc.core.adbm.AdbmApiFactory;
import io.arenadata.adpgc.core.adbm.AdbmMapper;
import io.arenadata.adpgc.core.adbm.api.RestoresApi;
import io.arenadata.adpgc.core.adbm.api.model.Backup;
import io.arenadata.adpgc.core.adbm.api.model.BackupDetails;
import io.arenadata.adpgc.core.adbm.api.model.BackupsSortColumn;
import io.arenadata.adpgc.core.adbm.api.model.ClusterAction;
import io.arenadata.adpgc.core.adbm.api.model.CreateRestoreRequest;
import io.arenadata.adpgc.core.adbm.api.model.DateTimeRange;
import io.arenadata.adpgc.core.adbm.api.model.GetRestoresGetRestoresFilterParameter;
import io.arenadata.adpgc.core.adbm.api.model.PointInTimeRestoreInfo;
import io.arenadata.adpgc.core.adbm.api.model.PointInTimeRestoreRange;
import io.arenadata.adpgc.core.adbm.api.model.Restore;
import io.arenadata.adpgc.core.adbm.api.model.RestoreDetails;
import io.arenadata.adpgc.core.adbm.api.model.RestoreTargetBackup;
import io.arenadata.adpgc.core.adbm.api.model.RestoreTargetRestorePoint;
import io.arenadata.adpgc.core.adbm.api.model.RestoreTargetTime;
import io.arenadata.adpgc.core.adbm.api.model.RestoreType;
import io.arenadata.adpgc.core.adbm.api.model.RestoresSortColumn;
import io.arenadata.adpgc.core.adbm.api.model.TableSortDirection;
import io.arenadata.adpgc.core.exception.ResourceNotFoundException;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;
import io.arenadata.adpgc.core.service.ClustersService;
import io.arenadata.adpgc.core.utils.RestUtil;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.annotation.PostConstruct;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.convert.converter.Converter;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

/**
 * The bean is created only when the property adpgc.core.adbm.enabled is set, so all these
 * endpoints depend on that flag.
 */
@Controller
@RequiredArgsConstructor
@ConditionalOnProperty("adpgc.core.adbm.enabled")
public class RestoresController implements RestoresApi {

    /**
     * The registry is used only once, at startup, to add the sort-column converter.
     */
    private final FormatterRegistry registry;
    private final ClustersService clustersService;
    private final AdbmApiFactory api;
    private final AdbmActionTemplate adbmActionTemplate;

    /**
     * The mapper is the shared static instance, not an injected bean.
     */
    private final AdbmMapper mapper = AdbmMapper.INSTANCE;

    @PostConstruct
    public void init() {
        // The converter lets Spring bind the sortColumn query string to RestoresSortColumn through
        // fromValue, so clients send the column's value rather than the Java constant name.
        registry.addConverter(new StringToSortColumnConverter());
    }

    @Override
    public ResponseEntity<ClusterAction> createRestore(@Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
        CreateRestoreRequest createRestoreRequest) {
        // The target's type field picks the branch and the subtype cast, so it must agree with the
        // concrete class of the restore target.
        RestoreRequestAdpg adbmRequest = switch (createRestoreRequest.getRestoreTarget().getTargetType()) {
            case RESTORE_POINT -> {
                RestoreTargetRestorePoint restoreTarget = (RestoreTargetRestorePoint) createRestoreRequest.getRestoreTarget();
                // Only the restore-point branch needs the ADBM id up front. It looks the point up
                // by id, and the request carries the point's name.
                int clusterAdbmId = clustersService.getClusterAdbmId(clusterId);
                RestorePoint restorePoint = api.getBackupApi().getBackupRestorePointById(
                    clusterAdbmId,
                    RestUtil.getAuthenticationName(),
                    restoreTarget.getRestorePointId()
                );
                yield mapper.mapRestorePoint(createRestoreRequest, restorePoint.getName());
            }
            case BACKUP_NAME -> {
                RestoreTargetBackup restoreTarget = (RestoreTargetBackup) createRestoreRequest.getRestoreTarget();
                yield mapper.mapBackup(createRestoreRequest, restoreTarget);
            }
            case TIME -> {
                RestoreTargetTime restoreTarget = (RestoreTargetTime) createRestoreRequest.getRestoreTarget();
                yield mapper.mapTime(createRestoreRequest, restoreTarget);
            }
        };
        // These two settings override whatever the mapper set. Every new restore is sent as a
        // first attempt with parallel mirror restore.
        adbmRequest.setIsRetry(false);
        adbmRequest.setMirrorRestoreMode(MirrorRestoreMode.PARALLEL);
        // The "postgres" database is always removed from the list before sending. For example,
        // [postgres, sales] becomes [sales]. The mapper must supply a non-null list, because
        // stream() is called on it.
        List<String> restoredDatabases = adbmRequest.getRestoredDatabases().stream()
            .filter(database -> !"postgres".equals(database))
            .toList();
        adbmRequest.setRestoredDatabases(restoredDatabases);

        // The template receives the cluster UUID and the original request, and it supplies the
        // ADBM id to the lambda that posts the restore. The resulting action is returned with
        // status 201.
        ClusterAction result = adbmActionTemplate.start(ActionKind.RESTORE, clusterId, createRestoreRequest, clusterAdbmId ->
            api.getControlPanelApi().postClusterRestoreAdpg(clusterAdbmId, RestUtil.getAuthenticationName(), adbmRequest)
        );
        return new ResponseEntity<>(result, HttpStatus.CREATED);
    }

    @Override
    public ResponseEntity<RestoreDetails> getRestore(@Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
        Integer restoreId) {
        // The restore is fetched by its id alone. The cluster is loaded first so the restore's
        // owner can be checked against it.
        ClusterRecord cluster = clustersService.getClusterRecord(clusterId);
        io.arenadata.adpgc.adbm.model.RestoreDetails restore = api.getRestoresApi()
            .getRestore(RestUtil.getAuthenticationName(), restoreId);
        // If the restore belongs to another cluster, the caller gets the same not-found error as
        // for a missing restore.
        if (!cluster.getAdbmId().equals(restore.getClusterId())) {
            throw new ResourceNotFoundException("Restore [%s] was not found in the cluster [%s]".formatted(restoreId, clusterId));
        }

        RestoreDetails result = mapper.map(restore);
        // The mapped details would otherwise carry no API cluster UUID, so the path's UUID is
        // written into the backup config.
        result.getBackupConfig().setClusterId(clusterId);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Parameters({
        @Parameter(name = "targetType", description = "Filter by restore target type"),
        @Parameter(name = "type", description = "Filter by restore type"),
        @Parameter(name = "status", description = "Filter by restore status"),
        @Parameter(name = "name", description = "Filter by restore name"),
        @Parameter(name = "startTime.from", description = "The beginning of the range for the restore start date and time",
            schema = @Schema(example = "2025-01-30T01:21:31.123Z")),
        @Parameter(name = "startTime.to", description = "The end of the range for the restore start date and time",
            schema = @Schema(example = "2025-01-31T01:21:31.123Z")),
    })
    @Override
    public ResponseEntity<List<Restore>> getRestores(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
        Integer limit,
        Integer offset,
        TableSortDirection sortDirection,
        RestoresSortColumn sortColumn,
        @ParameterObject GetRestoresGetRestoresFilterParameter filter) {
        // The ADBM id is passed to the list call as a string.
        String clusterAdbmId = clustersService.getClusterAdbmId(clusterId).toString();

        // The status is converted to the ADBM enum first and only then to its string value.
        String restoreStatus = LangUtils.elvis(mapper.map(filter.getStatus()), RestoreStatus::getValue);
        // The name filter is URL-encoded as UTF-8. For example, "daily run" becomes "daily+run".
        String name = LangUtils.elvis(
            filter.getName(),
            it -> URLEncoder.encode(it, StandardCharsets.UTF_8)
        );
        // Both bounds stay null when no start-time range is given. Otherwise the mapper turns each
        // OffsetDateTime into the Long form that the ADBM API takes.
        Long dateTimeFrom = null;
        Long dateTimeTo = null;
        DateTimeRange startTime = filter.getStartTime();
        if (startTime != null) {
            dateTimeFrom = mapper.map(startTime.getFrom());
            dateTimeTo = mapper.map(startTime.getTo());
        }

        String sortColumnValue = LangUtils.elvis(sortColumn, RestoresSortColumn::getValue);
        String sortDirectionValue = LangUtils.elvis(sortDirection, TableSortDirection::getValue);
        String restoreType = LangUtils.elvis(filter.getType(), RestoreType::getValue);
        // The target type is mapped to the ADBM enum before its value is taken, unlike the restore
        // type, which is sent with its own value.
        String targetType = LangUtils.elvis(filter.getTargetType(), restoreTargetType -> mapper.map(restoreTargetType).getValue());

        // These arguments are positional, and offset comes before limit here, so swapping them
        // would silently change the paging.
        List<io.arenadata.adpgc.adbm.model.Restore> restores = api.getRestoresApi().getRestores(
            RestUtil.getAuthenticationName(), clusterAdbmId, dateTimeFrom, dateTimeTo, restoreStatus, offset, limit,
            sortColumnValue, sortDirectionValue, name, restoreType, targetType
        );

        List<Restore> result = mapper.mapRestoreRows(restores);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<PointInTimeRestoreRange> getPointInTimeRestoreRange(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId) {
        String clusterAdbmId = clustersService.getClusterAdbmId(clusterId).toString();
        // The range runs from the finish time of the earliest completed backup up to the current
        // moment. It throws IllegalStateException when no completed backup exists.
        Backup earliestBackup = getEarliestBackup(clusterAdbmId);
        PointInTimeRestoreRange result = new PointInTimeRestoreRange(earliestBackup.getFinishTime(), OffsetDateTime.now());
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<PointInTimeRestoreInfo> getPointInTimeRestoreInfo(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId, OffsetDateTime restoreTargetTime) {
        String clusterAdbmId = clustersService.getClusterAdbmId(clusterId).toString();
        // This picks the latest completed backup whose start is bounded by the target time. Its
        // full record is then fetched by id to get details and its database list.
        Backup closestBackup = getBackupBeforeTimePoint(clusterAdbmId, restoreTargetTime);

        io.arenadata.adpgc.adbm.model.Backup adbmBackup = api.getBackupApi().getBackup(
            closestBackup.getId(), RestUtil.getAuthenticationName()
        );
        BackupDetails backupDetails = mapper.map(adbmBackup);
        // The ADBM backup config holds no API cluster UUID, so the path's UUID is set before
        // returning.
        backupDetails.getBackupConfig().setClusterId(clusterId);

        // The restorable databases offered are exactly those recorded in that backup's details.
        PointInTimeRestoreInfo result = new PointInTimeRestoreInfo(backupDetails, backupDetails.getDatabases());
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    /**
     * With ascending finish-time order and no time bound, the single returned row is the earliest
     * completed backup.
     */
    private Backup getEarliestBackup(String clusterAdbmId) {
        return getBackup(clusterAdbmId, TableSortDirection.ASC, null).orElseThrow(
            () -> new IllegalStateException("No successful backups found. Point-in-time restore is not available")
        );
    }

    /**
     * With descending finish-time order and startTimeTo as an upper bound, the single returned row
     * is the most recently finished backup within that bound.
     */
    private Backup getBackupBeforeTimePoint(String clusterAdbmId, OffsetDateTime startTimeTo) {
        return getBackup(clusterAdbmId, TableSortDirection.DESC, startTimeTo).orElseThrow(
            () -> new IllegalStateException("No backup found before the specified restoreTargetTime")
        );
    }

    /**
     * This shared query backs both point-in-time lookups; the two callers differ only in sort
     * direction and optional bound. It returns empty when ADBM returns no rows, and each caller
     * turns that into its own IllegalStateException.
     */
    private Optional<Backup> getBackup(
        String clusterAdbmId,
        TableSortDirection sortDirection,
        OffsetDateTime startTimeTo) {
        // Only backups with status DONE are considered, sorted by finish time.
        String backupStatus = BackupStatus.DONE.getValue();
        String sortColumnValue = BackupsSortColumn.FINISHTIME.getValue();
        String sortDirectionValue = sortDirection.getValue();
        Long startTimeToMillis = startTimeTo != null
            ? mapper.map(startTimeTo)
            : null;
        // The nulls leave the other ADBM filters unset. The 1 is the limit, so at most one row
        // comes back.
        List<BackupRow> backups = api.getBackupApi().getBackups(
            RestUtil.getAuthenticationName(), null, clusterAdbmId, null, startTimeToMillis,
            backupStatus, null, 1, sortColumnValue, sortDirectionValue, null
        );
        return mapper.mapBackupRows(backups).stream().findFirst();
    }

    /**
     * The converter is a public static nested class, so it is built without a controller instance;
     * unknown strings are handled by fromValue.
     */
    public static class StringToSortColumnConverter implements Converter<String, RestoresSortColumn> {

        @Override
        public RestoresSortColumn convert(String source) {
            return RestoresSortColumn.fromValue(source);
        }
    }
}

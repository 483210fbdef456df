/*
 * Serves a cluster's restore points by resolving the platform cluster UUID to its ADBM id through
 * ClustersService, calling the ADBM backup or control panel API, and mapping the results back with
 * AdbmMapper. Creating a restore point does not wait for it: it goes through AdbmActionTemplate
 * with a callback that makes the ADBM call, and it answers 201 with a ClusterAction. The list,
 * single-item and template reads each look up the ADBM id first and answer 200 with the mapped
 * model. Every ADBM call here passes the current authentication name from RestUtil.
 */
package io.arenadata.adpgc.core.adbm.rest;

import io.arenadata.adpgc.adbm.model.RestorePointAction;
import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.common.utils.LangUtils;
import io.arenadata.adpgc.core.adbm.AdbmActionTemplate;
import io.arenadata.adpgc.core.adbm.AdbmApiFactory;
import io.arenadata.adpgc.core.adbm.AdbmMapper;
import io.arenadata.adpgc.core.adbm.api.RestorePointsApi;
import io.arenadata.adpgc.core.adbm.api.model.ClusterAction;
import io.arenadata.adpgc.core.adbm.api.model.CreateRestorePointRequest;
import io.arenadata.adpgc.core.adbm.api.model.DateTimeRange;
import io.arenadata.adpgc.core.adbm.api.model.GetRestorePointsGetRestorePointsFilterParameter;
import io.arenadata.adpgc.core.adbm.api.model.RestorePoint;
import io.arenadata.adpgc.core.adbm.api.model.RestorePointTemplate;
import io.arenadata.adpgc.core.service.ClustersService;
import io.arenadata.adpgc.core.utils.RestUtil;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.media.Schema;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

/**
 * REST endpoints for a cluster's restore points. The bean exists only when adpgc.core.adbm.enabled
 * is set.
 */
@RequiredArgsConstructor
@Controller
@ConditionalOnProperty("adpgc.core.adbm.enabled")
public class RestorePointsController implements RestorePointsApi {

    /**
     * The three final fields without initializers are the constructor parameters that Lombok
     * generates, so they are the injected dependencies.
     */
    private final ClustersService clustersService;
    private final AdbmApiFactory api;
    /**
     * The mapper comes from the static AdbmMapper.INSTANCE rather than from injection, because
     * RequiredArgsConstructor leaves out initialized final fields.
     */
    private final AdbmMapper mapper = AdbmMapper.INSTANCE;
    private final AdbmActionTemplate adbmActionTemplate;

    @Override
    public ResponseEntity<ClusterAction> postRestorePoint(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            CreateRestorePointRequest createRestorePointRequest) {

        // Mapping happens before start is called, so an exception from the mapper is thrown before
        // any action begins.
        var adbmRequest = mapper.map(createRestorePointRequest);
        // The original client request is the action payload. The ADBM call receives the mapped
        // request and the cluster's ADBM id.
        ClusterAction result = adbmActionTemplate.start(
                ActionKind.CREATE_RESTORE_POINT,
                clusterId,
                createRestorePointRequest,
                clusterAdbmId -> api.getControlPanelApi().postClusterRestorePointAdpg(
                        clusterAdbmId,
                        RestUtil.getAuthenticationName(),
                        adbmRequest
                )
        );
        // The body is the ClusterAction returned by start, not a restore point.
        return new ResponseEntity<>(result, HttpStatus.CREATED);

    }

    @Override
    @Parameters({
            // These describe fields of the filter object that springdoc flattens into query
            // parameters; creationTime.from and creationTime.to bind to the nested DateTimeRange.
            @Parameter(name = "name", description = "Filter by restore point name"),
            @Parameter(name = "backupId", description = "Filter by backup id"),
            @Parameter(name = "creationTime.from",
                    description = "The beginning of the range for the restore point start date and time",
                    schema = @Schema(example = "2025-01-30T01:21:31.123Z")),
            @Parameter(name = "creationTime.to",
                    description = "The end of the range for the restore point start date and time",
                    schema = @Schema(example = "2025-01-31T01:21:31.123Z"))
    })
    public ResponseEntity<List<RestorePoint>> getRestorePoints(
            @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            @ParameterObject GetRestorePointsGetRestorePointsFilterParameter filter) {
        // The ADBM id is unboxed to int, so a null id throws NullPointerException here.
        int clusterAdbmId = clustersService.getClusterAdbmId(clusterId);

        // The name filter is URL-encoded as UTF-8. For example, "point 1" becomes "point+1".
        String name = LangUtils.elvis(filter.getName(), it -> URLEncoder.encode(it, StandardCharsets.UTF_8));
        // The backup id is forwarded unchanged and may be null.
        UUID backupId = filter.getBackupId();
        Long dateTimeFrom = null, dateTimeTo = null;
        // The date bounds come from the filter's creationTime. Without it both bounds stay null.
        DateTimeRange startTime = filter.getCreationTime();
        if (startTime != null) {
            // The two bounds are mapped separately into the Long values that the ADBM query takes.
            dateTimeFrom = mapper.map(startTime.getFrom());
            dateTimeTo = mapper.map(startTime.getTo());
        }

        // The int ADBM id goes straight into this query, whereas the backups listing passes it as
        // a string.
        List<io.arenadata.adpgc.adbm.model.RestorePoint> backupRestorePoints = api.getBackupApi()
            .getBackupRestorePoints(clusterAdbmId, RestUtil.getAuthenticationName(), name, dateTimeFrom, dateTimeTo, backupId);

        // The list overload of map turns the ADBM restore point models into the API's RestorePoint
        // models.
        List<RestorePoint> result = mapper.map(backupRestorePoints);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<RestorePoint> getRestorePointById(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            Integer restorePointId) {
        // As in getRestorePoints, the ADBM id is unboxed to int before the lookup.
        int clusterAdbmId = clustersService.getClusterAdbmId(clusterId);

        // The restore point is fetched with the cluster's ADBM id and its own id. Unlike backups
        // and configs, no separate ownership check is made here.
        io.arenadata.adpgc.adbm.model.RestorePoint restorePoint = api.getBackupApi()
            .getBackupRestorePointById(clusterAdbmId, RestUtil.getAuthenticationName(), restorePointId);

        RestorePoint result = mapper.map(restorePoint);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<RestorePointTemplate> getRestorePointTemplate(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId) {

        int clusterAdbmId = clustersService.getClusterAdbmId(clusterId);
        // The template is read from the control panel API, unlike the list and single reads, which
        // use the backup API.
        RestorePointAction restorePointTemplate = api.getControlPanelApi()
            .getClusterRestorePoint(clusterAdbmId, RestUtil.getAuthenticationName());

        // The platform cluster UUID is passed to the mapper alongside the ADBM template.
        RestorePointTemplate result = mapper.map(restorePointTemplate, clusterId);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }
}

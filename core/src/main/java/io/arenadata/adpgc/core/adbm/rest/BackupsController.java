/*
 * Exposes REST endpoints to list, create, inspect and delete a cluster's backups and to fetch a
 * backup template. ClustersService turns this service's cluster UUIDs into ADBM cluster ids, and
 * the ADBM clients from AdbmApiFactory are called with the current authentication name. Creation
 * and deletion run through AdbmActionTemplate.start with ActionKind.BACKUP or DELETE_BACKUP and
 * answer 201 with a ClusterAction; reads answer 200. Single-backup calls go through
 * getAndValidateBackup first, so a backup is returned or deleted only when its ADBM cluster id
 * matches the requested cluster.
 */
package io.arenadata.adpgc.core.adbm.rest;

import io.arenadata.adpgc.adbm.model.BackupRow;
import io.arenadata.adpgc.adbm.model.BackupStatus;
import io.arenadata.adpgc.adbm.model.BackupType;
import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.common.utils.LangUtils;
import io.arenadata.adpgc.core.adbm.AdbmActionTemplate;
import io.arenadata.adpgc.core.adbm.AdbmApiFactory;
import io.arenadata.adpgc.core.adbm.AdbmMapper;
import io.arenadata.adpgc.core.adbm.AdbmService;
import io.arenadata.adpgc.core.adbm.api.BackupsApi;
import io.arenadata.adpgc.core.adbm.api.model.Backup;
import io.arenadata.adpgc.core.adbm.api.model.BackupDetails;
import io.arenadata.adpgc.core.adbm.api.model.BackupTemplate;
import io.arenadata.adpgc.core.adbm.api.model.BackupsSortColumn;
import io.arenadata.adpgc.core.adbm.api.model.ClusterAction;
import io.arenadata.adpgc.core.adbm.api.model.CreateBackupRequest;
import io.arenadata.adpgc.core.adbm.api.model.DateTimeRange;
import io.arenadata.adpgc.core.adbm.api.model.GetBackupsGetBackupsFilterParameter;
import io.arenadata.adpgc.core.adbm.api.model.TableSortDirection;
import io.arenadata.adpgc.core.exception.ResourceNotFoundException;
import io.arenadata.adpgc.core.service.ClustersService;
import io.arenadata.adpgc.core.utils.RestUtil;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.annotation.PostConstruct;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.convert.converter.Converter;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@RequiredArgsConstructor
@Controller
@ConditionalOnProperty("adpgc.core.adbm.enabled")
public class BackupsController implements BackupsApi {

    /**
     * The registry is injected only to register the sort-column converter in init.
     */
    private final FormatterRegistry registry;
    private final ClustersService clustersService;
    private final AdbmApiFactory api;
    private final AdbmMapper mapper = AdbmMapper.INSTANCE;
    private final AdbmService adbmService;
    private final AdbmActionTemplate adbmActionTemplate;

    @PostConstruct
    public void init() {
        // Registered after construction so request binding can turn a sortColumn string into
        // BackupsSortColumn through its fromValue lookup.
        registry.addConverter(new StringToSortColumnConverter());
    }

    @Override
    @Parameters({
            @Parameter(name = "backupName", description = "Filter by backup name"),
            @Parameter(name = "backupType", description = "Filter by backup type"),
            @Parameter(name = "backupStatus", description = "Filter by backup status"),
            @Parameter(name = "startTime.from",
                    description = "The beginning of the range for the backup creation date and time",
                    schema = @Schema(example = "2025-01-30T01:21:31.123Z")),
            @Parameter(name = "startTime.to",
                    description = "The end of the range for the backup creation date and time",
                    schema = @Schema(example = "2025-01-31T01:21:31.123Z"))
    })
    public ResponseEntity<List<Backup>> getBackups(
            @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            Integer limit, Integer offset, TableSortDirection sortDirection,
            BackupsSortColumn sortColumn, @ParameterObject GetBackupsGetBackupsFilterParameter filter) {
        // The integer ADBM cluster id is turned into a string because the listing call takes it in
        // that form.
        String clusterAdbmId = clustersService.getClusterAdbmId(clusterId).toString();
        String backupType = LangUtils.elvis(mapper.map(filter.getBackupType()), BackupType::getValue);
        String backupStatus = LangUtils.elvis(mapper.map(filter.getBackupStatus()), BackupStatus::getValue);
        // The name filter is URL-encoded as UTF-8 before it is sent, so "daily backup" becomes
        // "daily+backup".
        String backupName = LangUtils.elvis(filter.getBackupName(), it -> URLEncoder.encode(it, StandardCharsets.UTF_8));
        // Both time bounds stay null when no startTime range is given; with a range, from and to
        // are each converted to a Long by the mapper.
        Long dateTimeFrom = null, dateTimeTo = null;
        DateTimeRange startTime = filter.getStartTime();
        if (startTime != null) {
            dateTimeFrom = mapper.map(startTime.getFrom());
            dateTimeTo = mapper.map(startTime.getTo());
        }
        // the backup name column is called "name" on the ADBM side
        String sortColumnValue = LangUtils.elvis(sortColumn, column -> column == BackupsSortColumn.BACKUPNAME ? "name" : column.getValue());
        // Sort direction is sent as its string value and, unlike the column, needs no renaming.
        String sortDirectionValue = LangUtils.elvis(sortDirection, TableSortDirection::getValue);

        // Arguments are positional, with offset passed ahead of limit, so this order must match
        // the client's parameter list.
        List<BackupRow> backups = api.getBackupApi()
            .getBackups(RestUtil.getAuthenticationName(), backupType, clusterAdbmId, dateTimeFrom, dateTimeTo,
                backupStatus, offset, limit, sortColumnValue, sortDirectionValue, backupName);

        List<Backup> result = mapper.mapBackupRows(backups);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<ClusterAction> postBackup(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            CreateBackupRequest createBackupRequest) {

        // The mapped request is given rpName "-" before it is sent, whatever the API request
        // contained.
        var adbmRequest = mapper.map(createBackupRequest);
        adbmRequest.setRpName("-");

        // The template receives the original request, while the callback sends the mapped one to
        // ADBM for the ADBM cluster id the template passes in.
        ClusterAction result = adbmActionTemplate.start(
                ActionKind.BACKUP,
                clusterId,
                createBackupRequest,
                clusterAdbmId -> api.getControlPanelApi().postClusterBackupAdpg(
                        clusterAdbmId,
                        RestUtil.getAuthenticationName(),
                        adbmRequest
                )
        );
        return new ResponseEntity<>(result, HttpStatus.CREATED);
    }

    @Override
    public ResponseEntity<BackupDetails> getBackup(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            UUID backupId) {

        io.arenadata.adpgc.adbm.model.Backup backup = getAndValidateBackup(clusterId, backupId);

        BackupDetails result = mapper.map(backup);
        // The mapped details carry ADBM's view of the config, so its cluster id is replaced with
        // the cluster UUID given in the request.
        result.getBackupConfig().setClusterId(clusterId);

        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<ClusterAction> deleteBackup(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId,
            UUID backupId) {

        // Validation runs before the action starts, so another cluster's backup is rejected as not
        // found without starting a deletion.
        getAndValidateBackup(clusterId, backupId);

        ClusterAction result =  adbmActionTemplate.start(
                ActionKind.DELETE_BACKUP,
                clusterId,
                backupId,
                clusterAdbmId -> api.getControlPanelApi().deleteBackupAdpg(RestUtil.getAuthenticationName(), backupId)
        );
        return new ResponseEntity<>(result, HttpStatus.CREATED);
    }

    @Override
    public ResponseEntity<BackupTemplate> getBackupTemplate(
        @Schema(example = "ef24aefb-51ca-4989-92d5-81e56b63cc95") UUID clusterId) {

        var cluster = clustersService.getClusterRecord(clusterId);
        // Template building is delegated to AdbmService, which gets the full cluster record rather
        // than only its ADBM id.
        BackupTemplate result = adbmService.getBackupTemplate(cluster, RestUtil.getAuthenticationName());
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    /**
     * Unlike the config check, the backup's own clusterId is compared directly with the cluster's
     * ADBM id. A mismatch, for example 7 against 9, raises ResourceNotFoundException naming the
     * backup and cluster UUIDs.
     */
    private io.arenadata.adpgc.adbm.model.Backup getAndValidateBackup(UUID clusterId, UUID backupId) {
        var cluster = clustersService.getClusterRecord(clusterId);
        var backup = api.getBackupApi()
                .getBackup(backupId, RestUtil.getAuthenticationName());

        if (!cluster.getAdbmId().equals(backup.getClusterId())) {
            throw new ResourceNotFoundException("Backup [%s] was not found in the cluster [%s]"
                    .formatted(backupId, clusterId));
        }
        return backup;
    }

    /**
     * Being static, it holds no reference to the controller; conversion is just
     * BackupsSortColumn.fromValue on the raw string.
     */
    public static class StringToSortColumnConverter implements Converter<String, BackupsSortColumn> {

        @Override
        public BackupsSortColumn convert(String source) {
            return BackupsSortColumn.fromValue(source);
        }
    }
}

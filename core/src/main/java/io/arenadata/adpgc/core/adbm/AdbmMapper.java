/*
 * Converts data between three model families: the service's own API models, its database records
 * (cluster and action rows), and the request and response models of the ADBM client. MapStruct
 * generates the bulk of the conversions from the abstract methods and their property rules. The
 * default methods supply hand-written conversions that the generated code picks by parameter and
 * return type. Examples are epoch milliseconds to and from OffsetDateTime, ADBM status strings to
 * cluster action statuses, per-host progress aggregation, and exclude-path splitting. Apart from
 * two constants the interface keeps no state, so any method can be called in any order.
 */
package io.arenadata.adpgc.core.adbm;

import io.arenadata.adpgc.adbm.model.ActionDetails;
import io.arenadata.adpgc.adbm.model.AvailableClusterAction;
import io.arenadata.adpgc.adbm.model.BackupConfig;
import io.arenadata.adpgc.adbm.model.BackupGeneralOption;
import io.arenadata.adpgc.adbm.model.BackupRequest;
import io.arenadata.adpgc.adbm.model.BackupRow;
import io.arenadata.adpgc.adbm.model.BackupStatus;
import io.arenadata.adpgc.adbm.model.BackupStorage;
import io.arenadata.adpgc.adbm.model.BackupType;
import io.arenadata.adpgc.adbm.model.BufferSize;
import io.arenadata.adpgc.adbm.model.ClusterAction;
import io.arenadata.adpgc.adbm.model.ClusterBackupConfig;
import io.arenadata.adpgc.adbm.model.ClusterBackupConfigVersion;
import io.arenadata.adpgc.adbm.model.ClusterProgress;
import io.arenadata.adpgc.adbm.model.ClusterType;
import io.arenadata.adpgc.adbm.model.CreateBackupConfigRequest;
import io.arenadata.adpgc.adbm.model.CreateBackupStorageRequest;
import io.arenadata.adpgc.adbm.model.CreateClusterRequestV2;
import io.arenadata.adpgc.adbm.model.CreateRestorePointRequest;
import io.arenadata.adpgc.adbm.model.CreateSchedule;
import io.arenadata.adpgc.adbm.model.FastStart;
import io.arenadata.adpgc.adbm.model.Restore;
import io.arenadata.adpgc.adbm.model.RestorePointAction;
import io.arenadata.adpgc.adbm.model.RestoreRequestAdpg;
import io.arenadata.adpgc.adbm.model.RestoreStatus;
import io.arenadata.adpgc.adbm.model.S3StorageRequest;
import io.arenadata.adpgc.adbm.model.SegmentProgress;
import io.arenadata.adpgc.adbm.model.StorageOptions;
import io.arenadata.adpgc.adbm.model.UpdateBackupStorageRequest;
import io.arenadata.adpgc.adbm.model.UpdateS3StorageRequest;
import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.adbm.api.model.ActionProgress;
import io.arenadata.adpgc.core.adbm.api.model.Backup;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigCompressionOps;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigDetails;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigGeneralOps;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigReference;
import io.arenadata.adpgc.core.adbm.api.model.BackupDetails;
import io.arenadata.adpgc.core.adbm.api.model.BackupStorageDetails;
import io.arenadata.adpgc.core.adbm.api.model.BackupStorageStatus;
import io.arenadata.adpgc.core.adbm.api.model.CreateBackupRequest;
import io.arenadata.adpgc.core.adbm.api.model.CreateRestoreRequest;
import io.arenadata.adpgc.core.adbm.api.model.HostProgress;
import io.arenadata.adpgc.core.adbm.api.model.NewS3StorageOps;
import io.arenadata.adpgc.core.adbm.api.model.RestoreDetails;
import io.arenadata.adpgc.core.adbm.api.model.RestorePoint;
import io.arenadata.adpgc.core.adbm.api.model.RestorePointTemplate;
import io.arenadata.adpgc.core.adbm.api.model.RestoreTargetBackup;
import io.arenadata.adpgc.core.adbm.api.model.RestoreTargetTime;
import io.arenadata.adpgc.core.adbm.api.model.RestoreTargetType;
import io.arenadata.adpgc.core.adbm.api.model.RestoreType;
import io.arenadata.adpgc.core.adbm.api.model.S3StorageOps;
import io.arenadata.adpgc.core.adbm.api.model.Schedule;
import io.arenadata.adpgc.core.api.model.ClusterActionDetails;
import io.arenadata.adpgc.core.api.model.ClusterActionStatus;
import io.arenadata.adpgc.core.api.model.ClusterDetailsAdbmClusterData;
import io.arenadata.adpgc.core.mappers.CommonMapper;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.Getter;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingConstants;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.ValueMapping;
import org.mapstruct.ValueMappings;
import org.mapstruct.factory.Mappers;

/**
 * Conversions not defined in this interface, such as the named fromJsonNullableToValueOrNull, are
 * looked up in CommonMapper.
 */
@Mapper(uses = CommonMapper.class)
public interface AdbmMapper {
    /**
     * Mappers.getMapper loads the generated implementation class, so code that does not inject the
     * mapper shares this single instance.
     */
    AdbmMapper INSTANCE = Mappers.getMapper(AdbmMapper.class);
    /**
     * Joins and splits exclude paths, so the list [a, b] is sent to ADBM as "a;b" and "a;b" comes
     * back as [a, b].
     */
    String EXCLUDE_PATH_SEPARATOR = ";";
    /**
     * Name that mapRestoredDatabases and addPostgresToDatabases put into every restored or
     * restorable database list.
     */
    String POSTGRES_DATABASE_NAME = "postgres";

    /**
     * The cluster id becomes guid and the bundle version becomes version. The backup config,
     * timeline and ic proxy delta targets, including their JsonNullable wrappers, are ignored, so
     * the generated code leaves them at the request's defaults.
     */
    @Mappings({
            @Mapping(target = "guid", source = "id"),
            @Mapping(target = "version", source = "bundleVersion"),
            @Mapping(target = "backupConfigId", ignore = true),
            @Mapping(target = "backupConfigId_JsonNullable", ignore = true),
            @Mapping(target = "timelineId", ignore = true),
            @Mapping(target = "timelineId_JsonNullable", ignore = true),
            @Mapping(target = "icProxyPortDelta", ignore = true)
    })
    CreateClusterRequestV2 toCreateClusterRequest(ClusterRecord clusterRecord);

    /**
     * The switch has no default, so a new constant in the source enum stops compilation until it
     * is handled here. A null type throws NullPointerException. Three kinds (EE, EE_1C, ADPG_X)
     * are all sent as ADPG.
     */
    default ClusterType toAdbmClusterType(io.arenadata.adpgc.core.model.enums.ClusterType type) {
        return switch (type) {
            case EE, EE_1C, ADPG_X -> ClusterType.ADPG;
            case PG -> ClusterType.PURE_POSTGRES;
        };
    }

    ClusterDetailsAdbmClusterData toAdbmClusterData(ClusterAction clusterAction);

    /**
     * Generated update method that writes the source's properties onto an existing target instead
     * of creating a new object.
     */
    void copy(ClusterActionDetails source, @MappingTarget ClusterActionDetails target);

    /**
     * Used by generated methods wherever a Long must become an OffsetDateTime. The value is read
     * as epoch milliseconds in UTC, so 0 becomes 1970-01-01T00:00Z, and null passes through as
     * null.
     */
    default OffsetDateTime map(Long value) {
        if (value == null) {
            return null;
        }
        return Instant.ofEpochMilli(value).atOffset(ZoneOffset.UTC);
    }

    /**
     * Inverse of the conversion above. Any offset is normalised through the instant, and precision
     * below a millisecond is dropped.
     */
    default Long map(OffsetDateTime value) {
        if (value == null) {
            return null;
        }
        return value.toInstant().toEpochMilli();
    }

    /**
     * Most fields come from the nested actionData. The type is always the constant ADBM,
     * updateTime is taken from endTime, and the start options become the request. parentId and
     * hostname are left unset.
     */
    @Mappings({
            @Mapping(target = "id", source = "actionData.id"),
            @Mapping(target = "name", source = "actionData.name"),
            @Mapping(target = "type", constant = "ADBM"),
            @Mapping(target = "status", source = "actionData.status"),
            @Mapping(target = "username", source = "actionData.username"),
            @Mapping(target = "updateTime", source = "endTime"),
            @Mapping(target = "request", source = "actionData.startOptions"),
            @Mapping(target = "parentId", ignore = true),
            @Mapping(target = "hostname", ignore = true)
    })
    ClusterActionDetails toActionDetails(ActionDetails actionDetails);

    /**
     * Lookup goes through AdbmActionStatus.from, which matches exactly and case-sensitively.
     * Unknown text therefore yields UNKNOWN instead of an exception: "done" gives DONE, but "Done"
     * gives UNKNOWN. Stopped, terminating and warning are all reported as FAILED, and awaiting as
     * INITIATED.
     */
    default ClusterActionStatus toClusterActionStatus(String value) {
        if (value == null) {
            return null;
        }
        return switch (AdbmActionStatus.from(value)) {
            case STARTED -> ClusterActionStatus.RUNNING;
            case STOPPED -> ClusterActionStatus.FAILED;
            case DONE -> ClusterActionStatus.DONE;
            case FAILED -> ClusterActionStatus.FAILED;
            case TERMINATING -> ClusterActionStatus.FAILED;
            case AWAITING -> ClusterActionStatus.INITIATED;
            case UNKNOWN -> ClusterActionStatus.UNKNOWN;
            case WARNING -> ClusterActionStatus.FAILED;
        };
    }

    Schedule map(io.arenadata.adpgc.adbm.model.Schedule schedule);

    /**
     * The JsonNullable wrappers are ignored, and deletedBackupTtlMinutes is always set from the
     * constant "0" converted to the target's type.
     */
    @Mappings({
            @Mapping(target = "backupDiffCron_JsonNullable", ignore = true),
            @Mapping(target = "backupFullCron_JsonNullable", ignore = true),
            @Mapping(target = "backupIncrCron_JsonNullable", ignore = true),
            @Mapping(target = "restorePointCron_JsonNullable", ignore = true),
            @Mapping(target = "cleanupCron_JsonNullable", ignore = true),
            @Mapping(target = "deletedBackupTtlMinutes", constant = "0")
    })
    CreateSchedule map(io.arenadata.adpgc.core.adbm.api.model.CreateSchedule createSchedule);

    /**
     * Sends the enum's own value string in lower case, so a status whose value is "ACTIVE" becomes
     * "active". Null stays null.
     */
    default String map(BackupStorageStatus value) {
        if (value == null) {
            return null;
        }
        return value.getValue().toLowerCase();
    }

    /**
     * Maps element by element through map(BackupStorage) below, so each id is copied from
     * backupStorageId.
     */
    List<io.arenadata.adpgc.core.adbm.api.model.BackupStorage> mapStorages(List<BackupStorage> backupStorages);

    @Mapping(target = "id", source = "backupStorageId")
    io.arenadata.adpgc.core.adbm.api.model.BackupStorage map(BackupStorage storage);

    /**
     * updateTime and status are left unset because the ADBM details are not mapped onto them.
     */
    @Mappings({
            @Mapping(target = "id", source = "backupStorageId"),
            @Mapping(target = "updateTime", ignore = true),
            @Mapping(target = "status", ignore = true)
    })
    BackupStorageDetails map(io.arenadata.adpgc.adbm.model.BackupStorageDetails backupStorage);

    CreateBackupStorageRequest map(io.arenadata.adpgc.core.adbm.api.model.CreateBackupStorageRequest request);

    /**
     * Used for creation. caPath is never set, and the two JsonNullable key fields are unwrapped by
     * the named CommonMapper method into a plain value or null.
     */
    @Mappings({
            @Mapping(target = "caPath", ignore = true),
            @Mapping(target = "kmsKeyId", qualifiedByName = "fromJsonNullableToValueOrNull"),
            @Mapping(target = "sseCustomerKey", qualifiedByName = "fromJsonNullableToValueOrNull")
    })
    S3StorageRequest map(NewS3StorageOps storageOps);

    UpdateBackupStorageRequest map(io.arenadata.adpgc.core.adbm.api.model.UpdateBackupStorageRequest request);

    /**
     * Used for updates. Unlike the create mapping above, the JsonNullable wrappers are copied as
     * they are into the _JsonNullable targets and the plain setters are ignored, so ADBM still
     * sees whether a key was left out or explicitly set to null.
     */
    @Mappings({
            @Mapping(target = "caPath", ignore = true),
            @Mapping(target = "kmsKeyId_JsonNullable", source = "kmsKeyId"),
            @Mapping(target = "kmsKeyId", ignore = true),
            @Mapping(target = "sseCustomerKey_JsonNullable", source = "sseCustomerKey"),
            @Mapping(target = "sseCustomerKey", ignore = true)
    })
    UpdateS3StorageRequest map(S3StorageOps storageOps);

    /**
     * The source "." passes the whole request to toStorageOptions, which gathers fields from both
     * generalOps and archiveOps. The stanza name is lifted out of archiveOps, and workspaceOps is
     * left unset.
     */
    @Mappings({
            @Mapping(target = "stanzaName", source = "archiveOps.stanzaName"),
            @Mapping(target = "storageOps", source = "."),
            @Mapping(target = "workspaceOps", ignore = true)
    })
    CreateBackupConfigRequest map(io.arenadata.adpgc.core.adbm.api.model.CreateBackupConfigRequest backupConfig);

    /**
     * The excludePath list is joined with ";" by the list-to-string overload of mapExcludePath.
     * archiveCommand is always left unset.
     */
    @Mappings({
            @Mapping(target = "storageId", source = "generalOps.storageId"),
            @Mapping(target = "excludePath", source = "generalOps.excludePath", qualifiedByName = "mapExcludePath"),
            @Mapping(target = "relativePath", source = "generalOps.storageRelativePath"),
            @Mapping(target = "archiveTimeout", source = "archiveOps.archiveTimeout"),
            @Mapping(target = "archiveCommand", ignore = true)
    })
    StorageOptions toStorageOptions(
            io.arenadata.adpgc.core.adbm.api.model.CreateBackupConfigRequest backupConfig);

    /**
     * The mapping is one to one by numeric size, for example NUMBER_64 to _64. A null input throws
     * NullPointerException from the switch.
     */
    default BufferSize map(BackupConfigCompressionOps.BufferSizeEnum from) {
        return switch (from) {
            case NUMBER_1 -> BufferSize._1;
            case NUMBER_2 -> BufferSize._2;
            case NUMBER_4 -> BufferSize._4;
            case NUMBER_8 -> BufferSize._8;
            case NUMBER_16 -> BufferSize._16;
            case NUMBER_32 -> BufferSize._32;
            case NUMBER_64 -> BufferSize._64;
            case NUMBER_128 -> BufferSize._128;
            case NUMBER_256 -> BufferSize._256;
            case NUMBER_512 -> BufferSize._512;
        };
    }

    /**
     * Inverse of the size mapping above. It covers the same ten sizes, so a round trip returns the
     * original constant.
     */
    default BackupConfigCompressionOps.BufferSizeEnum map(BufferSize from) {
        return switch (from) {
            case _1 -> BackupConfigCompressionOps.BufferSizeEnum.NUMBER_1;
            case _2 -> BackupConfigCompressionOps.BufferSizeEnum.NUMBER_2;
            case _4 -> BackupConfigCompressionOps.BufferSizeEnum.NUMBER_4;
            case _8 -> BackupConfigCompressionOps.BufferSizeEnum.NUMBER_8;
            case _16 -> BackupConfigCompressionOps.BufferSizeEnum.NUMBER_16;
            case _32 -> BackupConfigCompressionOps.BufferSizeEnum.NUMBER_32;
            case _64 -> BackupConfigCompressionOps.BufferSizeEnum.NUMBER_64;
            case _128 -> BackupConfigCompressionOps.BufferSizeEnum.NUMBER_128;
            case _256 -> BackupConfigCompressionOps.BufferSizeEnum.NUMBER_256;
            case _512 -> BackupConfigCompressionOps.BufferSizeEnum.NUMBER_512;
        };
    }

    /**
     * The nested archiveOps is built from storageOps.archiveTimeout and the top-level stanza name.
     * generalOps is built from the whole config through toBackupConfigGeneralOps, and id becomes
     * backupConfigId.
     */
    @Mappings({
            @Mapping(target = "archiveOps.archiveTimeout", source = "storageOps.archiveTimeout"),
            @Mapping(target = "archiveOps.stanzaName", source = "stanzaName"),
            @Mapping(target = "generalOps", source = "."),
            @Mapping(target = "backupConfigId", source = "id")
    })
    BackupConfigDetails map(BackupConfig backupConfig);

    /**
     * Passes the general options and storage options together to the two-source mapping below.
     * That mapping needs both parts because the relative path and exclude paths live in
     * storageOps.
     */
    default BackupConfigGeneralOps toBackupConfigGeneralOps(BackupConfig backupConfig) {
        return map(backupConfig.getGeneralOps(), backupConfig.getStorageOps());
    }

    /**
     * Properties are matched by name across both sources. The relative path is renamed, and the
     * exclude path string is split into a list.
     */
    @Mappings({
            @Mapping(target = "storageRelativePath", source = "storageOps.relativePath"),
            @Mapping(target = "excludePath", source = "storageOps.excludePath", qualifiedByName = "mapExcludePath")
    })
    BackupConfigGeneralOps map(BackupGeneralOption backupGeneralOption, StorageOptions storageOps);

    /**
     * String.split treats ";" as a regular expression that matches itself. Trailing empty entries
     * are dropped, so "a;b;" gives [a, b], while "" gives a list holding one empty string. The
     * returned list is unmodifiable.
     */
    @Named("mapExcludePath")
    default List<String> mapExcludePath(String value) {
        if (value == null) {
            return null;
        }
        return Arrays.stream(value.split(EXCLUDE_PATH_SEPARATOR)).toList();
    }

    /**
     * Both overloads share one qualifier name, and MapStruct chooses between them by parameter
     * type. [a, b] becomes "a;b", and an empty list becomes "".
     */
    @Named("mapExcludePath")
    default String mapExcludePath(List<String> value) {
        if (value == null) {
            return null;
        }
        return String.join(EXCLUDE_PATH_SEPARATOR, value);
    }

    /**
     * A null FastStart throws NullPointerException because the switch has no null case.
     */
    default Boolean map(FastStart from) {
        return switch (from) {
            case TRUE -> Boolean.TRUE;
            case FALSE -> Boolean.FALSE;
        };
    }

    List<io.arenadata.adpgc.core.adbm.api.model.BackupConfig> mapBackupConfig(List<ClusterBackupConfig> backupConfigs);

    /**
     * The config's creation time is reported as its updateTime.
     */
    @Mapping(target = "updateTime", source = "createdAt")
    io.arenadata.adpgc.core.adbm.api.model.BackupConfig map(ClusterBackupConfig backupConfig);

    io.arenadata.adpgc.core.adbm.api.model.ClusterAction map(io.arenadata.adpgc.core.api.model.ClusterAction action);

    /**
     * Enum constants map by identical name. MapStruct reports any source constant without a match
     * when it generates the code.
     */
    BackupType map(io.arenadata.adpgc.core.adbm.api.model.BackupType type);

    io.arenadata.adpgc.core.adbm.api.model.BackupType map(BackupType type);

    BackupStatus map(io.arenadata.adpgc.core.adbm.api.model.BackupStatus status);

    /**
     * TERMINATING is shown as FAILED and RESUME as RUNNING. All other constants map by name.
     */
    @ValueMappings({
            @ValueMapping(source = "TERMINATING", target = "FAILED"),
            @ValueMapping(source = "RESUME", target = "RUNNING")
    })
    io.arenadata.adpgc.core.adbm.api.model.BackupStatus map(BackupStatus status);

    List<Backup> mapBackupRows(List<BackupRow> backupRows);

    Backup map(BackupRow backupRow);

    /**
     * Returns null when there is no progress or no segment list, and an empty list gives 0.0 with
     * no hosts. A missing complete or total counts as 0. The overall figure is weighted by segment
     * size rather than averaged per host: a host at 1/1 (100%) and a host at 0/99 (0%) give 1/100
     * = 1%, not 50%. A host with total 0 reports 0% whatever its complete count.
     */
    default ActionProgress map(ClusterProgress clusterProgress) {
        if ((clusterProgress == null) || (clusterProgress.getSegmentProgress() == null)) {
            return null;
        }
        long totalComplete = 0;
        long totalTotal = 0;
        List<HostProgress> hostProgress = new ArrayList<>();
        for (SegmentProgress sp : clusterProgress.getSegmentProgress()) {
            long complete = Objects.requireNonNullElse(sp.getComplete(), 0L);
            long total = Objects.requireNonNullElse(sp.getTotal(), 0L);
            totalComplete += complete;
            totalTotal += total;
            double hostPercent = (total != 0) ? 100.0 * complete / total : 0.0;
            hostProgress.add(new HostProgress(sp.getHostName(), hostPercent));
        }
        double totalProgress = totalTotal > 0 ? 100.0 * totalComplete / totalTotal : 0.0;
        ActionProgress result = new ActionProgress(totalProgress);
        result.setHostProgress(hostProgress);
        return result;
    }

    /**
     * The backup kind goes into backupType, and rpName is always the constant "-".
     */
    @Mappings({
            @Mapping(target = "backupType", source = "type"),
            @Mapping(target = "rpName", constant = "-")
    })
    BackupRequest map(CreateBackupRequest backupRequest);

    /**
     * repoSize is reported as backupSize, and the user is taken from the nested action data.
     */
    @Mappings({
            @Mapping(target = "backupSize", source = "repoSize"),
            @Mapping(target = "username", source = "actionData.username")
    })
    BackupDetails map(io.arenadata.adpgc.adbm.model.Backup backup);

    /**
     * Wraps the switch result so that RESUME, RESTORE_TABLE and TERMINATE produce an empty
     * Optional instead of an action kind. A null argument throws NullPointerException.
     */
    default Optional<ActionKind> toActionKind(AvailableClusterAction availableClusterAction) {
        return Optional.ofNullable(switch (availableClusterAction) {
            case APPLY_BACKUP_CONFIG -> ActionKind.APPLY_BACKUP_CONFIG;
            case BACKUP -> ActionKind.BACKUP;
            case CREATE_RESTORE_POINT -> ActionKind.CREATE_RESTORE_POINT;
            case VERIFY -> ActionKind.VERIFY;
            case CLEANUP -> ActionKind.CLEANUP;
            case RESTORE -> ActionKind.RESTORE;
            case RESUME, RESTORE_TABLE, TERMINATE -> null;
        });
    }

    /**
     * progress is left unset because the record has no source for it.
     */
    @Mapping(target = "progress", ignore = true)
    io.arenadata.adpgc.core.adbm.api.model.ClusterAction map(ActionRecord actionRecord);

    RestoreStatus map(io.arenadata.adpgc.core.adbm.api.model.RestoreStatus status);

    List<io.arenadata.adpgc.core.adbm.api.model.Restore> mapRestoreRows(List<Restore> rows);

    io.arenadata.adpgc.core.adbm.api.model.Restore map(Restore restore);

    /**
     * COPY, STREAMING and TABLE_RESTORE have no counterpart, so mapping them throws
     * IllegalArgumentException. The remaining constants map by name.
     */
    @ValueMappings({
            @ValueMapping(source = "COPY", target = MappingConstants.THROW_EXCEPTION),
            @ValueMapping(source = "STREAMING", target = MappingConstants.THROW_EXCEPTION),
            @ValueMapping(source = "TABLE_RESTORE", target = MappingConstants.THROW_EXCEPTION)
    })
    RestoreType map(io.arenadata.adpgc.adbm.model.RestoreType type);

    /**
     * STOPPED makes the generated method throw IllegalArgumentException. Every other status maps
     * by name.
     */
    @ValueMapping(source = "STOPPED", target = MappingConstants.THROW_EXCEPTION)
    io.arenadata.adpgc.core.adbm.api.model.RestoreStatus map(RestoreStatus status);

    /**
     * This mapping and the next form a pair, so RP_NAME and RESTORE_POINT round-trip into each
     * other.
     */
    @ValueMapping(source = "RP_NAME", target = "RESTORE_POINT")
    RestoreTargetType map(io.arenadata.adpgc.adbm.model.RestoreTargetType type);

    @ValueMapping(source = "RESTORE_POINT", target = "RP_NAME")
    io.arenadata.adpgc.adbm.model.RestoreTargetType map(RestoreTargetType type);

    /**
     * The database list goes through mapRestoredDatabases, so postgres is always listed. The
     * target type comes from target.type and is converted by the enum mapping above.
     */
    @Mappings({
            @Mapping(target = "username", source = "actionData.username"),
            @Mapping(target = "restoredDatabases", source = "databases", qualifiedByName = "mapRestoredDatabases"),
            @Mapping(target = "backupConfig", source = "restoreConfig"),
            @Mapping(target = "targetType", source = "target.type")
    })
    RestoreDetails map(io.arenadata.adpgc.adbm.model.RestoreDetails response);

    /**
     * Returns null both for a missing config and for one without an id, so a config with no id
     * reaches callers as absent. Only id and version are copied.
     */
    default BackupConfigReference map(ClusterBackupConfigVersion backupConfig) {
        if (backupConfig == null) {
            return null;
        }
        if (backupConfig.getId() == null) {
            return null;
        }
        BackupConfigReference backupConfigReference = new BackupConfigReference();

        backupConfigReference.setId(backupConfig.getId());
        backupConfigReference.setVersion(backupConfig.getVersion());

        return backupConfigReference;
    }

    /**
     * Copies the input into a mutable list, treating null as empty, and keeps its order. null
     * becomes [postgres], [db1] becomes [db1, postgres], and [postgres, db1] is left as it is.
     */
    @Named("mapRestoredDatabases")
    default List<String> mapRestoredDatabases(List<String> databases) {
        List<String> result = new ArrayList<>(Objects.requireNonNullElse(databases, List.of()));
        if (!result.contains(POSTGRES_DATABASE_NAME)) {
            result.add(POSTGRES_DATABASE_NAME);
        }
        return result;
    }

    /**
     * Each of the three restore builders fixes targetType to the constant that matches the kind of
     * its second argument: backup name, time or restore point name.
     */
    @Mapping(target = "targetType", constant = "BACKUP_NAME")
    RestoreRequestAdpg mapBackup(CreateRestoreRequest request, RestoreTargetBackup targetBackup);

    @Mapping(target = "targetType", constant = "TIME")
    RestoreRequestAdpg mapTime(CreateRestoreRequest request, RestoreTargetTime targetTime);

    @Mapping(target = "targetType", constant = "RP_NAME")
    RestoreRequestAdpg mapRestorePoint(CreateRestoreRequest request, String restorePoint);

    CreateRestorePointRequest map(io.arenadata.adpgc.core.adbm.api.model.CreateRestorePointRequest request);

    RestorePoint map(io.arenadata.adpgc.adbm.model.RestorePoint restorePoint);

    /**
     * Runs after every generated RestorePoint mapping, including each element of the list mapping.
     * Passing through a HashSet drops duplicates and loses order, so [db1, db1] becomes db1 and
     * postgres in no fixed order. A null database list throws NullPointerException.
     */
    @AfterMapping
    default void addPostgresToDatabases(@MappingTarget RestorePoint result) {
        var databases = new HashSet<>(result.getDatabases());
        databases.add(POSTGRES_DATABASE_NAME);
        result.setDatabases(databases.stream().toList());
    }

    /**
     * Maps each element through map(RestorePoint), so the postgres after-mapping applies to every
     * element.
     */
    List<RestorePoint> map(List<io.arenadata.adpgc.adbm.model.RestorePoint> restorePoints);

    /**
     * backupDateTime is reported as createTime.
     */
    @Mapping(target = "createTime", source = "backupDateTime")
    RestorePointTemplate map(RestorePointAction restorePointTemplate);

    /**
     * After the plain mapping, stamps the given cluster id onto the nested backup config. It skips
     * this when either the result or the config is null.
     */
    default RestorePointTemplate map(RestorePointAction restorePointTemplate, UUID clusterId) {
        RestorePointTemplate result = map(restorePointTemplate);

        if (result != null && result.getBackupConfig() != null) {
            result.getBackupConfig().setClusterId(clusterId);
        }

        return result;
    }

    /**
     * Status strings reported by ADBM, each tied to the lowercase text that from matches against.
     */
    enum AdbmActionStatus {
        STARTED("started"),
        STOPPED("stopped"),
        DONE("done"),
        FAILED("failed"),
        TERMINATING("terminating"),
        AWAITING("awaiting"),
        UNKNOWN("unknown"),
        WARNING("warning");

        @Getter
        private final String value;

        AdbmActionStatus(String value) {
            this.value = value;
        }

        /**
         * Linear scan over the constants with exact equality. "started" gives STARTED, while a
         * null or unknown string matches nothing and falls back to UNKNOWN.
         */
        public static AdbmActionStatus from(String value) {
            for (AdbmActionStatus status : AdbmActionStatus.values()) {
                if (status.value.equals(value)) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }
}

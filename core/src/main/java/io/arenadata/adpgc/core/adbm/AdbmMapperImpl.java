/*
 * Converts objects between the io.arenadata.adpgc.adbm.model client types, the core.adbm.api.model
 * and core.api.model types, and the ActionRecord and ClusterRecord table records, in both
 * directions. Each public method copies one object field by field, and nested objects, lists and
 * enums go through the protected and private helpers lower down. Enum conversions are switch
 * tables that throw IllegalArgumentException for any constant they do not list. List conversions
 * keep order and size and turn null elements into null entries. The class holds no mutable state.
 * Its only field is a shared CommonMapper, used to unwrap JsonNullable values and to convert
 * ActionRecord timestamps.
 */
package io.arenadata.adpgc.core.adbm;

import io.arenadata.adpgc.adbm.model.ActionData;
import io.arenadata.adpgc.adbm.model.ActionDetails;
import io.arenadata.adpgc.adbm.model.BackupCompressionOption;
import io.arenadata.adpgc.adbm.model.BackupCompressionType;
import io.arenadata.adpgc.adbm.model.BackupConfig;
import io.arenadata.adpgc.adbm.model.BackupGeneralOption;
import io.arenadata.adpgc.adbm.model.BackupRequest;
import io.arenadata.adpgc.adbm.model.BackupRow;
import io.arenadata.adpgc.adbm.model.BackupRunOption;
import io.arenadata.adpgc.adbm.model.BackupStatus;
import io.arenadata.adpgc.adbm.model.BackupStorage;
import io.arenadata.adpgc.adbm.model.BackupTimeoutOption;
import io.arenadata.adpgc.adbm.model.BackupType;
import io.arenadata.adpgc.adbm.model.BufferSizeUnit;
import io.arenadata.adpgc.adbm.model.BundleLimitUnit;
import io.arenadata.adpgc.adbm.model.BundleSizeUnit;
import io.arenadata.adpgc.adbm.model.ClusterAction;
import io.arenadata.adpgc.adbm.model.ClusterBackupConfig;
import io.arenadata.adpgc.adbm.model.CreateBackupConfigRequest;
import io.arenadata.adpgc.adbm.model.CreateBackupStorageRequest;
import io.arenadata.adpgc.adbm.model.CreateClusterRequestV2;
import io.arenadata.adpgc.adbm.model.CreateRestorePointRequest;
import io.arenadata.adpgc.adbm.model.CreateSchedule;
import io.arenadata.adpgc.adbm.model.FileLogLevel;
import io.arenadata.adpgc.adbm.model.Restore;
import io.arenadata.adpgc.adbm.model.RestorePointAction;
import io.arenadata.adpgc.adbm.model.RestoreRequestAdpg;
import io.arenadata.adpgc.adbm.model.RestoreStatus;
import io.arenadata.adpgc.adbm.model.RestoreTarget;
import io.arenadata.adpgc.adbm.model.S3KeyType;
import io.arenadata.adpgc.adbm.model.S3Storage;
import io.arenadata.adpgc.adbm.model.S3StorageRequest;
import io.arenadata.adpgc.adbm.model.S3UriType;
import io.arenadata.adpgc.adbm.model.ServiceStatus;
import io.arenadata.adpgc.adbm.model.StorageOptions;
import io.arenadata.adpgc.adbm.model.UpdateBackupStorageRequest;
import io.arenadata.adpgc.adbm.model.UpdateS3StorageRequest;
import io.arenadata.adpgc.core.adbm.api.model.ActionProgress;
import io.arenadata.adpgc.core.adbm.api.model.Backup;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigArchiveOps;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigCompressionOps;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigDetails;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigGeneralOps;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigRunOps;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigStatus;
import io.arenadata.adpgc.core.adbm.api.model.BackupConfigTimeoutOps;
import io.arenadata.adpgc.core.adbm.api.model.BackupDetails;
import io.arenadata.adpgc.core.adbm.api.model.BackupStorageDetails;
import io.arenadata.adpgc.core.adbm.api.model.BackupStorageStatus;
import io.arenadata.adpgc.core.adbm.api.model.BackupStorageType;
import io.arenadata.adpgc.core.adbm.api.model.ClusterActionStatus;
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
import io.arenadata.adpgc.core.adbm.api.model.S3StorageDetails;
import io.arenadata.adpgc.core.adbm.api.model.S3StorageKeyType;
import io.arenadata.adpgc.core.adbm.api.model.S3StorageOps;
import io.arenadata.adpgc.core.adbm.api.model.S3StorageUriType;
import io.arenadata.adpgc.core.adbm.api.model.Schedule;
import io.arenadata.adpgc.core.adbm.api.model.ServerSideEncryptionType;
import io.arenadata.adpgc.core.api.model.ClusterActionDetails;
import io.arenadata.adpgc.core.api.model.ClusterActionType;
import io.arenadata.adpgc.core.api.model.ClusterDetailsAdbmClusterData;
import io.arenadata.adpgc.core.api.model.ClusterStatus;
import io.arenadata.adpgc.core.mappers.CommonMapper;
import io.arenadata.adpgc.core.model.enums.ActionStatus;
import io.arenadata.adpgc.core.model.enums.ActionType;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Each method builds a new target object on every call, so results share no instance with earlier
 * calls, apart from list elements and values that are passed through without conversion.
 */
public class AdbmMapperImpl implements AdbmMapper {

    /**
     * Taken from the CommonMapper.INSTANCE singleton once, when the mapper is constructed. It is
     * used only where JsonNullable fields must be unwrapped and where ActionRecord times must be
     * converted.
     */
    private final CommonMapper commonMapper = CommonMapper.INSTANCE;

    /**
     * Builds the cluster creation request from a stored cluster row, or returns null for a null
     * row. Only four of the row's fields are carried into the request.
     */
    @Override
    public CreateClusterRequestV2 toCreateClusterRequest(ClusterRecord cluster) {
        if (cluster == null) {
            return null;
        }

        CreateClusterRequestV2 createClusterRequestV2 = new CreateClusterRequestV2();

        // The row's id becomes the request guid, and its bundle version becomes the request
        // version.
        createClusterRequestV2.setGuid(cluster.getId());
        createClusterRequestV2.setVersion(cluster.getBundleVersion());
        createClusterRequestV2.setName(cluster.getName());
        // The cluster type conversion is delegated to toAdbmClusterType, so the supported types
        // are decided there and not in this method.
        createClusterRequestV2.setType(toAdbmClusterType(cluster.getType()));

        return createClusterRequestV2;
    }

    /**
     * Builds the cluster data block from a ClusterAction response. The status goes through
     * serviceStatusToClusterStatus, which accepts only UP and DOWN, so any other service status
     * makes this method throw IllegalArgumentException.
     */
    @Override
    public ClusterDetailsAdbmClusterData toAdbmClusterData(ClusterAction cluster) {
        if (cluster == null) {
            return null;
        }

        ClusterDetailsAdbmClusterData clusterDetailsAdbmClusterData = new ClusterDetailsAdbmClusterData();

        clusterDetailsAdbmClusterData.setId(cluster.getId());
        clusterDetailsAdbmClusterData.setName(cluster.getName());
        clusterDetailsAdbmClusterData.setVersion(cluster.getVersion());
        clusterDetailsAdbmClusterData.setBackupConfigId(cluster.getBackupConfigId());
        clusterDetailsAdbmClusterData.setStatus(serviceStatusToClusterStatus(cluster.getStatus()));

        return clusterDetailsAdbmClusterData;
    }

    /**
     * Overwrites every field of `to` with the values from `from`. `to` must not be null, because
     * its setters are called without a check. The child action lists are handled separately so
     * that an existing target list is reused where possible.
     */
    @Override
    public void copy(ClusterActionDetails from, ClusterActionDetails to) {
        // A null source returns at once and leaves the target completely unchanged. It does not
        // clear the target's fields.
        if (from == null) {
            return;
        }

        to.setId(from.getId());
        to.setParentId(from.getParentId());
        to.setName(from.getName());
        to.setType(from.getType());
        to.setStatus(from.getStatus());
        to.setUsername(from.getUsername());
        to.setHostname(from.getHostname());
        to.setStartTime(from.getStartTime());
        to.setUpdateTime(from.getUpdateTime());
        to.setRequest(from.getRequest());
        to.setResult(from.getResult());
        // The target already has a child list, so that list is refilled in place. Code that holds
        // a reference to it sees the new contents.
        if (to.getChildActions() != null) {
            List<ClusterActionDetails> list = from.getChildActions();
            if (list != null) {
                // The list is cleared before addAll, so the target ends with exactly the source's
                // children. For example, a target with 3 children and a source with 2 ends with
                // those 2, not 5.
                to.getChildActions().clear();
                to.getChildActions().addAll(list);
            }
            else {
                // A null source list replaces the target's existing list with null and does not
                // leave it empty. Callers must expect a null child list after copying from a
                // source that has none.
                to.setChildActions(null);
            }
        }
        else {
            // The target has no list yet. It gets a new ArrayList that holds the same child
            // objects, so adding to or removing from one list later does not change the other.
            List<ClusterActionDetails> list = from.getChildActions();
            if (list != null) {
                to.setChildActions(new ArrayList<ClusterActionDetails>(list));
            }
        }
    }

    /**
     * Flattens an ActionDetails response into a ClusterActionDetails. The id, name, status,
     * username and start options are read from the nested ActionData through the null-safe helpers
     * below. Child actions are converted recursively, one level of recursion for each level of
     * nesting.
     */
    @Override
    public ClusterActionDetails toActionDetails(ActionDetails adbmAction) {
        if (adbmAction == null) {
            return null;
        }

        ClusterActionDetails clusterActionDetails = new ClusterActionDetails();

        // Each adbmActionActionData* helper returns null when the ActionData is missing, so an
        // action without ActionData still maps, and these five fields are simply left null.
        clusterActionDetails.setId(adbmActionActionDataId(adbmAction));
        clusterActionDetails.setName(adbmActionActionDataName(adbmAction));
        // The status string is converted by toClusterActionStatus. A null status arrives there as
        // null when ActionData or its status is absent.
        clusterActionDetails.setStatus(toClusterActionStatus(adbmActionActionDataStatus(adbmAction)));
        clusterActionDetails.setUsername(adbmActionActionDataUsername(adbmAction));
        // The response's end time is used as the update time. An action still in progress with no
        // end time therefore gets whatever map returns for a null end time.
        clusterActionDetails.setUpdateTime(map(adbmAction.getEndTime()));
        // The start options string becomes the request field, so the request is the options text
        // the action was started with.
        clusterActionDetails.setRequest(adbmActionActionDataStartOptions(adbmAction));
        clusterActionDetails.setStartTime(map(adbmAction.getStartTime()));
        clusterActionDetails.setResult(adbmAction.getResult());
        // actionDetailsListToClusterActionDetailsList calls back into this method for each child,
        // so a tree of any depth is converted, and null children become null entries.
        clusterActionDetails.setChildActions(actionDetailsListToClusterActionDetailsList(adbmAction.getChildActions()));
        // The type is fixed to ADBM for every action produced here, whatever the source says, and
        // this applies to every nested child as well.
        clusterActionDetails.setType(ClusterActionType.ADBM);

        return clusterActionDetails;
    }

    /**
     * Copies an adbm Schedule into the API Schedule. All four cron expressions are passed as
     * strings, with no parsing or validation in this mapper.
     */
    @Override
    public Schedule map(io.arenadata.adpgc.adbm.model.Schedule schedule) {
        if (schedule == null) {
            return null;
        }

        Schedule schedule1 = new Schedule();

        schedule1.setBackupDiffCron(schedule.getBackupDiffCron());
        schedule1.setBackupFullCron(schedule.getBackupFullCron());
        schedule1.setBackupIncrCron(schedule.getBackupIncrCron());
        schedule1.setCleanupCron(schedule.getCleanupCron());
        schedule1.setUpdateTime(schedule.getUpdateTime());
        schedule1.setClusterId(schedule.getClusterId());
        schedule1.setClusterName(schedule.getClusterName());
        schedule1.setClusterGuid(schedule.getClusterGuid());
        schedule1.setUsername(schedule.getUsername());

        return schedule1;
    }

    /**
     * Builds the adbm CreateSchedule from the API request. Only the four cron strings come from
     * the input.
     */
    @Override
    public CreateSchedule map(io.arenadata.adpgc.core.adbm.api.model.CreateSchedule createSchedule) {
        if (createSchedule == null) {
            return null;
        }

        CreateSchedule createSchedule1 = new CreateSchedule();

        createSchedule1.setBackupDiffCron(createSchedule.getBackupDiffCron());
        createSchedule1.setBackupFullCron(createSchedule.getBackupFullCron());
        createSchedule1.setBackupIncrCron(createSchedule.getBackupIncrCron());
        createSchedule1.setCleanupCron(createSchedule.getCleanupCron());
        // The deleted-backup TTL is always set to 0, whatever the caller sent.
        createSchedule1.setDeletedBackupTtlMinutes(0);

        return createSchedule1;
    }

    /**
     * Converts each storage with map(BackupStorage). The result list is given the input's size up
     * front, and the input order is kept.
     */
    @Override
    public List<io.arenadata.adpgc.core.adbm.api.model.BackupStorage> mapStorages(List<BackupStorage> backupStorages) {
        if (backupStorages == null) {
            return null;
        }

        List<io.arenadata.adpgc.core.adbm.api.model.BackupStorage> list = new ArrayList<io.arenadata.adpgc.core.adbm.api.model.BackupStorage>(backupStorages.size());
        // A null element in the input list becomes a null entry at the same position, because map
        // returns null for null.
        for (BackupStorage backupStorage : backupStorages) {
            list.add(map(backupStorage));
        }

        return list;
    }

    /**
     * Builds the API summary of a storage. The storage's id is read from getBackupStorageId and
     * written as id. Type and status each go through a switch table that throws on unknown
     * constants.
     */
    @Override
    public io.arenadata.adpgc.core.adbm.api.model.BackupStorage map(BackupStorage backupStorage) {
        if (backupStorage == null) {
            return null;
        }

        io.arenadata.adpgc.core.adbm.api.model.BackupStorage backupStorage1 = new io.arenadata.adpgc.core.adbm.api.model.BackupStorage();

        backupStorage1.setId(backupStorage.getBackupStorageId());
        backupStorage1.setType(backupStorageTypeToBackupStorageType(backupStorage.getType()));
        backupStorage1.setUpdateTime(map(backupStorage.getUpdateTime()));
        backupStorage1.setStatus(backupStorageStatusToBackupStorageStatus(backupStorage.getStatus()));
        backupStorage1.setName(backupStorage.getName());
        backupStorage1.setPath(backupStorage.getPath());

        return backupStorage1;
    }

    /**
     * Builds the API storage details. The nested S3 block is converted only when present, and it
     * is null for storages that have none.
     */
    @Override
    public BackupStorageDetails map(io.arenadata.adpgc.adbm.model.BackupStorageDetails backupStorageDetails) {
        if (backupStorageDetails == null) {
            return null;
        }

        BackupStorageDetails backupStorageDetails1 = new BackupStorageDetails();

        backupStorageDetails1.setId(backupStorageDetails.getBackupStorageId());
        // s3StorageToS3StorageDetails copies the S3 settings without any key, key secret or
        // encryption key values, so the details carry only descriptive S3 fields.
        backupStorageDetails1.setS3(s3StorageToS3StorageDetails(backupStorageDetails.getS3()));
        backupStorageDetails1.setType(backupStorageTypeToBackupStorageType(backupStorageDetails.getType()));
        backupStorageDetails1.setName(backupStorageDetails.getName());
        backupStorageDetails1.setPath(backupStorageDetails.getPath());

        return backupStorageDetails1;
    }

    /**
     * Builds the adbm create-storage request from the API request. The type goes through
     * backupStorageTypeToAdbmBackupStorageType, which accepts S3, CIFS and POSIX.
     */
    @Override
    public CreateBackupStorageRequest map(io.arenadata.adpgc.core.adbm.api.model.CreateBackupStorageRequest from) {
        if (from == null) {
            return null;
        }

        CreateBackupStorageRequest createBackupStorageRequest = new CreateBackupStorageRequest();

        createBackupStorageRequest.setName(from.getName());
        createBackupStorageRequest.setType(backupStorageTypeToAdbmBackupStorageType(from.getType()));
        createBackupStorageRequest.setPath(from.getPath());
        createBackupStorageRequest.setS3(map(from.getS3()));

        return createBackupStorageRequest;
    }

    /**
     * Builds the S3 part of a create-storage request. The two encryption fields are unwrapped to
     * plain values, and the remaining fields are copied directly or through the key and URI type
     * switches.
     */
    @Override
    public S3StorageRequest map(NewS3StorageOps from) {
        if (from == null) {
            return null;
        }

        S3StorageRequest s3StorageRequest = new S3StorageRequest();

        s3StorageRequest.setKmsKeyId(commonMapper.mapFromJsonNullable(from.getKmsKeyId()));
        s3StorageRequest.setSseCustomerKey(commonMapper.mapFromJsonNullable(from.getSseCustomerKey()));
        s3StorageRequest.setBucket(from.getBucket());
        s3StorageRequest.setEndpoint(from.getEndpoint());
        s3StorageRequest.setRegion(from.getRegion());
        s3StorageRequest.setKeyType(s3StorageKeyTypeToS3KeyType(from.getKeyType()));
        s3StorageRequest.setKey(from.getKey());
        s3StorageRequest.setKeySecret(from.getKeySecret());
        s3StorageRequest.setCaFile(from.getCaFile());
        // The CA certificate bytes are copied with Arrays.copyOf, so later writes to the caller's
        // array do not reach the request. A null certificate leaves the request field unset.
        byte[] caCertificate = from.getCaCertificate();
        if (caCertificate != null) {
            s3StorageRequest.setCaCertificate(Arrays.copyOf(caCertificate, caCertificate.length));
        }
        // Only HOST and PATH URI types are accepted, and only the SHARED key type is accepted on
        // the line above. Any other constant throws IllegalArgumentException.
        s3StorageRequest.setUriType(s3StorageUriTypeToS3UriType(from.getUriType()));
        s3StorageRequest.setUploadChunkSize(from.getUploadChunkSize());
        s3StorageRequest.setIsTlsVerificationRequired(from.getIsTlsVerificationRequired());
        s3StorageRequest.setBucketSize(from.getBucketSize());

        return s3StorageRequest;
    }

    /**
     * Builds the adbm update-storage request. Only the name, the path and the S3 block are copied,
     * so a storage's type cannot be changed through this mapping.
     */
    @Override
    public UpdateBackupStorageRequest map(io.arenadata.adpgc.core.adbm.api.model.UpdateBackupStorageRequest from) {
        if (from == null) {
            return null;
        }

        UpdateBackupStorageRequest updateBackupStorageRequest = new UpdateBackupStorageRequest();

        updateBackupStorageRequest.setName(from.getName());
        updateBackupStorageRequest.setPath(from.getPath());
        updateBackupStorageRequest.setS3(map(from.getS3()));

        return updateBackupStorageRequest;
    }

    /**
     * Builds the S3 part of an update request. Apart from the two encryption fields, it copies the
     * same fields as the create mapping above, using the same type switches and the same
     * certificate copy.
     */
    @Override
    public UpdateS3StorageRequest map(S3StorageOps from) {
        if (from == null) {
            return null;
        }

        UpdateS3StorageRequest updateS3StorageRequest = new UpdateS3StorageRequest();

        // The JsonNullable wrappers are passed through unchanged, so the update request can tell
        // an omitted field from an explicit null. The create request mapping above gets plain values
        // unwrapped by commonMapper instead.
        updateS3StorageRequest.setKmsKeyId_JsonNullable(from.getKmsKeyId());
        updateS3StorageRequest.setSseCustomerKey_JsonNullable(from.getSseCustomerKey());
        updateS3StorageRequest.setBucket(from.getBucket());
        updateS3StorageRequest.setEndpoint(from.getEndpoint());
        updateS3StorageRequest.setRegion(from.getRegion());
        updateS3StorageRequest.setKeyType(s3StorageKeyTypeToS3KeyType(from.getKeyType()));
        updateS3StorageRequest.setKey(from.getKey());
        updateS3StorageRequest.setKeySecret(from.getKeySecret());
        updateS3StorageRequest.setCaFile(from.getCaFile());
        // As in the create mapping, the certificate array is copied, and a null array leaves the
        // field unset, not cleared.
        byte[] caCertificate = from.getCaCertificate();
        if (caCertificate != null) {
            updateS3StorageRequest.setCaCertificate(Arrays.copyOf(caCertificate, caCertificate.length));
        }
        updateS3StorageRequest.setUriType(s3StorageUriTypeToS3UriType(from.getUriType()));
        updateS3StorageRequest.setUploadChunkSize(from.getUploadChunkSize());
        updateS3StorageRequest.setIsTlsVerificationRequired(from.getIsTlsVerificationRequired());
        updateS3StorageRequest.setBucketSize(from.getBucketSize());

        return updateS3StorageRequest;
    }

    /**
     * Builds the adbm create-config request. Fields that the API groups under archive ops and
     * general ops are split across the stanza name, the storage options and the general options of
     * the adbm request.
     */
    @Override
    public CreateBackupConfigRequest map(io.arenadata.adpgc.core.adbm.api.model.CreateBackupConfigRequest from) {
        if (from == null) {
            return null;
        }

        CreateBackupConfigRequest createBackupConfigRequest = new CreateBackupConfigRequest();

        // The stanza name is read from archive ops through a null-safe helper, so a request
        // without archive ops yields a null stanza name and does not throw.
        createBackupConfigRequest.setStanzaName(fromArchiveOpsStanzaName(from));
        // The storage options are built from the whole request, because their four fields come
        // from two API groups: general ops and archive ops.
        createBackupConfigRequest.setStorageOps(toStorageOptions(from));
        // The general option conversion leaves out storage id, exclude path and relative path.
        // Those values reach the adbm request only through the storage options above.
        createBackupConfigRequest.setGeneralOps(backupConfigGeneralOpsToBackupGeneralOption(from.getGeneralOps()));
        createBackupConfigRequest.setTimeoutOps(backupConfigTimeoutOpsToBackupTimeoutOption(from.getTimeoutOps()));
        createBackupConfigRequest.setCompressionOps(backupConfigCompressionOpsToBackupCompressionOption(from.getCompressionOps()));

        return createBackupConfigRequest;
    }

    /**
     * Collects storage-related values from the API request into one adbm StorageOptions. The
     * storage id, exclude paths and relative path come from general ops, and the archive timeout
     * comes from archive ops.
     */
    @Override
    public StorageOptions toStorageOptions(io.arenadata.adpgc.core.adbm.api.model.CreateBackupConfigRequest from) {
        if (from == null) {
            return null;
        }

        StorageOptions storageOptions = new StorageOptions();

        // Each from* helper returns null when its group is missing. A request with general ops but
        // no archive ops still gets storage id and paths, and only the archive timeout is left
        // null.
        storageOptions.setStorageId(fromGeneralOpsStorageId(from));
        // The exclude path list is handed to mapExcludePath, and the resulting value is what the
        // storage options receive.
        storageOptions.setExcludePath(mapExcludePath(fromGeneralOpsExcludePath(from)));
        storageOptions.setRelativePath(fromGeneralOpsStorageRelativePath(from));
        storageOptions.setArchiveTimeout(fromArchiveOpsArchiveTimeout(from));

        return storageOptions;
    }

    /**
     * Builds the API config details from an adbm BackupConfig. Archive ops are filled from two
     * sources, the storage options and the config itself, and the remaining option groups each go
     * through their own helper.
     */
    @Override
    public BackupConfigDetails map(BackupConfig backupConfig) {
        if (backupConfig == null) {
            return null;
        }

        BackupConfigDetails backupConfigDetails = new BackupConfigDetails();

        // Archive timeout comes from storage options, so it is written only when the config has
        // storage options.
        if (backupConfig.getStorageOps() != null) {
            if (backupConfigDetails.getArchiveOps() == null) {
                backupConfigDetails.setArchiveOps(new BackupConfigArchiveOps());
            }
            // The helper writes into the archive ops object already attached to the details, so it
            // must run after that object has been attached.
            storageOptionsToBackupConfigArchiveOps(backupConfig.getStorageOps(), backupConfigDetails.getArchiveOps());
        }
        // This second check makes sure an archive ops object exists when storage options were
        // absent, so the stanza name below always has a target to be written into.
        if (backupConfigDetails.getArchiveOps() == null) {
            backupConfigDetails.setArchiveOps(new BackupConfigArchiveOps());
        }
        // The stanza name comes from the config itself. It sets a different field from the timeout
        // above, so the two writes do not overwrite each other.
        backupConfigToBackupConfigArchiveOps(backupConfig, backupConfigDetails.getArchiveOps());
        // General ops are built by toBackupConfigGeneralOps from the whole config, because that
        // group also needs values held in the config's storage options.
        backupConfigDetails.setGeneralOps(toBackupConfigGeneralOps(backupConfig));
        backupConfigDetails.setBackupConfigId(backupConfig.getId());
        backupConfigDetails.setTimeoutOps(backupTimeoutOptionToBackupConfigTimeoutOps(backupConfig.getTimeoutOps()));
        backupConfigDetails.setCompressionOps(backupCompressionOptionToBackupConfigCompressionOps(backupConfig.getCompressionOps()));
        backupConfigDetails.setRunOps(backupRunOptionToBackupConfigRunOps(backupConfig.getRunOps()));
        // The status switch covers DRAFT, VERIFIED, APPLIED, VERIFYING and APPLYING. Any other
        // status throws IllegalArgumentException.
        backupConfigDetails.setStatus(backupConfigStatusToBackupConfigStatus(backupConfig.getStatus()));

        return backupConfigDetails;
    }

    /**
     * Merges adbm general options and storage options into one API general ops group. It is the
     * reverse of the split made when a config is created.
     */
    @Override
    public BackupConfigGeneralOps map(BackupGeneralOption generalOps, StorageOptions storageOps) {
        // Null comes back only when both inputs are null. With one present, the fields of the
        // missing side stay unset. For example, storage options alone give a result with storage
        // id and paths but no counts or log level.
        if (generalOps == null && storageOps == null) {
            return null;
        }

        BackupConfigGeneralOps backupConfigGeneralOps = new BackupConfigGeneralOps();

        // Counts, log level, bundle limit and size, block-incremental and checksum flags come only
        // from the general options.
        if (generalOps != null) {
            backupConfigGeneralOps.setFullNum(generalOps.getFullNum());
            backupConfigGeneralOps.setDiffNum(generalOps.getDiffNum());
            backupConfigGeneralOps.setTotalNum(generalOps.getTotalNum());
            backupConfigGeneralOps.setFileLogLevel(fileLogLevelToFileLogLevelEnum(generalOps.getFileLogLevel()));
            backupConfigGeneralOps.setUseBlockIncrementalBackup(generalOps.getUseBlockIncrementalBackup());
            backupConfigGeneralOps.setUseChecksums(generalOps.getUseChecksums());
            backupConfigGeneralOps.setBundleLimit(generalOps.getBundleLimit());
            backupConfigGeneralOps.setBundleLimitUnit(bundleLimitUnitToBundleLimitUnitEnum(generalOps.getBundleLimitUnit()));
            backupConfigGeneralOps.setBundleSize(generalOps.getBundleSize());
            backupConfigGeneralOps.setBundleSizeUnit(bundleSizeUnitToBundleSizeUnitEnum(generalOps.getBundleSizeUnit()));
        }
        // Relative path, exclude paths and storage id come only from storage options. The relative
        // path is written as storageRelativePath.
        if (storageOps != null) {
            backupConfigGeneralOps.setStorageRelativePath(storageOps.getRelativePath());
            backupConfigGeneralOps.setExcludePath(mapExcludePath(storageOps.getExcludePath()));
            backupConfigGeneralOps.setStorageId(storageOps.getStorageId());
        }

        return backupConfigGeneralOps;
    }

    /**
     * Converts each cluster config summary in order. A null list gives null, and an empty list
     * gives an empty list.
     */
    @Override
    public List<io.arenadata.adpgc.core.adbm.api.model.BackupConfig> mapBackupConfig(List<ClusterBackupConfig> from) {
        if (from == null) {
            return null;
        }

        List<io.arenadata.adpgc.core.adbm.api.model.BackupConfig> list = new ArrayList<io.arenadata.adpgc.core.adbm.api.model.BackupConfig>(from.size());
        for (ClusterBackupConfig clusterBackupConfig : from) {
            list.add(map(clusterBackupConfig));
        }

        return list;
    }

    /**
     * Builds the API config summary. The status uses the same five-constant table as the config
     * details.
     */
    @Override
    public io.arenadata.adpgc.core.adbm.api.model.BackupConfig map(ClusterBackupConfig from) {
        if (from == null) {
            return null;
        }

        io.arenadata.adpgc.core.adbm.api.model.BackupConfig backupConfig = new io.arenadata.adpgc.core.adbm.api.model.BackupConfig();

        // The summary's update time is taken from the config's creation time, so a config's update
        // time does not change after creation.
        backupConfig.setUpdateTime(map(from.getCreatedAt()));
        backupConfig.setBackupConfigId(from.getBackupConfigId());
        backupConfig.setVersion(from.getVersion());
        backupConfig.setUsername(from.getUsername());
        backupConfig.setIsCurrent(from.getIsCurrent());
        backupConfig.setStatus(backupConfigStatusToBackupConfigStatus(from.getStatus()));

        return backupConfig;
    }

    /**
     * Converts a core API ClusterAction into the adbm API ClusterAction. Type and status go
     * through switch tables, and progress is copied deeply, down to each host's entry.
     */
    @Override
    public io.arenadata.adpgc.core.adbm.api.model.ClusterAction map(io.arenadata.adpgc.core.api.model.ClusterAction action) {
        if (action == null) {
            return null;
        }

        io.arenadata.adpgc.core.adbm.api.model.ClusterAction clusterAction = new io.arenadata.adpgc.core.adbm.api.model.ClusterAction();

        clusterAction.setId(action.getId());
        clusterAction.setName(action.getName());
        clusterAction.setType(clusterActionTypeToClusterActionType(action.getType()));
        clusterAction.setStatus(clusterActionStatusToClusterActionStatus(action.getStatus()));
        clusterAction.setUsername(action.getUsername());
        clusterAction.setHostname(action.getHostname());
        // Start and update times are passed over as they are. The ActionRecord mapping below
        // converts them through commonMapper instead.
        clusterAction.setStartTime(action.getStartTime());
        clusterAction.setUpdateTime(action.getUpdateTime());
        clusterAction.setTopologyNodeName(action.getTopologyNodeName());
        // Progress is rebuilt as new objects, so the host progress list in the result is separate
        // from the source's list.
        clusterAction.setProgress(actionProgressToActionProgress(action.getProgress()));

        return clusterAction;
    }

    /**
     * Converts the API backup type to the adbm one. FULL, INCR and DIFF map to constants of the
     * same name.
     */
    @Override
    public BackupType map(io.arenadata.adpgc.core.adbm.api.model.BackupType value) {
        if (value == null) {
            return null;
        }

        BackupType backupType;

        switch (value) {
            case FULL: backupType = BackupType.FULL;
            break;
            case INCR: backupType = BackupType.INCR;
            break;
            case DIFF: backupType = BackupType.DIFF;
            break;
            // Reached only by a constant missing from the table, for example after one is added to
            // the API enum. The backup request mapping then fails with IllegalArgumentException.
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + value );
        }

        return backupType;
    }

    /**
     * Converts the adbm backup type to the API one, using the same three constants as the forward
     * table above.
     */
    @Override
    public io.arenadata.adpgc.core.adbm.api.model.BackupType map(BackupType value) {
        if (value == null) {
            return null;
        }

        io.arenadata.adpgc.core.adbm.api.model.BackupType backupType;

        switch (value) {
            case FULL: backupType = io.arenadata.adpgc.core.adbm.api.model.BackupType.FULL;
            break;
            case INCR: backupType = io.arenadata.adpgc.core.adbm.api.model.BackupType.INCR;
            break;
            case DIFF: backupType = io.arenadata.adpgc.core.adbm.api.model.BackupType.DIFF;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + value );
        }

        return backupType;
    }

    /**
     * Converts the API backup status to the adbm one. Each of the eight API constants maps to the
     * adbm constant of the same name.
     */
    @Override
    public BackupStatus map(io.arenadata.adpgc.core.adbm.api.model.BackupStatus value) {
        if (value == null) {
            return null;
        }

        BackupStatus backupStatus;

        switch (value) {
            case INIT: backupStatus = BackupStatus.INIT;
            break;
            case RUNNING: backupStatus = BackupStatus.RUNNING;
            break;
            case INVALID: backupStatus = BackupStatus.INVALID;
            break;
            case STOPPED: backupStatus = BackupStatus.STOPPED;
            break;
            case FAILED: backupStatus = BackupStatus.FAILED;
            break;
            case DONE: backupStatus = BackupStatus.DONE;
            break;
            case DELETED: backupStatus = BackupStatus.DELETED;
            break;
            case UNKNOWN: backupStatus = BackupStatus.UNKNOWN;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + value );
        }

        return backupStatus;
    }

    /**
     * Converts the adbm backup status to the API one. It has two more source constants than the
     * forward table, and each of those two folds into an existing API status.
     */
    @Override
    public io.arenadata.adpgc.core.adbm.api.model.BackupStatus map(BackupStatus value) {
        if (value == null) {
            return null;
        }

        io.arenadata.adpgc.core.adbm.api.model.BackupStatus backupStatus;

        switch (value) {
            // TERMINATING is reported as FAILED, so a backup being stopped already shows as
            // failed. Mapping that result back through the forward table gives FAILED, not
            // TERMINATING.
            case TERMINATING: backupStatus = io.arenadata.adpgc.core.adbm.api.model.BackupStatus.FAILED;
            break;
            // RESUME is reported as RUNNING, so the API cannot tell a resumed backup from one that
            // is still running.
            case RESUME: backupStatus = io.arenadata.adpgc.core.adbm.api.model.BackupStatus.RUNNING;
            break;
            case INIT: backupStatus = io.arenadata.adpgc.core.adbm.api.model.BackupStatus.INIT;
            break;
            case RUNNING: backupStatus = io.arenadata.adpgc.core.adbm.api.model.BackupStatus.RUNNING;
            break;
            case INVALID: backupStatus = io.arenadata.adpgc.core.adbm.api.model.BackupStatus.INVALID;
            break;
            case STOPPED: backupStatus = io.arenadata.adpgc.core.adbm.api.model.BackupStatus.STOPPED;
            break;
            case FAILED: backupStatus = io.arenadata.adpgc.core.adbm.api.model.BackupStatus.FAILED;
            break;
            case DONE: backupStatus = io.arenadata.adpgc.core.adbm.api.model.BackupStatus.DONE;
            break;
            case DELETED: backupStatus = io.arenadata.adpgc.core.adbm.api.model.BackupStatus.DELETED;
            break;
            case UNKNOWN: backupStatus = io.arenadata.adpgc.core.adbm.api.model.BackupStatus.UNKNOWN;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + value );
        }

        return backupStatus;
    }

    /**
     * Converts backup rows in order into API Backup objects. Any row whose status or type is
     * outside the tables makes the whole list conversion throw.
     */
    @Override
    public List<Backup> mapBackupRows(List<BackupRow> backups) {
        if (backups == null) {
            return null;
        }

        List<Backup> list = new ArrayList<Backup>(backups.size());
        for (BackupRow backupRow : backups) {
            list.add(map(backupRow));
        }

        return list;
    }

    /**
     * Builds an API Backup summary from a list row. Timestamps and progress go through map
     * overloads, and type and status go through the adbm-to-API tables.
     */
    @Override
    public Backup map(BackupRow from) {
        if (from == null) {
            return null;
        }

        Backup backup = new Backup();

        backup.setId(from.getId());
        backup.setName(from.getName());
        backup.setType(map(from.getType()));
        backup.setStatus(map(from.getStatus()));
        backup.setStartTime(map(from.getStartTime()));
        backup.setUpdateTime(map(from.getUpdateTime()));
        backup.setFinishTime(map(from.getFinishTime()));
        backup.setIsDelta(from.getIsDelta());
        backup.setProgress(map(from.getProgress()));
        backup.setVerificationDate(map(from.getVerificationDate()));
        backup.setDuration(from.getDuration());

        return backup;
    }

    /**
     * Builds the adbm backup request from an API create request.
     */
    @Override
    public BackupRequest map(CreateBackupRequest createBackupRequest) {
        if (createBackupRequest == null) {
            return null;
        }

        BackupRequest backupRequest = new BackupRequest();

        // The type goes through the API-to-adbm table, and a null type stays null.
        backupRequest.setBackupType(map(createBackupRequest.getType()));
        backupRequest.setIsDelta(createBackupRequest.getIsDelta());
        backupRequest.setCustomBackupNamePrefix(createBackupRequest.getCustomBackupNamePrefix());
        // rpName is always the fixed string "-". The caller's request has no influence on it.
        backupRequest.setRpName("-");

        return backupRequest;
    }

    /**
     * Builds the API backup details from a full adbm Backup. These details add size, username,
     * config, databases and verification data to the summary fields.
     */
    @Override
    public BackupDetails map(io.arenadata.adpgc.adbm.model.Backup backup) {
        if (backup == null) {
            return null;
        }

        BackupDetails backupDetails = new BackupDetails();

        backupDetails.setBackupSize(backup.getRepoSize());
        // The username is read from the nested ActionData, and it is null when ActionData is
        // missing.
        backupDetails.setUsername(backupActionDataUsername(backup));
        backupDetails.setBackupConfig(map(backup.getBackupConfig()));
        // The database names are copied into a new list, so changing the details' list does not
        // touch the source. A null list leaves the field unset.
        List<String> list = backup.getDatabases();
        if (list != null) {
            backupDetails.setDatabases(new ArrayList<String>(list));
        }
        backupDetails.setDatabaseSize(backup.getDatabaseSize());
        backupDetails.setVerificationDate(map(backup.getVerificationDate()));
        backupDetails.setDuration(backup.getDuration());
        backupDetails.setId(backup.getId());
        backupDetails.setName(backup.getName());
        backupDetails.setType(map(backup.getType()));
        backupDetails.setStatus(map(backup.getStatus()));
        backupDetails.setStartTime(map(backup.getStartTime()));
        backupDetails.setUpdateTime(map(backup.getUpdateTime()));
        backupDetails.setIsDelta(backup.getIsDelta());
        backupDetails.setProgress(map(backup.getProgress()));

        return backupDetails;
    }

    /**
     * Converts a stored action row into the adbm API ClusterAction. This mapping does not set
     * progress or topology node, because it reads no such fields from the row.
     */
    @Override
    public io.arenadata.adpgc.core.adbm.api.model.ClusterAction map(ActionRecord actionRecord) {
        if (actionRecord == null) {
            return null;
        }

        io.arenadata.adpgc.core.adbm.api.model.ClusterAction clusterAction = new io.arenadata.adpgc.core.adbm.api.model.ClusterAction();

        clusterAction.setId(actionRecord.getId());
        clusterAction.setName(actionRecord.getName());
        clusterAction.setType(actionTypeToClusterActionType(actionRecord.getType()));
        clusterAction.setStatus(actionStatusToClusterActionStatus(actionRecord.getStatus()));
        clusterAction.setUsername(actionRecord.getUsername());
        clusterAction.setHostname(actionRecord.getHostname());
        // Row timestamps are converted by the shared commonMapper, unlike the API-object mapping
        // above, which copies times as they are.
        clusterAction.setStartTime(commonMapper.map(actionRecord.getStartTime()));
        clusterAction.setUpdateTime(commonMapper.map(actionRecord.getUpdateTime()));

        return clusterAction;
    }

    /**
     * Converts the API restore status to the adbm one. Only INIT, RUNNING, FAILED and DONE are
     * listed.
     */
    @Override
    public RestoreStatus map(io.arenadata.adpgc.core.adbm.api.model.RestoreStatus restoreStatus) {
        if (restoreStatus == null) {
            return null;
        }

        RestoreStatus restoreStatus1;

        switch (restoreStatus) {
            case INIT: restoreStatus1 = RestoreStatus.INIT;
            break;
            case RUNNING: restoreStatus1 = RestoreStatus.RUNNING;
            break;
            case FAILED: restoreStatus1 = RestoreStatus.FAILED;
            break;
            case DONE: restoreStatus1 = RestoreStatus.DONE;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + restoreStatus );
        }

        return restoreStatus1;
    }

    /**
     * Converts restore rows in order. A row of any restore type other than SELF_RESTORE makes the
     * whole list fail with IllegalArgumentException.
     */
    @Override
    public List<io.arenadata.adpgc.core.adbm.api.model.Restore> mapRestoreRows(List<Restore> restores) {
        if (restores == null) {
            return null;
        }

        List<io.arenadata.adpgc.core.adbm.api.model.Restore> list = new ArrayList<io.arenadata.adpgc.core.adbm.api.model.Restore>(restores.size());
        for (Restore restore : restores) {
            list.add(map(restore));
        }

        return list;
    }

    /**
     * Builds the API restore summary. Target type, restore type and status each go through their
     * own adbm-to-API table.
     */
    @Override
    public io.arenadata.adpgc.core.adbm.api.model.Restore map(Restore restore) {
        if (restore == null) {
            return null;
        }

        io.arenadata.adpgc.core.adbm.api.model.Restore restore1 = new io.arenadata.adpgc.core.adbm.api.model.Restore();

        restore1.setId(restore.getId());
        restore1.setName(restore.getName());
        restore1.setTargetType(map(restore.getTargetType()));
        restore1.setType(map(restore.getType()));
        restore1.setStatus(map(restore.getStatus()));
        restore1.setStartTime(map(restore.getStartTime()));
        restore1.setUpdateTime(map(restore.getUpdateTime()));
        restore1.setProgress(map(restore.getProgress()));

        return restore1;
    }

    /**
     * Converts the adbm restore type. SELF_RESTORE is the only constant that maps, and every other
     * constant throws.
     */
    @Override
    public RestoreType map(io.arenadata.adpgc.adbm.model.RestoreType restoreType) {
        if (restoreType == null) {
            return null;
        }

        switch (restoreType) {
            // COPY, STREAMING and TABLE_RESTORE are listed only so that they throw. Restores of
            // these types cannot be mapped to the API model.
            case COPY: throw new IllegalArgumentException( "Unexpected enum constant: " + restoreType );
            case STREAMING: throw new IllegalArgumentException( "Unexpected enum constant: " + restoreType );
            case TABLE_RESTORE: throw new IllegalArgumentException( "Unexpected enum constant: " + restoreType );
            case SELF_RESTORE: return RestoreType.SELF_RESTORE;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + restoreType );
        }
    }

    /**
     * Converts the adbm restore status to the API one. This is the inverse of the table above,
     * except for STOPPED.
     */
    @Override
    public io.arenadata.adpgc.core.adbm.api.model.RestoreStatus map(RestoreStatus restoreStatus) {
        if (restoreStatus == null) {
            return null;
        }

        io.arenadata.adpgc.core.adbm.api.model.RestoreStatus restoreStatus1;

        switch (restoreStatus) {
            // STOPPED has no API counterpart and throws, so a stopped restore cannot be listed or
            // shown through these mappings.
            case STOPPED: throw new IllegalArgumentException( "Unexpected enum constant: " + restoreStatus );
            case INIT: restoreStatus1 = io.arenadata.adpgc.core.adbm.api.model.RestoreStatus.INIT;
            break;
            case RUNNING: restoreStatus1 = io.arenadata.adpgc.core.adbm.api.model.RestoreStatus.RUNNING;
            break;
            case FAILED: restoreStatus1 = io.arenadata.adpgc.core.adbm.api.model.RestoreStatus.FAILED;
            break;
            case DONE: restoreStatus1 = io.arenadata.adpgc.core.adbm.api.model.RestoreStatus.DONE;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + restoreStatus );
        }

        return restoreStatus1;
    }

    /**
     * Converts the adbm restore target type to the API one. The names differ only for the first
     * constant.
     */
    @Override
    public RestoreTargetType map(io.arenadata.adpgc.adbm.model.RestoreTargetType targetType) {
        if (targetType == null) {
            return null;
        }

        RestoreTargetType restoreTargetType;

        switch (targetType) {
            // RP_NAME is shown as RESTORE_POINT. The reverse table below maps it back, so the two
            // tables round-trip all three constants.
            case RP_NAME: restoreTargetType = RestoreTargetType.RESTORE_POINT;
            break;
            case BACKUP_NAME: restoreTargetType = RestoreTargetType.BACKUP_NAME;
            break;
            case TIME: restoreTargetType = RestoreTargetType.TIME;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + targetType );
        }

        return restoreTargetType;
    }

    /**
     * Converts the API restore target type back to the adbm one, giving RP_NAME for RESTORE_POINT.
     */
    @Override
    public io.arenadata.adpgc.adbm.model.RestoreTargetType map(RestoreTargetType targetType) {
        if (targetType == null) {
            return null;
        }

        io.arenadata.adpgc.adbm.model.RestoreTargetType restoreTargetType;

        switch (targetType) {
            case RESTORE_POINT: restoreTargetType = io.arenadata.adpgc.adbm.model.RestoreTargetType.RP_NAME;
            break;
            case BACKUP_NAME: restoreTargetType = io.arenadata.adpgc.adbm.model.RestoreTargetType.BACKUP_NAME;
            break;
            case TIME: restoreTargetType = io.arenadata.adpgc.adbm.model.RestoreTargetType.TIME;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + targetType );
        }

        return restoreTargetType;
    }

    /**
     * Builds the API restore details from adbm RestoreDetails. It adds username, databases,
     * config, target type and run flags to the summary fields.
     */
    @Override
    public RestoreDetails map(io.arenadata.adpgc.adbm.model.RestoreDetails restore) {
        if (restore == null) {
            return null;
        }

        RestoreDetails restoreDetails = new RestoreDetails();

        restoreDetails.setUsername(restoreActionDataUsername(restore));
        // Restored databases go through mapRestoredDatabases, not a plain list copy as in the
        // backup details.
        restoreDetails.setRestoredDatabases(mapRestoredDatabases(restore.getDatabases()));
        restoreDetails.setBackupConfig(map(restore.getRestoreConfig()));
        // The target type is read through the nested target by a null-safe helper, so a restore
        // without a target gets a null target type and does not throw.
        restoreDetails.setTargetType(map(restoreTargetType(restore)));
        restoreDetails.setId(restore.getId());
        restoreDetails.setName(restore.getName());
        restoreDetails.setType(map(restore.getType()));
        restoreDetails.setStatus(map(restore.getStatus()));
        restoreDetails.setStartTime(map(restore.getStartTime()));
        restoreDetails.setUpdateTime(map(restore.getUpdateTime()));
        restoreDetails.setProgress(map(restore.getProgress()));
        restoreDetails.setIsDelta(restore.getIsDelta());
        restoreDetails.setIsForce(restore.getIsForce());
        restoreDetails.setProcessMax(restore.getProcessMax());

        return restoreDetails;
    }

    /**
     * Builds a restore request that targets a backup. The shared options come from the create
     * request, and the backup id comes from the target.
     */
    @Override
    public RestoreRequestAdpg mapBackup(CreateRestoreRequest createRestoreRequest, RestoreTargetBackup restoreTargetBackup) {
        // Null comes back only when both inputs are null. Otherwise a request is built, and the
        // fields from a missing input stay unset.
        if (createRestoreRequest == null && restoreTargetBackup == null) {
            return null;
        }

        RestoreRequestAdpg restoreRequestAdpg = new RestoreRequestAdpg();

        // Database list, delta, force and process-max options are copied in the same way in all
        // three restore builders. The database list is copied into a new list.
        if (createRestoreRequest != null) {
            List<String> list = createRestoreRequest.getRestoredDatabases();
            if (list != null) {
                restoreRequestAdpg.setRestoredDatabases(new ArrayList<String>(list));
            }
            restoreRequestAdpg.setIsDelta(createRestoreRequest.getIsDelta());
            restoreRequestAdpg.setIsForce(createRestoreRequest.getIsForce());
            restoreRequestAdpg.setProcessMax(createRestoreRequest.getProcessMax());
        }
        if (restoreTargetBackup != null) {
            restoreRequestAdpg.setBackupId(restoreTargetBackup.getBackupId());
        }
        // The target type is set to BACKUP_NAME even when the target itself is null. A request
        // given only a create request still says it targets a backup, but with no backup id.
        restoreRequestAdpg.setTargetType(io.arenadata.adpgc.adbm.model.RestoreTargetType.BACKUP_NAME);

        return restoreRequestAdpg;
    }

    /**
     * Builds a restore request that targets a point in time. It carries both the backup id and the
     * restore time from the target.
     */
    @Override
    public RestoreRequestAdpg mapTime(CreateRestoreRequest createRestoreRequest, RestoreTargetTime restoreTarget) {
        if (createRestoreRequest == null && restoreTarget == null) {
            return null;
        }

        RestoreRequestAdpg restoreRequestAdpg = new RestoreRequestAdpg();

        if (createRestoreRequest != null) {
            List<String> list = createRestoreRequest.getRestoredDatabases();
            if (list != null) {
                restoreRequestAdpg.setRestoredDatabases(new ArrayList<String>(list));
            }
            restoreRequestAdpg.setIsDelta(createRestoreRequest.getIsDelta());
            restoreRequestAdpg.setIsForce(createRestoreRequest.getIsForce());
            restoreRequestAdpg.setProcessMax(createRestoreRequest.getProcessMax());
        }
        // The backup id and the time come together from the target. Without a target, both stay
        // unset while the type is still TIME.
        if (restoreTarget != null) {
            restoreRequestAdpg.setBackupId(restoreTarget.getBackupId());
            restoreRequestAdpg.setRestoreTime(restoreTarget.getRestoreTime());
        }
        restoreRequestAdpg.setTargetType(io.arenadata.adpgc.adbm.model.RestoreTargetType.TIME);

        return restoreRequestAdpg;
    }

    /**
     * Builds a restore request for a named rpName target. Its shared options are copied like those
     * of the other two builders.
     */
    @Override
    public RestoreRequestAdpg mapRestorePoint(CreateRestoreRequest createRestoreRequest, String rpName) {
        if (createRestoreRequest == null && rpName == null) {
            return null;
        }

        RestoreRequestAdpg restoreRequestAdpg = new RestoreRequestAdpg();

        if (createRestoreRequest != null) {
            List<String> list = createRestoreRequest.getRestoredDatabases();
            if (list != null) {
                restoreRequestAdpg.setRestoredDatabases(new ArrayList<String>(list));
            }
            restoreRequestAdpg.setIsDelta(createRestoreRequest.getIsDelta());
            restoreRequestAdpg.setIsForce(createRestoreRequest.getIsForce());
            restoreRequestAdpg.setProcessMax(createRestoreRequest.getProcessMax());
        }
        // rpName is set as given, and it is null when only the create request was passed. The type
        // is always RP_NAME.
        restoreRequestAdpg.setRpName(rpName);
        restoreRequestAdpg.setTargetType(io.arenadata.adpgc.adbm.model.RestoreTargetType.RP_NAME);

        return restoreRequestAdpg;
    }

    /**
     * Builds the adbm request to create a restore point. It copies only rpName.
     */
    @Override
    public CreateRestorePointRequest map(io.arenadata.adpgc.core.adbm.api.model.CreateRestorePointRequest createRestorePointRequest) {
        if (createRestorePointRequest == null) {
            return null;
        }

        CreateRestorePointRequest createRestorePointRequest1 = new CreateRestorePointRequest();

        createRestorePointRequest1.setRpName(createRestorePointRequest.getRpName());

        return createRestorePointRequest1;
    }

    /**
     * Builds the API RestorePoint from the adbm one, converting its backup config, backup type and
     * backup status through the overloads above.
     */
    @Override
    public RestorePoint map(io.arenadata.adpgc.adbm.model.RestorePoint rp) {
        if (rp == null) {
            return null;
        }

        RestorePoint restorePoint = new RestorePoint();

        restorePoint.setId(rp.getId());
        restorePoint.setName(rp.getName());
        restorePoint.setCreationTime(map(rp.getCreationTime()));
        restorePoint.setBackupId(rp.getBackupId());
        restorePoint.setBackupConfig(map(rp.getBackupConfig()));
        restorePoint.setBackupType(map(rp.getBackupType()));
        restorePoint.setBackupStatus(map(rp.getBackupStatus()));
        restorePoint.setBackupTime(rp.getBackupTime());
        // The source database list is copied into a new list, so the step below works on the
        // result's own list.
        List<String> list = rp.getDatabases();
        if (list != null) {
            restorePoint.setDatabases(new ArrayList<String>(list));
        }
        // Runs after the databases are set, so it sees the copied list. It also runs when the
        // source had no databases and the field is still unset.
        addPostgresToDatabases(restorePoint);

        return restorePoint;
    }

    /**
     * Converts a list of restore points in order, using the single-point mapping above for each
     * element.
     */
    @Override
    public List<RestorePoint> map(List<io.arenadata.adpgc.adbm.model.RestorePoint> backupRestorePoints) {
        if (backupRestorePoints == null) {
            return null;
        }

        List<RestorePoint> list = new ArrayList<RestorePoint>(backupRestorePoints.size());
        for (io.arenadata.adpgc.adbm.model.RestorePoint restorePoint : backupRestorePoints) {
            list.add(map(restorePoint));
        }

        return list;
    }

    /**
     * Builds the API restore point template from an adbm RestorePointAction.
     */
    @Override
    public RestorePointTemplate map(RestorePointAction restorePointTemplate) {
        if (restorePointTemplate == null) {
            return null;
        }

        RestorePointTemplate result = new RestorePointTemplate();
        // The template's create time is taken from the action's backup date-time, not from the
        // time the template is built.
        result.setCreateTime(map(restorePointTemplate.getBackupDateTime()));
        result.setRpName(restorePointTemplate.getRpName());
        result.setBackupConfig(map(restorePointTemplate.getBackupConfig()));
        return result;
    }

    /**
     * Accepts only UP and DOWN. Any other service status throws IllegalArgumentException.
     */
    protected ClusterStatus serviceStatusToClusterStatus(ServiceStatus serviceStatus) {
        if (serviceStatus == null) {
            return null;
        }

        ClusterStatus clusterStatus;

        switch (serviceStatus) {
            case UP: clusterStatus = ClusterStatus.UP;
            break;
            case DOWN: clusterStatus = ClusterStatus.DOWN;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + serviceStatus );
        }

        return clusterStatus;
    }

    /**
     * Reads actionData.id, returning null when the ActionDetails or its ActionData is null. The
     * four helpers that follow do the same for name, status, username and start options.
     */
    private UUID adbmActionActionDataId(ActionDetails actionDetails) {
        if (actionDetails == null) {
            return null;
        }
        ActionData actionData = actionDetails.getActionData();
        if (actionData == null) {
            return null;
        }
        UUID id = actionData.getId();
        if (id == null) {
            return null;
        }
        return id;
    }

    private String adbmActionActionDataName(ActionDetails actionDetails) {
        if (actionDetails == null) {
            return null;
        }
        ActionData actionData = actionDetails.getActionData();
        if (actionData == null) {
            return null;
        }
        String name = actionData.getName();
        if (name == null) {
            return null;
        }
        return name;
    }

    private String adbmActionActionDataStatus(ActionDetails actionDetails) {
        if (actionDetails == null) {
            return null;
        }
        ActionData actionData = actionDetails.getActionData();
        if (actionData == null) {
            return null;
        }
        String status = actionData.getStatus();
        if (status == null) {
            return null;
        }
        return status;
    }

    private String adbmActionActionDataUsername(ActionDetails actionDetails) {
        if (actionDetails == null) {
            return null;
        }
        ActionData actionData = actionDetails.getActionData();
        if (actionData == null) {
            return null;
        }
        String username = actionData.getUsername();
        if (username == null) {
            return null;
        }
        return username;
    }

    private String adbmActionActionDataStartOptions(ActionDetails actionDetails) {
        if (actionDetails == null) {
            return null;
        }
        ActionData actionData = actionDetails.getActionData();
        if (actionData == null) {
            return null;
        }
        String startOptions = actionData.getStartOptions();
        if (startOptions == null) {
            return null;
        }
        return startOptions;
    }

    /**
     * Converts each child action by calling toActionDetails. Together they recurse until they
     * reach a null or leaf child list.
     */
    protected List<ClusterActionDetails> actionDetailsListToClusterActionDetailsList(List<ActionDetails> list) {
        if (list == null) {
            return null;
        }

        List<ClusterActionDetails> list1 = new ArrayList<ClusterActionDetails>(list.size());
        for (ActionDetails actionDetails : list) {
            list1.add(toActionDetails(actionDetails));
        }

        return list1;
    }

    /**
     * Converts the adbm storage type to the API one. POSIX, S3 and CIFS map to constants of the
     * same name, and other constants throw.
     */
    protected BackupStorageType backupStorageTypeToBackupStorageType(io.arenadata.adpgc.adbm.model.BackupStorageType backupStorageType) {
        if (backupStorageType == null) {
            return null;
        }

        BackupStorageType backupStorageType1;

        switch (backupStorageType) {
            case POSIX: backupStorageType1 = BackupStorageType.POSIX;
            break;
            case S3: backupStorageType1 = BackupStorageType.S3;
            break;
            case CIFS: backupStorageType1 = BackupStorageType.CIFS;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + backupStorageType );
        }

        return backupStorageType1;
    }

    /**
     * Converts the adbm storage status. DRAFT, SAVED and VERIFIED are accepted.
     */
    protected BackupStorageStatus backupStorageStatusToBackupStorageStatus(io.arenadata.adpgc.adbm.model.BackupStorageStatus backupStorageStatus) {
        if (backupStorageStatus == null) {
            return null;
        }

        BackupStorageStatus backupStorageStatus1;

        switch (backupStorageStatus) {
            case DRAFT: backupStorageStatus1 = BackupStorageStatus.DRAFT;
            break;
            case SAVED: backupStorageStatus1 = BackupStorageStatus.SAVED;
            break;
            case VERIFIED: backupStorageStatus1 = BackupStorageStatus.VERIFIED;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + backupStorageStatus );
        }

        return backupStorageStatus1;
    }

    /**
     * Converts the server-side encryption type. It accepts KMSKEYID and SSECUSTOMERKEY, and any
     * other constant throws.
     */
    protected ServerSideEncryptionType serverSideEncryptionTypeToServerSideEncryptionType(io.arenadata.adpgc.adbm.model.ServerSideEncryptionType serverSideEncryptionType) {
        if (serverSideEncryptionType == null) {
            return null;
        }

        ServerSideEncryptionType serverSideEncryptionType1;

        switch (serverSideEncryptionType) {
            case KMSKEYID: serverSideEncryptionType1 = ServerSideEncryptionType.KMSKEYID;
            break;
            case SSECUSTOMERKEY: serverSideEncryptionType1 = ServerSideEncryptionType.SSECUSTOMERKEY;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + serverSideEncryptionType );
        }

        return serverSideEncryptionType1;
    }

    /**
     * SHARED is the only key type. Any other adbm key type throws when storage details are read.
     */
    protected S3StorageKeyType s3KeyTypeToS3StorageKeyType(S3KeyType s3KeyType) {
        if (s3KeyType == null) {
            return null;
        }

        switch (s3KeyType) {
            case SHARED: return S3StorageKeyType.SHARED;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + s3KeyType );
        }
    }

    /**
     * Converts the adbm S3 URI type. HOST and PATH map to constants of the same name.
     */
    protected S3StorageUriType s3UriTypeToS3StorageUriType(S3UriType s3UriType) {
        if (s3UriType == null) {
            return null;
        }

        S3StorageUriType s3StorageUriType;

        switch (s3UriType) {
            case HOST: s3StorageUriType = S3StorageUriType.HOST;
            break;
            case PATH: s3StorageUriType = S3StorageUriType.PATH;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + s3UriType );
        }

        return s3StorageUriType;
    }

    /**
     * Builds the API S3 details from adbm S3 storage. It copies the settings and the encryption
     * type but no key material.
     */
    protected S3StorageDetails s3StorageToS3StorageDetails(S3Storage s3Storage) {
        if (s3Storage == null) {
            return null;
        }

        S3StorageDetails s3StorageDetails = new S3StorageDetails();

        // Only the kind of encryption is reported. The KMS key id and customer key are not copied
        // into the details.
        s3StorageDetails.setServerSideEncryptionType(serverSideEncryptionTypeToServerSideEncryptionType(s3Storage.getServerSideEncryptionType()));
        s3StorageDetails.setBucket(s3Storage.getBucket());
        s3StorageDetails.setEndpoint(s3Storage.getEndpoint());
        s3StorageDetails.setRegion(s3Storage.getRegion());
        s3StorageDetails.setKeyType(s3KeyTypeToS3StorageKeyType(s3Storage.getKeyType()));
        s3StorageDetails.setUriType(s3UriTypeToS3StorageUriType(s3Storage.getUriType()));
        s3StorageDetails.setCaFile(s3Storage.getCaFile());
        s3StorageDetails.setIsTlsVerificationRequired(s3Storage.getIsTlsVerificationRequired());
        s3StorageDetails.setUploadChunkSize(s3Storage.getUploadChunkSize());

        return s3StorageDetails;
    }

    /**
     * Converts the API storage type to the adbm one for create requests. It is the inverse of the
     * table at backupStorageTypeToBackupStorageType.
     */
    protected io.arenadata.adpgc.adbm.model.BackupStorageType backupStorageTypeToAdbmBackupStorageType(BackupStorageType backupStorageType) {
        if (backupStorageType == null) {
            return null;
        }

        io.arenadata.adpgc.adbm.model.BackupStorageType backupStorageType1;

        switch (backupStorageType) {
            case S3: backupStorageType1 = io.arenadata.adpgc.adbm.model.BackupStorageType.S3;
            break;
            case CIFS: backupStorageType1 = io.arenadata.adpgc.adbm.model.BackupStorageType.CIFS;
            break;
            case POSIX: backupStorageType1 = io.arenadata.adpgc.adbm.model.BackupStorageType.POSIX;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + backupStorageType );
        }

        return backupStorageType1;
    }

    /**
     * Converts the API key type for create and update requests. SHARED is the only constant
     * accepted.
     */
    protected S3KeyType s3StorageKeyTypeToS3KeyType(S3StorageKeyType s3StorageKeyType) {
        if (s3StorageKeyType == null) {
            return null;
        }

        switch (s3StorageKeyType) {
            case SHARED: return S3KeyType.SHARED;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + s3StorageKeyType );
        }
    }

    /**
     * Converts the API URI type for create and update requests. HOST and PATH are accepted.
     */
    protected S3UriType s3StorageUriTypeToS3UriType(S3StorageUriType s3StorageUriType) {
        if (s3StorageUriType == null) {
            return null;
        }

        S3UriType s3UriType;

        switch (s3StorageUriType) {
            case HOST: s3UriType = S3UriType.HOST;
            break;
            case PATH: s3UriType = S3UriType.PATH;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + s3StorageUriType );
        }

        return s3UriType;
    }

    /**
     * Returns archiveOps.stanzaName, or null when the request or its archive ops are missing.
     */
    private String fromArchiveOpsStanzaName(io.arenadata.adpgc.core.adbm.api.model.CreateBackupConfigRequest createBackupConfigRequest) {
        if (createBackupConfigRequest == null) {
            return null;
        }
        BackupConfigArchiveOps archiveOps = createBackupConfigRequest.getArchiveOps();
        if (archiveOps == null) {
            return null;
        }
        String stanzaName = archiveOps.getStanzaName();
        if (stanzaName == null) {
            return null;
        }
        return stanzaName;
    }

    /**
     * Converts the API file log level for config creation. The table must list the same constants
     * as fileLogLevelToFileLogLevelEnum, or a config read back could not be written again.
     */
    protected FileLogLevel fileLogLevelEnumToFileLogLevel(BackupConfigGeneralOps.FileLogLevelEnum fileLogLevelEnum) {
        if (fileLogLevelEnum == null) {
            return null;
        }

        FileLogLevel fileLogLevel;

        switch (fileLogLevelEnum) {
            case ERROR: fileLogLevel = FileLogLevel.ERROR;
            break;
            case WARN: fileLogLevel = FileLogLevel.WARN;
            break;
            case INFO: fileLogLevel = FileLogLevel.INFO;
            break;
            case DETAIL: fileLogLevel = FileLogLevel.DETAIL;
            break;
            case DEBUG: fileLogLevel = FileLogLevel.DEBUG;
            break;
            case TRACE: fileLogLevel = FileLogLevel.TRACE;
            break;
            case OFF: fileLogLevel = FileLogLevel.OFF;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + fileLogLevelEnum );
        }

        return fileLogLevel;
    }

    /**
     * Converts the bundle limit unit. It accepts KB through PB, five constants in all.
     */
    protected BundleLimitUnit bundleLimitUnitEnumToBundleLimitUnit(BackupConfigGeneralOps.BundleLimitUnitEnum bundleLimitUnitEnum) {
        if (bundleLimitUnitEnum == null) {
            return null;
        }

        BundleLimitUnit bundleLimitUnit;

        switch (bundleLimitUnitEnum) {
            case KB: bundleLimitUnit = BundleLimitUnit.KB;
            break;
            case MB: bundleLimitUnit = BundleLimitUnit.MB;
            break;
            case GB: bundleLimitUnit = BundleLimitUnit.GB;
            break;
            case TB: bundleLimitUnit = BundleLimitUnit.TB;
            break;
            case PB: bundleLimitUnit = BundleLimitUnit.PB;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + bundleLimitUnitEnum );
        }

        return bundleLimitUnit;
    }

    /**
     * Converts the bundle size unit. Unlike the limit unit, this table starts at MB, so it has no
     * KB constant.
     */
    protected BundleSizeUnit bundleSizeUnitEnumToBundleSizeUnit(BackupConfigGeneralOps.BundleSizeUnitEnum bundleSizeUnitEnum) {
        if (bundleSizeUnitEnum == null) {
            return null;
        }

        BundleSizeUnit bundleSizeUnit;

        switch (bundleSizeUnitEnum) {
            case MB: bundleSizeUnit = BundleSizeUnit.MB;
            break;
            case GB: bundleSizeUnit = BundleSizeUnit.GB;
            break;
            case TB: bundleSizeUnit = BundleSizeUnit.TB;
            break;
            case PB: bundleSizeUnit = BundleSizeUnit.PB;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + bundleSizeUnitEnum );
        }

        return bundleSizeUnit;
    }

    /**
     * Builds adbm general options from API general ops. Storage id, exclude paths and relative
     * path are not copied here, because they travel in the storage options.
     */
    protected BackupGeneralOption backupConfigGeneralOpsToBackupGeneralOption(BackupConfigGeneralOps backupConfigGeneralOps) {
        if (backupConfigGeneralOps == null) {
            return null;
        }

        BackupGeneralOption backupGeneralOption = new BackupGeneralOption();

        backupGeneralOption.setFullNum(backupConfigGeneralOps.getFullNum());
        backupGeneralOption.setDiffNum(backupConfigGeneralOps.getDiffNum());
        backupGeneralOption.setTotalNum(backupConfigGeneralOps.getTotalNum());
        // Each unit and level goes through its own table, and a null value stays null, so
        // partially filled general ops map without error.
        backupGeneralOption.setFileLogLevel(fileLogLevelEnumToFileLogLevel(backupConfigGeneralOps.getFileLogLevel()));
        backupGeneralOption.setBundleLimit(backupConfigGeneralOps.getBundleLimit());
        backupGeneralOption.setBundleLimitUnit(bundleLimitUnitEnumToBundleLimitUnit(backupConfigGeneralOps.getBundleLimitUnit()));
        backupGeneralOption.setBundleSize(backupConfigGeneralOps.getBundleSize());
        backupGeneralOption.setBundleSizeUnit(bundleSizeUnitEnumToBundleSizeUnit(backupConfigGeneralOps.getBundleSizeUnit()));
        backupGeneralOption.setUseBlockIncrementalBackup(backupConfigGeneralOps.getUseBlockIncrementalBackup());
        backupGeneralOption.setUseChecksums(backupConfigGeneralOps.getUseChecksums());

        return backupGeneralOption;
    }

    /**
     * Copies the four timeout values (db, protocol, io and job) as they are, with no unit
     * conversion.
     */
    protected BackupTimeoutOption backupConfigTimeoutOpsToBackupTimeoutOption(BackupConfigTimeoutOps backupConfigTimeoutOps) {
        if (backupConfigTimeoutOps == null) {
            return null;
        }

        BackupTimeoutOption backupTimeoutOption = new BackupTimeoutOption();

        backupTimeoutOption.setDbTimeout(backupConfigTimeoutOps.getDbTimeout());
        backupTimeoutOption.setProtocolTimeout(backupConfigTimeoutOps.getProtocolTimeout());
        backupTimeoutOption.setIoTimeout(backupConfigTimeoutOps.getIoTimeout());
        backupTimeoutOption.setJobTimeout(backupConfigTimeoutOps.getJobTimeout());

        return backupTimeoutOption;
    }

    /**
     * Converts the buffer size unit. It accepts MB and KB only.
     */
    protected BufferSizeUnit bufferSizeUnitEnumToBufferSizeUnit(BackupConfigCompressionOps.BufferSizeUnitEnum bufferSizeUnitEnum) {
        if (bufferSizeUnitEnum == null) {
            return null;
        }

        BufferSizeUnit bufferSizeUnit;

        switch (bufferSizeUnitEnum) {
            case MB: bufferSizeUnit = BufferSizeUnit.MB;
            break;
            case KB: bufferSizeUnit = BufferSizeUnit.KB;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + bufferSizeUnitEnum );
        }

        return bufferSizeUnit;
    }

    protected BackupCompressionType compressTypeEnumToBackupCompressionType(BackupConfigCompressionOps.CompressTypeEnum compressTypeEnum) {
        if (compressTypeEnum == null) {
            return null;
        }

        BackupCompressionType backupCompressionType;

        // Compression types map one-to-one; the inverse switch in
        // backupCompressionTypeToCompressTypeEnum has the same five constants.
        switch (compressTypeEnum) {
            case NONE: backupCompressionType = BackupCompressionType.NONE;
            break;
            case BZ2: backupCompressionType = BackupCompressionType.BZ2;
            break;
            case GZ: backupCompressionType = BackupCompressionType.GZ;
            break;
            case LZ4: backupCompressionType = BackupCompressionType.LZ4;
            break;
            case ZST: backupCompressionType = BackupCompressionType.ZST;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + compressTypeEnum );
        }

        return backupCompressionType;
    }

    /**
     * Builds adbm compression options from the API group. The buffer size value goes through a map
     * overload, while the level and process max are copied directly.
     */
    protected BackupCompressionOption backupConfigCompressionOpsToBackupCompressionOption(BackupConfigCompressionOps backupConfigCompressionOps) {
        if (backupConfigCompressionOps == null) {
            return null;
        }

        BackupCompressionOption backupCompressionOption = new BackupCompressionOption();

        backupCompressionOption.setBufferSize(map(backupConfigCompressionOps.getBufferSize()));
        backupCompressionOption.setBufferSizeUnit(bufferSizeUnitEnumToBufferSizeUnit(backupConfigCompressionOps.getBufferSizeUnit()));
        backupCompressionOption.setCompressType(compressTypeEnumToBackupCompressionType(backupConfigCompressionOps.getCompressType()));
        backupCompressionOption.setCompressLevel(backupConfigCompressionOps.getCompressLevel());
        backupCompressionOption.setProcessMax(backupConfigCompressionOps.getProcessMax());

        return backupCompressionOption;
    }

    /**
     * Returns generalOps.storageId, or null when the request or its general ops are missing.
     */
    private Integer fromGeneralOpsStorageId(io.arenadata.adpgc.core.adbm.api.model.CreateBackupConfigRequest createBackupConfigRequest) {
        if (createBackupConfigRequest == null) {
            return null;
        }
        BackupConfigGeneralOps generalOps = createBackupConfigRequest.getGeneralOps();
        if (generalOps == null) {
            return null;
        }
        Integer storageId = generalOps.getStorageId();
        if (storageId == null) {
            return null;
        }
        return storageId;
    }

    /**
     * Returns the same list object held by general ops, without a copy. The caller passes it on to
     * mapExcludePath.
     */
    private List<String> fromGeneralOpsExcludePath(io.arenadata.adpgc.core.adbm.api.model.CreateBackupConfigRequest createBackupConfigRequest) {
        if (createBackupConfigRequest == null) {
            return null;
        }
        BackupConfigGeneralOps generalOps = createBackupConfigRequest.getGeneralOps();
        if (generalOps == null) {
            return null;
        }
        List<String> excludePath = generalOps.getExcludePath();
        if (excludePath == null) {
            return null;
        }
        return excludePath;
    }

    /**
     * Returns generalOps.storageRelativePath, or null when the request or its general ops are
     * missing.
     */
    private String fromGeneralOpsStorageRelativePath(io.arenadata.adpgc.core.adbm.api.model.CreateBackupConfigRequest createBackupConfigRequest) {
        if (createBackupConfigRequest == null) {
            return null;
        }
        BackupConfigGeneralOps generalOps = createBackupConfigRequest.getGeneralOps();
        if (generalOps == null) {
            return null;
        }
        String storageRelativePath = generalOps.getStorageRelativePath();
        if (storageRelativePath == null) {
            return null;
        }
        return storageRelativePath;
    }

    /**
     * Returns archiveOps.archiveTimeout, or null when the request or its archive ops are missing.
     */
    private Integer fromArchiveOpsArchiveTimeout(io.arenadata.adpgc.core.adbm.api.model.CreateBackupConfigRequest createBackupConfigRequest) {
        if (createBackupConfigRequest == null) {
            return null;
        }
        BackupConfigArchiveOps archiveOps = createBackupConfigRequest.getArchiveOps();
        if (archiveOps == null) {
            return null;
        }
        Integer archiveTimeout = archiveOps.getArchiveTimeout();
        if (archiveTimeout == null) {
            return null;
        }
        return archiveTimeout;
    }

    /**
     * Writes the archive timeout into an existing archive ops object. A null source leaves the
     * target unchanged, and the target itself must not be null.
     */
    protected void storageOptionsToBackupConfigArchiveOps(StorageOptions storageOptions, BackupConfigArchiveOps mappingTarget) {
        if (storageOptions == null) {
            return;
        }

        mappingTarget.setArchiveTimeout(storageOptions.getArchiveTimeout());
    }

    /**
     * Writes the config's stanza name into an existing archive ops object. Only this field is
     * touched, so a timeout written earlier is kept.
     */
    protected void backupConfigToBackupConfigArchiveOps(BackupConfig backupConfig, BackupConfigArchiveOps mappingTarget) {
        if (backupConfig == null) {
            return;
        }

        mappingTarget.setStanzaName(backupConfig.getStanzaName());
    }

    /**
     * Converts the adbm timeout options back into the API group. It copies the same four fields as
     * backupConfigTimeoutOpsToBackupTimeoutOption.
     */
    protected BackupConfigTimeoutOps backupTimeoutOptionToBackupConfigTimeoutOps(BackupTimeoutOption backupTimeoutOption) {
        if (backupTimeoutOption == null) {
            return null;
        }

        BackupConfigTimeoutOps backupConfigTimeoutOps = new BackupConfigTimeoutOps();

        backupConfigTimeoutOps.setDbTimeout(backupTimeoutOption.getDbTimeout());
        backupConfigTimeoutOps.setProtocolTimeout(backupTimeoutOption.getProtocolTimeout());
        backupConfigTimeoutOps.setIoTimeout(backupTimeoutOption.getIoTimeout());
        backupConfigTimeoutOps.setJobTimeout(backupTimeoutOption.getJobTimeout());

        return backupConfigTimeoutOps;
    }

    /**
     * Converts the adbm compression type for config details. It lists the same five constants as
     * the create-direction table.
     */
    protected BackupConfigCompressionOps.CompressTypeEnum backupCompressionTypeToCompressTypeEnum(BackupCompressionType backupCompressionType) {
        if (backupCompressionType == null) {
            return null;
        }

        BackupConfigCompressionOps.CompressTypeEnum compressTypeEnum;

        switch (backupCompressionType) {
            case NONE: compressTypeEnum = BackupConfigCompressionOps.CompressTypeEnum.NONE;
            break;
            case BZ2: compressTypeEnum = BackupConfigCompressionOps.CompressTypeEnum.BZ2;
            break;
            case GZ: compressTypeEnum = BackupConfigCompressionOps.CompressTypeEnum.GZ;
            break;
            case LZ4: compressTypeEnum = BackupConfigCompressionOps.CompressTypeEnum.LZ4;
            break;
            case ZST: compressTypeEnum = BackupConfigCompressionOps.CompressTypeEnum.ZST;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + backupCompressionType );
        }

        return compressTypeEnum;
    }

    /**
     * Converts the adbm buffer size unit. It lists the same two units as the create-direction
     * table.
     */
    protected BackupConfigCompressionOps.BufferSizeUnitEnum bufferSizeUnitToBufferSizeUnitEnum(BufferSizeUnit bufferSizeUnit) {
        if (bufferSizeUnit == null) {
            return null;
        }

        BackupConfigCompressionOps.BufferSizeUnitEnum bufferSizeUnitEnum;

        switch (bufferSizeUnit) {
            case KB: bufferSizeUnitEnum = BackupConfigCompressionOps.BufferSizeUnitEnum.KB;
            break;
            case MB: bufferSizeUnitEnum = BackupConfigCompressionOps.BufferSizeUnitEnum.MB;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + bufferSizeUnit );
        }

        return bufferSizeUnitEnum;
    }

    /**
     * Builds API compression ops from adbm options. The buffer size goes through a map overload,
     * as in the create direction, and the unit goes through the inverse table.
     */
    protected BackupConfigCompressionOps backupCompressionOptionToBackupConfigCompressionOps(BackupCompressionOption backupCompressionOption) {
        if (backupCompressionOption == null) {
            return null;
        }

        BackupConfigCompressionOps backupConfigCompressionOps = new BackupConfigCompressionOps();

        backupConfigCompressionOps.setCompressType(backupCompressionTypeToCompressTypeEnum(backupCompressionOption.getCompressType()));
        backupConfigCompressionOps.setCompressLevel(backupCompressionOption.getCompressLevel());
        backupConfigCompressionOps.setProcessMax(backupCompressionOption.getProcessMax());
        backupConfigCompressionOps.setBufferSize(map(backupCompressionOption.getBufferSize()));
        backupConfigCompressionOps.setBufferSizeUnit(bufferSizeUnitToBufferSizeUnitEnum(backupCompressionOption.getBufferSizeUnit()));

        return backupConfigCompressionOps;
    }

    /**
     * Builds API run ops. It holds only the fast start value, converted through a map overload.
     */
    protected BackupConfigRunOps backupRunOptionToBackupConfigRunOps(BackupRunOption backupRunOption) {
        if (backupRunOption == null) {
            return null;
        }

        BackupConfigRunOps backupConfigRunOps = new BackupConfigRunOps();

        backupConfigRunOps.setFastStart(map(backupRunOption.getFastStart()));

        return backupConfigRunOps;
    }

    protected BackupConfigStatus backupConfigStatusToBackupConfigStatus(io.arenadata.adpgc.adbm.model.BackupConfigStatus backupConfigStatus) {
        if (backupConfigStatus == null) {
            return null;
        }

        BackupConfigStatus backupConfigStatus1;

        switch (backupConfigStatus) {
            case DRAFT: backupConfigStatus1 = BackupConfigStatus.DRAFT;
            break;
            case VERIFIED: backupConfigStatus1 = BackupConfigStatus.VERIFIED;
            break;
            case APPLIED: backupConfigStatus1 = BackupConfigStatus.APPLIED;
            break;
            case VERIFYING: backupConfigStatus1 = BackupConfigStatus.VERIFYING;
            break;
            case APPLYING: backupConfigStatus1 = BackupConfigStatus.APPLYING;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + backupConfigStatus );
        }

        return backupConfigStatus1;
    }

    /**
     * The full set of log levels maps one-to-one. The inverse switch in fileLogLevelEnumToFileLogLevel
     * must list the same constants.
     */
    protected BackupConfigGeneralOps.FileLogLevelEnum fileLogLevelToFileLogLevelEnum(FileLogLevel fileLogLevel) {
        if (fileLogLevel == null) {
            return null;
        }

        BackupConfigGeneralOps.FileLogLevelEnum fileLogLevelEnum;

        switch (fileLogLevel) {
            case OFF: fileLogLevelEnum = BackupConfigGeneralOps.FileLogLevelEnum.OFF;
            break;
            case ERROR: fileLogLevelEnum = BackupConfigGeneralOps.FileLogLevelEnum.ERROR;
            break;
            case WARN: fileLogLevelEnum = BackupConfigGeneralOps.FileLogLevelEnum.WARN;
            break;
            case INFO: fileLogLevelEnum = BackupConfigGeneralOps.FileLogLevelEnum.INFO;
            break;
            case DETAIL: fileLogLevelEnum = BackupConfigGeneralOps.FileLogLevelEnum.DETAIL;
            break;
            case DEBUG: fileLogLevelEnum = BackupConfigGeneralOps.FileLogLevelEnum.DEBUG;
            break;
            case TRACE: fileLogLevelEnum = BackupConfigGeneralOps.FileLogLevelEnum.TRACE;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + fileLogLevel );
        }

        return fileLogLevelEnum;
    }

    /**
     * Converts the adbm bundle limit unit for reading configs. It lists the same five units as the
     * create-direction table.
     */
    protected BackupConfigGeneralOps.BundleLimitUnitEnum bundleLimitUnitToBundleLimitUnitEnum(BundleLimitUnit bundleLimitUnit) {
        if (bundleLimitUnit == null) {
            return null;
        }

        BackupConfigGeneralOps.BundleLimitUnitEnum bundleLimitUnitEnum;

        switch (bundleLimitUnit) {
            case KB: bundleLimitUnitEnum = BackupConfigGeneralOps.BundleLimitUnitEnum.KB;
            break;
            case MB: bundleLimitUnitEnum = BackupConfigGeneralOps.BundleLimitUnitEnum.MB;
            break;
            case GB: bundleLimitUnitEnum = BackupConfigGeneralOps.BundleLimitUnitEnum.GB;
            break;
            case TB: bundleLimitUnitEnum = BackupConfigGeneralOps.BundleLimitUnitEnum.TB;
            break;
            case PB: bundleLimitUnitEnum = BackupConfigGeneralOps.BundleLimitUnitEnum.PB;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + bundleLimitUnit );
        }

        return bundleLimitUnitEnum;
    }

    /**
     * Converts the adbm bundle size unit for reading configs. Like the create direction, it has no
     * KB constant.
     */
    protected BackupConfigGeneralOps.BundleSizeUnitEnum bundleSizeUnitToBundleSizeUnitEnum(BundleSizeUnit bundleSizeUnit) {
        if (bundleSizeUnit == null) {
            return null;
        }

        BackupConfigGeneralOps.BundleSizeUnitEnum bundleSizeUnitEnum;

        switch (bundleSizeUnit) {
            case MB: bundleSizeUnitEnum = BackupConfigGeneralOps.BundleSizeUnitEnum.MB;
            break;
            case GB: bundleSizeUnitEnum = BackupConfigGeneralOps.BundleSizeUnitEnum.GB;
            break;
            case TB: bundleSizeUnitEnum = BackupConfigGeneralOps.BundleSizeUnitEnum.TB;
            break;
            case PB: bundleSizeUnitEnum = BackupConfigGeneralOps.BundleSizeUnitEnum.PB;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + bundleSizeUnit );
        }

        return bundleSizeUnitEnum;
    }

    /**
     * Converts the core API action type. TOPOLOGY and ADBM are accepted.
     */
    protected io.arenadata.adpgc.core.adbm.api.model.ClusterActionType clusterActionTypeToClusterActionType(ClusterActionType clusterActionType) {
        if (clusterActionType == null) {
            return null;
        }

        io.arenadata.adpgc.core.adbm.api.model.ClusterActionType clusterActionType1;

        switch (clusterActionType) {
            case TOPOLOGY: clusterActionType1 = io.arenadata.adpgc.core.adbm.api.model.ClusterActionType.TOPOLOGY;
            break;
            case ADBM: clusterActionType1 = io.arenadata.adpgc.core.adbm.api.model.ClusterActionType.ADBM;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + clusterActionType );
        }

        return clusterActionType1;
    }

    /**
     * Converts the core API action status. RUNNING, DONE, FAILED, INITIATED and UNKNOWN are
     * accepted.
     */
    protected ClusterActionStatus clusterActionStatusToClusterActionStatus(io.arenadata.adpgc.core.api.model.ClusterActionStatus clusterActionStatus) {
        if (clusterActionStatus == null) {
            return null;
        }

        ClusterActionStatus clusterActionStatus1;

        switch (clusterActionStatus) {
            case RUNNING: clusterActionStatus1 = ClusterActionStatus.RUNNING;
            break;
            case DONE: clusterActionStatus1 = ClusterActionStatus.DONE;
            break;
            case FAILED: clusterActionStatus1 = ClusterActionStatus.FAILED;
            break;
            case INITIATED: clusterActionStatus1 = ClusterActionStatus.INITIATED;
            break;
            case UNKNOWN: clusterActionStatus1 = ClusterActionStatus.UNKNOWN;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + clusterActionStatus );
        }

        return clusterActionStatus1;
    }

    /**
     * Copies one host's name and progress value into a new object.
     */
    protected HostProgress hostProgressToHostProgress(io.arenadata.adpgc.core.api.model.HostProgress hostProgress) {
        if (hostProgress == null) {
            return null;
        }

        HostProgress hostProgress1 = new HostProgress();

        hostProgress1.setHostname(hostProgress.getHostname());
        hostProgress1.setProgress(hostProgress.getProgress());

        return hostProgress1;
    }

    /**
     * Converts host progress entries in order. A null entry becomes a null entry at the same
     * position.
     */
    protected List<HostProgress> hostProgressListToHostProgressList(List<io.arenadata.adpgc.core.api.model.HostProgress> list) {
        if (list == null) {
            return null;
        }

        List<HostProgress> list1 = new ArrayList<HostProgress>(list.size());
        for (io.arenadata.adpgc.core.api.model.HostProgress hostProgress : list) {
            list1.add(hostProgressToHostProgress(hostProgress));
        }

        return list1;
    }

    /**
     * Copies the total progress and rebuilds the host list, so the result shares no progress
     * objects with the source.
     */
    protected ActionProgress actionProgressToActionProgress(io.arenadata.adpgc.core.api.model.ActionProgress actionProgress) {
        if (actionProgress == null) {
            return null;
        }

        ActionProgress actionProgress1 = new ActionProgress();

        actionProgress1.setTotalProgress(actionProgress.getTotalProgress());
        actionProgress1.setHostProgress(hostProgressListToHostProgressList(actionProgress.getHostProgress()));

        return actionProgress1;
    }

    /**
     * Returns backup.actionData.username, or null when the backup or its ActionData is missing.
     */
    private String backupActionDataUsername(io.arenadata.adpgc.adbm.model.Backup backup) {
        if (backup == null) {
            return null;
        }
        ActionData actionData = backup.getActionData();
        if (actionData == null) {
            return null;
        }
        String username = actionData.getUsername();
        if (username == null) {
            return null;
        }
        return username;
    }

    /**
     * Converts the stored ActionType enum. It uses the same two constants as the core API action
     * type table above.
     */
    protected io.arenadata.adpgc.core.adbm.api.model.ClusterActionType actionTypeToClusterActionType(ActionType actionType) {
        if (actionType == null) {
            return null;
        }

        io.arenadata.adpgc.core.adbm.api.model.ClusterActionType clusterActionType;

        switch (actionType) {
            case TOPOLOGY: clusterActionType = io.arenadata.adpgc.core.adbm.api.model.ClusterActionType.TOPOLOGY;
            break;
            case ADBM: clusterActionType = io.arenadata.adpgc.core.adbm.api.model.ClusterActionType.ADBM;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + actionType );
        }

        return clusterActionType;
    }

    /**
     * Converts the stored ActionStatus enum. It uses the same five constants as the core API
     * status table.
     */
    protected ClusterActionStatus actionStatusToClusterActionStatus(ActionStatus actionStatus) {
        if (actionStatus == null) {
            return null;
        }

        ClusterActionStatus clusterActionStatus;

        switch (actionStatus) {
            case RUNNING: clusterActionStatus = ClusterActionStatus.RUNNING;
            break;
            case DONE: clusterActionStatus = ClusterActionStatus.DONE;
            break;
            case FAILED: clusterActionStatus = ClusterActionStatus.FAILED;
            break;
            case INITIATED: clusterActionStatus = ClusterActionStatus.INITIATED;
            break;
            case UNKNOWN: clusterActionStatus = ClusterActionStatus.UNKNOWN;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + actionStatus );
        }

        return clusterActionStatus;
    }

    /**
     * Returns restore.actionData.username, or null when the restore details or their ActionData
     * are missing.
     */
    private String restoreActionDataUsername(io.arenadata.adpgc.adbm.model.RestoreDetails restoreDetails) {
        if (restoreDetails == null) {
            return null;
        }
        ActionData actionData = restoreDetails.getActionData();
        if (actionData == null) {
            return null;
        }
        String username = actionData.getUsername();
        if (username == null) {
            return null;
        }
        return username;
    }

    /**
     * Returns target.type from the restore details, or null when the details or their target are
     * missing. The caller then converts the type through the adbm-to-API target table.
     */
    private io.arenadata.adpgc.adbm.model.RestoreTargetType restoreTargetType(io.arenadata.adpgc.adbm.model.RestoreDetails restoreDetails) {
        if (restoreDetails == null) {
            return null;
        }
        RestoreTarget target = restoreDetails.getTarget();
        if (target == null) {
            return null;
        }
        io.arenadata.adpgc.adbm.model.RestoreTargetType type = target.getType();
        if (type == null) {
            return null;
        }
        return type;
    }
}

/*
 * Converts cluster actions between stored records, API models, protobuf statuses and internal
 * enums. toDto maps a record's scalar fields and wraps its progress value in an ActionProgress;
 * two after-mapping hooks then add the per-host progress parsed from JSON and, for reinit actions,
 * the target node name read from the stored request. The remaining methods translate status and
 * type enums in both directions and turn JSONB columns into text. Callers reach the implementation
 * through INSTANCE, and one shared ObjectMapper parses the JSON in both hooks.
 */
package io.arenadata.adpgc.core.mappers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.api.model.ActionProgress;
import io.arenadata.adpgc.core.api.model.ClusterAction;
import io.arenadata.adpgc.core.api.model.ClusterActionDetails;
import io.arenadata.adpgc.core.api.model.ClusterActionStatus;
import io.arenadata.adpgc.core.api.model.ClusterActionType;
import io.arenadata.adpgc.core.api.model.HostProgress;
import io.arenadata.adpgc.core.api.model.PostReinitRequest;
import io.arenadata.adpgc.core.model.enums.ActionStatus;
import io.arenadata.adpgc.core.model.enums.ActionType;
import io.arenadata.adpgc.core.model.enums.ClusterLockType;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;
import io.arenadata.adpgc.grpc.common.Common;

import java.util.List;

import org.jooq.JSONB;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

@Mapper(uses = CommonMapper.class)
public interface ActionMapper {

    ActionMapper INSTANCE = Mappers.getMapper(ActionMapper.class);
    /**
     * Interface fields are implicitly static and final, so this single ObjectMapper is shared by
     * every call.
     */
    ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Mapping(target = "progress", source = "progress", qualifiedByName = "mapProgress")
    ClusterAction toDto(ActionRecord actionRecord);

    @Named("mapProgress")
    default ActionProgress mapProgress(Double progress) {
        // A null progress yields no ActionProgress, which in turn makes setHostProgress skip the
        // host list.
        if (progress == null) return null;
        return new ActionProgress(progress);
    }

    @AfterMapping
    default void setHostProgress(@MappingTarget ClusterAction result, ActionRecord from) {
        // Per-host data is stored on the ActionProgress object, so it is dropped when there is no
        // total progress to attach it to.
        if (from.getHostProgress() == null || result.getProgress() == null) {
            return;
        }

        // A parse failure is ignored: the progress object keeps a null host list and the rest of
        // the DTO is unchanged.
        try {
            var hostProgress = OBJECT_MAPPER.readValue(
                    from.getHostProgress().data(),
                    new TypeReference<List<HostProgress>>() {}
            );
            result.getProgress().setHostProgress(hostProgress);
        } catch (JsonProcessingException ignored) {

        }
    }

    @AfterMapping
    default void setTopologyNodeName(@MappingTarget ClusterAction result, ActionRecord from) {
        // valueOf throws IllegalArgumentException unless the record name exactly matches an
        // ActionKind constant, so every record passed to toDto must carry a valid kind name.
        var actionKind = ActionKind.valueOf(from.getName());
        if (actionKind == ActionKind.REINIT) {
            try {
                // The stored request is parsed as a PostReinitRequest only for reinit actions;
                // malformed JSON is ignored and leaves the node name unset.
                var request = OBJECT_MAPPER.readValue(from.getRequest().toString(), PostReinitRequest.class);
                result.setTopologyNodeName(request.getInstanceName());
            } catch (JsonProcessingException ignored) {

            }
        }
    }

    ActionType map(ClusterActionType value);

    ActionStatus map(ClusterActionStatus value);

    ActionType map(ActionKind.Type actionType);

    @Mapping(target = "childActions", ignore = true)
    ClusterActionDetails toActionDetails(ActionRecord actionRecord);

    default String map(JSONB value) {
        return value == null ? null : value.toString();
    }

    default ActionStatus map(Common.ActionStatus status) {
        if (status == null) return null;
        // Protobuf's UNRECOGNIZED, used for numeric values the enum does not define, is folded
        // into UNKNOWN together with the explicit unknown status.
        return switch (status) {
            case ACTION_INITIATED -> ActionStatus.INITIATED;
            case ACTION_RUNNING -> ActionStatus.RUNNING;
            case ACTION_FAILED -> ActionStatus.FAILED;
            case ACTION_DONE -> ActionStatus.DONE;
            case ACTION_STATUS_UNKNOWN, UNRECOGNIZED -> ActionStatus.UNKNOWN;
        };
    }

    default io.arenadata.adpgc.common.ActionStatus toCommonActionStatus(ActionStatus status) {
        // Has no null check, so status must be non-null; a switch on null throws
        // NullPointerException.
        return switch (status) {
            case RUNNING -> io.arenadata.adpgc.common.ActionStatus.RUNNING;
            case DONE -> io.arenadata.adpgc.common.ActionStatus.DONE;
            case FAILED -> io.arenadata.adpgc.common.ActionStatus.FAILED;
            case INITIATED -> io.arenadata.adpgc.common.ActionStatus.INITIATED;
            case UNKNOWN -> io.arenadata.adpgc.common.ActionStatus.STATUS_UNKNOWN;
        };
    }

    default ClusterLockType toLockType(ActionKind actionKind) {
        // Both action types take the common execution lock; as an exhaustive switch without a
        // default, a new type will not compile until it is added here.
        return switch (actionKind.getActionType()) {
            case TOPOLOGY, ADBM -> ClusterLockType.EXEC_COMMON;
        };
    }

    ActionStatus toActionStatus(ClusterActionStatus actionStatus);

    default List<io.arenadata.adpgc.core.adbm.api.model.HostProgress> mapHostProgress(List<io.arenadata.adpgc.adbm.model.HostProgress> adbmHostProgress) {
        // A host with null progress is returned with 0.0, e.g. (host-a, null) becomes (host-a,
        // 0.0); the input list itself must not be null.
        return adbmHostProgress.stream().map(hp ->
                        new io.arenadata.adpgc.core.adbm.api.model.HostProgress(hp.getHostName(), hp.getProgress() != null ? hp.getProgress() : 0.00))
                .toList();
    }
}

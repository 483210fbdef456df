/*
 * MapStruct mapper between stored cluster records, API models and action kinds; its generated
 * implementation is reached through INSTANCE. When a cluster or its details are built, the
 * servicesToUpgrade array becomes the message through the array-to-string default method, and the
 * available-actions map becomes a flat list of names through the map-to-list one. The enum
 * overloads convert API enums to stored ones by constant name.
 */
package io.arenadata.adpgc.core.mappers;

import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.api.model.Cluster;
import io.arenadata.adpgc.core.api.model.ClusterAction;
import io.arenadata.adpgc.core.api.model.ClusterActionType;
import io.arenadata.adpgc.core.api.model.ClusterDetails;
import io.arenadata.adpgc.core.model.enums.ClusterComponent;
import io.arenadata.adpgc.core.model.enums.ClusterStatus;
import io.arenadata.adpgc.core.model.enums.ClusterType;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.factory.Mappers;

@Mapper
public interface ClusterMapper {

    ClusterMapper INSTANCE = Mappers.getMapper(ClusterMapper.class);

    @Mapping(target = "message", source = "servicesToUpgrade")
    Cluster toCluster(ClusterRecord clusterRecord);

    ClusterType map(io.arenadata.adpgc.core.api.model.ClusterType clusterType);

    ClusterStatus map(io.arenadata.adpgc.core.api.model.ClusterStatus clusterStatus);

    @Mapping(target = "message", source = "clusterRecord.servicesToUpgrade")
    ClusterDetails toClusterDetails(ClusterRecord clusterRecord,
                                    Map<ActionKind.Type, List<ActionKind>> availableActions,
                                    List<ClusterAction> activeActions);

    ClusterActionType map(ActionKind.Type actionType);

    /**
     * The components that must be upgraded before the cluster offers actions; null when none.
     */
    default String map(ClusterComponent[] servicesToUpgrade) {
        // Null and empty both mean there is nothing to upgrade, so no message is set; two
        // components give the prefix followed by both literals, separated by a comma.
        if (servicesToUpgrade == null || servicesToUpgrade.length == 0) {
            return null;
        }
        return "Components must be upgraded: " + Arrays.stream(servicesToUpgrade)
                .map(ClusterComponent::getLiteral)
                .collect(Collectors.joining(", "));
    }

    /**
     * The names of the available actions of all types, in declaration order.
     */
    default List<String> map(Map<ActionKind.Type, List<ActionKind>> availableActions) {
        if (availableActions == null) {
            return null;
        }
        // Sorting uses the enum ordinal, and the type keys are dropped; e.g. {TOPOLOGY:
        // [SWITCHOVER], ADBM: [BACKUP]} gives [BACKUP, SWITCHOVER].
        return availableActions.values().stream()
                .flatMap(Collection::stream)
                .sorted()
                .map(ActionKind::name)
                .toList();
    }
}

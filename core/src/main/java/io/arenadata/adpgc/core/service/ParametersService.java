/*
 * Reads PostgreSQL settings from a cluster's agents over gRPC through AgentsService. The global
 * config comes either from the leader, failing when none is registered, or from the first agent in
 * a given list that answers. The replication apply delay is collected from all given agents at
 * once and reduced to one string per node name.
 */
package io.arenadata.adpgc.core.service;

import com.google.common.collect.Maps;
import com.google.protobuf.Empty;

import io.arenadata.adpgc.core.mappers.ParametersMapper;
import io.arenadata.adpgc.grpc.common.Common.GetGlobalConfigResponse;
import io.arenadata.adpgc.grpc.common.Common.GetPostgreSqlParamsRequest;
import io.arenadata.adpgc.grpc.common.Common.PostgreSqlParams;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.cloud.client.ServiceInstance;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class ParametersService {
    private static final String DELAY_PARAM_NAME = "recovery_min_apply_delay";
    /**
     * An immutable protobuf message, so one shared instance serves every concurrent agent call.
     */
    private static final GetPostgreSqlParamsRequest DELAY_PARAM_REQUEST = GetPostgreSqlParamsRequest.newBuilder()
            .addParamNames(DELAY_PARAM_NAME)
            .build();
    /**
     * Used when an agent call fails or returns no usable value.
     */
    private static final String DELAY_DEFAULT_VALUE = "0ms";

    private final AgentsService agentsService;
    private final ParametersMapper mapper = ParametersMapper.INSTANCE;

    public GetGlobalConfigResponse getGlobalConfig(UUID clusterId) {
        // Throws ResourceNotFoundException when the cluster has no registered leader.
        return agentsService.callLeader(clusterId, stub ->
                stub.getGlobalConfig(Empty.getDefaultInstance())
        );
    }

    public Optional<GetGlobalConfigResponse> tryGetGlobalConfig(List<ServiceInstance> agents) {
        // Empty when the list is empty or every agent call fails.
        return agentsService.tryCallFirstAgent(agents, stub ->
                stub.getGlobalConfig(Empty.getDefaultInstance())
        );
    }

    /**
     * Blocks the caller until every agent has answered or failed. A failed agent yields an empty
     * params message with no entries, so its node falls back to "0ms". The same happens when the
     * first entry maps to no string. A typical result is {node1: "5min", node2: "0ms"}.
     */
    public Map<String, String> getDelayByNodeName(List<ServiceInstance> agents) {
        return agentsService.callAllAgentsFuture(agents,
                        stub -> stub.getPostgreSqlParams(DELAY_PARAM_REQUEST),
                        (instance, ex) -> {
                            log.warn("Failed to get delay param on agent [%s]".formatted(instance.getHost()), ex);
                            return PostgreSqlParams.newBuilder().build();
                        }
                )
                .thenApply(paramsByNode -> Maps.transformValues(paramsByNode,
                        nodeParams -> nodeParams.getParamsList().stream()
                                .findFirst()
                                .flatMap(mapper::toString)
                                .orElse(DELAY_DEFAULT_VALUE)
                ))
                .join();
    }
}

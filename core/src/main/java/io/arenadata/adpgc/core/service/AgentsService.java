/*
 * Finds agent instances registered in service discovery and runs gRPC calls against them.
 * Instances are matched by their metadata: the cluster id selects a cluster's agents, the node
 * name keys per-node results, a leader flag marks the leader, and the host plus the gRPC port form
 * the channel target. Every call goes through callAgent. It opens a fresh plaintext channel,
 * applies an optional deadline, runs the caller's function on a blocking stub and then shuts the
 * channel down. On top of it sit three call patterns: the leader only, the first agent that
 * answers, or all given agents at once.
 */
package io.arenadata.adpgc.core.service;

import com.google.common.collect.Maps;

import io.arenadata.adpgc.core.exception.ResourceNotFoundException;
import io.arenadata.adpgc.grpc.agent.AdpgcAgentServiceGrpc;
import io.grpc.ManagedChannel;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.stereotype.Service;

import static io.arenadata.adpgc.common.ApplicationInfoMetadataProperties.CLUSTER_ID;
import static io.arenadata.adpgc.common.ApplicationInfoMetadataProperties.GRPC_PORT;
import static io.arenadata.adpgc.common.ApplicationInfoMetadataProperties.IS_LEADER;
import static io.arenadata.adpgc.common.ApplicationInfoMetadataProperties.NODE_NAME;
import static io.arenadata.adpgc.common.Applications.AGENT;
import static java.util.stream.Collectors.toMap;

@Slf4j
@Service
@RequiredArgsConstructor
public class AgentsService {

    /**
     * Queried on every lookup and never cached here, so each method sees the registrations as they
     * are at that moment.
     */
    private final DiscoveryClient discoveryClient;
    private final AgentsServiceProperties properties;

    /**
     * The flag is read as text, and Boolean.parseBoolean gives true only for "true" in any letter
     * case, so a missing or different value counts as not leader.
     */
    public static boolean isLeader(ServiceInstance instance) {
        return Boolean.parseBoolean(IS_LEADER.from(instance.getMetadata()));
    }

    /**
     * Keys are cluster id strings as stored in metadata. Collectors.toMap rejects duplicate keys,
     * so if two instances are both flagged leader for one cluster this throws
     * IllegalStateException.
     */
    public Map<String, ServiceInstance> getLeaderByClusterIdMap() {
        return discoveryClient.getInstances(AGENT.getApplicationName())
                .stream()
                .filter(AgentsService::isLeader)
                .collect(toMap(
                        instance -> CLUSTER_ID.from(instance.getMetadata()),
                        Function.identity()
                ));
    }

    public <R> CompletableFuture<Map<String, R>> callAllAgentsFuture(List<ServiceInstance> instances,
                                                                     Function<AdpgcAgentServiceGrpc.AdpgcAgentServiceBlockingStub, R> body,
                                                                     BiFunction<ServiceInstance, Throwable, R> exceptionally) {
        // Each call starts at once on the common ForkJoinPool through supplyAsync, keyed by node
        // name, and a duplicate node name makes toMap throw. The exceptionally step turns a failed
        // call into the caller's fallback value, so one failing agent does not fail the whole
        // result.
        Map<String, CompletableFuture<R>> resultFutureByNode = instances.stream().
                collect(toMap(
                        instance -> NODE_NAME.from(instance.getMetadata()),
                        instance -> CompletableFuture.supplyAsync(() -> callAgent(instance, body))
                                .exceptionally(ex -> exceptionally.apply(instance, ex))
                ));

        // allOf only waits for the calls. The result is a Guava view whose values are joined on
        // access, which does not block because every future has completed by then. For example,
        // with nodes a and b where b fails, the result is {a: body result, b: exceptionally(b,
        // ex)}.
        return CompletableFuture.allOf(resultFutureByNode.values().toArray(CompletableFuture[]::new))
                .thenApply(it -> Maps.transformValues(resultFutureByNode, CompletableFuture::join));
    }

    /**
     * Call agents one by one till at least one call succeed
     * @param agents list of agent to call
     * @param body body of agent call, applied to each agent while the call is successful
     * @return first successful call result or empty
     */
    public <R> Optional<R> tryCallFirstAgent(List<ServiceInstance> agents,
                                             Function<AdpgcAgentServiceGrpc.AdpgcAgentServiceBlockingStub, R> body) {
        // Stays null until a call succeeds, so an empty list or all calls failing give
        // Optional.empty(). A successful call that returns null also ends up empty.
        R result = null;
        for (ServiceInstance agent : agents) {
            try {
                result = callAgent(agent, body);
            } catch (Exception e) {
                log.warn("Failed to call agent [%s]".formatted(agent.getHost()), e);
                continue;
            }
            // stop at first success call
            break;
        }

        return Optional.ofNullable(result);
    }

    public <R> R callAgent(ServiceInstance instance, Function<AdpgcAgentServiceGrpc.AdpgcAgentServiceBlockingStub, R> body) {
        // A new channel is made for each call and nothing is pooled; the finally block closes it
        // even when the body throws.
        val channel = newManagedChannel(instance);
        try {
            var stub = AdpgcAgentServiceGrpc.newBlockingStub(channel);
            // With no deadline configured, calls have no client-side time limit. The deadline is
            // fixed when the stub is made, so it covers everything the body does with this stub
            // together, not each call separately.
            if (properties.getCallDeadlineTimeoutSeconds() != null) {
                stub = stub.withDeadlineAfter(properties.getCallDeadlineTimeoutSeconds(), TimeUnit.SECONDS);
            }
            // The body must finish all use of the stub before it returns, because the channel is
            // shut down right after.
            return body.apply(stub);
        } finally {
            shutdownChannel(channel);
        }
    }

    /**
     * Call leader. Throws ResourceNotFoundException if the leader is not found
     * @return result of function body
     */
    public <R> R callLeader(UUID clusterId, Function<AdpgcAgentServiceGrpc.AdpgcAgentServiceBlockingStub, R> body) {
        // When no leader is registered this throws ResourceNotFoundException before any channel is
        // opened.
        val leader = getLeader(clusterId);
        return callAgent(leader, body);
    }

    private String getTarget(ServiceInstance instance) {
        // Host from discovery and port from metadata; for example, host agent-1 and port 9090 give
        // "agent-1:9090".
        return instance.getHost() + ":" + GRPC_PORT.from(instance.getMetadata());
    }

    private ManagedChannel newManagedChannel(ServiceInstance instance) {
        return newManagedChannel(getTarget(instance));
    }

    private ManagedChannel newManagedChannel(String target) {
        // Plaintext, so no TLS is negotiated on this channel.
        return NettyChannelBuilder.forTarget(target)
                .usePlaintext()
                .build();
    }

    private void shutdownChannel(ManagedChannel channel) {
        if (channel == null) {
            return;
        }

        // Errors are logged and swallowed, so a failure while closing never replaces the body's
        // result or exception in callAgent's finally block.
        try {
            channel.shutdownNow();
        } catch (Exception e) {
            log.error("Error during shutdown of gRPC channel", e);
        }
    }

    public Stream<ServiceInstance> getAllAgentsWithNodeNameStream(UUID clusterId) {
        // Agents without a node name are dropped here, so getAnyAgent and getAgent never return
        // them.
        return getAllAgentsStream(clusterId)
                .filter(instance -> NODE_NAME.from(instance.getMetadata()) != null);
    }

    public Stream<ServiceInstance> getAllAgentsStream(UUID clusterId) {
        // Compared as exact strings with UUID.toString(), which is lowercase with hyphens, so
        // cluster ids in metadata must use that form to match.
        val idString = clusterId.toString();
        return discoveryClient.getInstances(AGENT.getApplicationName()).stream()
                .filter(instance -> idString.equals(CLUSTER_ID.from(instance.getMetadata())));
    }

    /**
     * Find leader or any of agents for the requested cluster
     */
    public Optional<ServiceInstance> getAgentWithLeaderPreferred(UUID clusterId) {
        // The leader lookup does not require a node name, but the fallback only picks agents that
        // have one.
        return getLeaderOptional(clusterId)
                .or(() -> getAnyAgent(clusterId));
    }

    public Optional<ServiceInstance> getAnyAgent(UUID clusterId) {
        // Takes whichever agent discovery lists first, with no check of its role or health.
        return getAllAgentsWithNodeNameStream(clusterId)
                .findFirst();
    }

    public Optional<ServiceInstance> getAgent(UUID clusterId, @NotNull String instanceName) {
        return getAllAgentsWithNodeNameStream(clusterId)
                .filter(instance -> instanceName.equals(NODE_NAME.from(instance.getMetadata())))
                .findFirst();
    }

    public List<ServiceInstance> getAllAgentsLeaderFirst(UUID clusterId) {
        // Leaders move ahead of the rest. sorted is stable on this ordered stream, so non-leaders
        // keep discovery order; for example, [a, b(leader), c] becomes [b, a, c].
        return getAllAgentsStream(clusterId)
                .sorted((agent1, agent2) -> isLeader(agent1) ? -1 : isLeader(agent2) ? 1 :  0)
                .toList();
    }

    public Optional<ServiceInstance> getLeaderOptional(UUID clusterId) {
        // Rebuilds the leader map from discovery on every call, so the duplicate-leader error of
        // getLeaderByClusterIdMap applies here too.
        return Optional.ofNullable(getLeaderByClusterIdMap().get(clusterId.toString()));
    }

    public ServiceInstance getLeader(UUID clusterId) {
        // Same lookup as getLeaderOptional, but a missing leader becomes
        // ResourceNotFoundException.
        return Optional.ofNullable(getLeaderByClusterIdMap().get(clusterId.toString()))
                .orElseThrow(() -> new ResourceNotFoundException("Leader for cluster [%s] was not found".formatted(clusterId)));
    }

}

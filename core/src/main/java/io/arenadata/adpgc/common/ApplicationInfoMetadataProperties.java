package io.arenadata.adpgc.common;

import java.util.Map;

import lombok.RequiredArgsConstructor;

/**
 * Metadata keys that each discovered agent instance carries.
 */
@RequiredArgsConstructor
public enum ApplicationInfoMetadataProperties {
    CLUSTER_ID("clusterId"),
    GRPC_PORT("grpcPort"),
    IS_LEADER("isLeader"),
    NODE_NAME("nodeName");

    private final String key;

    /**
     * @return the value of this key in the instance metadata, or null when it is absent
     */
    public String from(Map<String, String> metadata) {
        return metadata.get(key);
    }
}

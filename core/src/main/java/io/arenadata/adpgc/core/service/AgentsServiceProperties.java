package io.arenadata.adpgc.core.service;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("adpgc.core.agents")
public class AgentsServiceProperties {
    /**
     * Deadline of each gRPC call to an agent; null sets no deadline.
     */
    private Long callDeadlineTimeoutSeconds;
}

/*
 * Quartz job that refreshes the session snapshot of one cluster, whose id it reads as a string
 * under CLUSTER_ID_KEY from the merged job data. Parsing the id runs before the try block, so only
 * failures of the service call are logged and swallowed.
 */
package io.arenadata.adpgc.core.jobs;

import io.arenadata.adpgc.core.service.SessionsService;

import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public class SessionSnapshotJob implements Job {

    public static final String CLUSTER_ID_KEY = "clusterId";
    @Autowired
    private SessionsService sessionsService;

    @Override
    public void execute(JobExecutionContext context) {
        String clusterIdStr = context.getMergedJobDataMap().getString(CLUSTER_ID_KEY);
        UUID clusterId = UUID.fromString(clusterIdStr);
        try {
            sessionsService.updateClusterSessionsSnapshot(clusterId);
        } catch (Exception e) {
            log.error("Session snapshot job failed for cluster [{}]", clusterId, e);
        }
    }
}

/*
 * Quartz job that asks the sessions service to persist cluster sessions; any exception is logged
 * and swallowed, so the job does not rethrow it to the scheduler.
 */
package io.arenadata.adpgc.core.jobs;

import io.arenadata.adpgc.core.service.SessionsService;

import lombok.extern.slf4j.Slf4j;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public class SessionPersistJob implements Job {

    @Autowired
    private SessionsService sessionsService;

    @Override
    public void execute(JobExecutionContext context) {
        try {
            sessionsService.persistClusterSessions();
        } catch (Exception e) {
            log.error("Session persist job failed", e);
        }
    }
}

package io.arenadata.adpgc.core.workflow;

import io.arenadata.adpgc.core.adbm.ADBMActionHandler;
import io.arenadata.adpgc.core.model.enums.ActionType;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;
import io.arenadata.adpgc.core.service.ActionService;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Follows the started backup-manager actions until they end: each pass asks the handler for the
 * state of every unfinished one, or fails it once its time is up, and stores the result.
 */
@Slf4j
@Component
@EnableScheduling
@RequiredArgsConstructor
public class ActionRunner {

    private final ActionService actionService;
    private final ADBMActionHandler adbmActionHandler;
    private final CommonActionHandler common;

    @Scheduled(fixedDelay = 1, timeUnit = TimeUnit.SECONDS)
    public void retryActions() {
        for (ActionRecord action : actionService.getUnfinishedActions(ActionType.ADBM)) {
            try {
                ActionRecord result = common.isTimeoutExpired(action.getId(), action.getStartTime())
                        ? common.toFailedAction(action, "Action timeout expired")
                        : adbmActionHandler.retry(action);
                actionService.updateAction(result);
            } catch (RuntimeException e) {
                log.error("Failed to retry action [{}]", action.getId(), e);
            }
        }
    }
}

/*
 * Refreshes a parent action from the ADBM action recorded as its first child. It fetches the ADBM
 * action details and maps the ADBM status to a local status. It then pushes status, forward-only
 * progress and per-host progress into the parent through CommonActionHandler.
 */
package io.arenadata.adpgc.core.adbm;

import io.arenadata.adpgc.adbm.model.ActionData;
import io.arenadata.adpgc.adbm.model.ActionDetails;
import io.arenadata.adpgc.adbm.model.HostProgress;
import io.arenadata.adpgc.core.mappers.ActionMapper;
import io.arenadata.adpgc.core.model.enums.ActionStatus;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;
import io.arenadata.adpgc.core.service.ActionService;
import io.arenadata.adpgc.core.workflow.ActionHandler;
import io.arenadata.adpgc.core.workflow.CommonActionHandler;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class ADBMActionHandler implements ActionHandler {
    private final ActionService actionService;
    private final CommonActionHandler common;
    private final AdbmService adbmService;
    private final AdbmMapper adbmMapper = AdbmMapper.INSTANCE;
    private final ActionMapper actionMapper = ActionMapper.INSTANCE;

    @Override
    @SneakyThrows
    public ActionRecord retry(ActionRecord record) {
        // A missing child marks the parent failed. A missing ADBM response only logs a warning and
        // returns the record unchanged, so the action keeps its current state.
        Optional<ActionRecord> adbmActionRecord = actionService.getFirstChildAction(record.getId());
        if (adbmActionRecord.isEmpty()) {
            return common.toFailedAction(record, "ADBM action not found");
        }

        ActionRecord childRecord = adbmActionRecord.get();
        // The child record's id is used as the ADBM action id, and the request is made as the
        // parent's user.
        Optional<ActionDetails> adbmAction = adbmService.getAction(childRecord.getId(), record.getUsername());
        if (adbmAction.isEmpty()) {
            log.warn("Cannot get ADBM action [{}]", childRecord.getId());
            return record;
        }

        ActionData adbmData = adbmAction.get().getActionData();
        // Two mapping steps: ADBM status to cluster action status, then to the local ActionStatus.
        ActionStatus actionStatus = actionMapper.toActionStatus(adbmMapper.toClusterActionStatus(adbmData.getStatus()));
        ActionRecord actionRecord = common.updateActionStatus(record, actionStatus);

        BigDecimal adbmProgress = adbmData.getProgress();
        // Progress only moves forward. With 40.0 stored, an ADBM value of 35 is ignored and 60 is
        // written; when nothing is stored, any ADBM value is written.
        if (adbmProgress != null && (actionRecord.getProgress() == null || adbmProgress.doubleValue() > actionRecord.getProgress())) {
            common.updateActionProgress(actionRecord, adbmProgress.doubleValue());
        }

        List<HostProgress> hostProgress = adbmData.getHostProgress();
        // Host progress is forwarded whenever ADBM returns a list, including an empty one.
        if (hostProgress != null) {
            common.updateHostProgress(actionRecord, hostProgress);
        }
        return actionRecord;
    }
}

/*
 * Starts a cluster action that is carried out by ADBM and records it locally. start validates the
 * cluster and then, inside actionService.actionsManipulation keyed by the ADBM cluster id, calls
 * the caller-supplied ADBM function. It writes a local action record whose child action holds the
 * returned ADBM action id, and maps that record to the ClusterAction returned. If ADBM cannot be
 * reached, the failure is logged and rethrown as IllegalArgumentException.
 */
package io.arenadata.adpgc.core.adbm;

import io.arenadata.adpgc.adbm.model.Action;
import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.adbm.api.model.ClusterAction;
import io.arenadata.adpgc.core.exception.ResourceNotFoundException;
import io.arenadata.adpgc.core.model.enums.ActionStatus;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;
import io.arenadata.adpgc.core.service.ActionService;
import io.arenadata.adpgc.core.service.ClustersService;
import io.arenadata.adpgc.core.utils.RestUtil;

import java.util.UUID;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;

import static io.arenadata.adpgc.core.adbm.AdbmApiFactory.ADBM_NOT_AVAILABLE_ERROR;

@Slf4j
@Service
@RequiredArgsConstructor
public class AdbmActionTemplate {
    private final ActionService actionService;
    private final ClustersService clustersService;
    /**
     * Initialised from the static INSTANCE, so Lombok's constructor does not take it as an
     * argument.
     */
    private final AdbmMapper adbmMapper = AdbmMapper.INSTANCE;

    /**
     * Checks run in this order: cluster exists, cluster not locked, then ADBM enabled.
     */
    public ClusterAction start(ActionKind actionKind,
                               UUID clusterId,
                               Object request,
                               Function<Integer, Action> adbmCall) {
        ClusterRecord cluster = clustersService.getClusterRecord(clusterId);
        if (actionService.isClusterLocked(clusterId, actionKind)) {
            throw new IllegalArgumentException("Could not start new action, cluster locked.");
        }
        Integer adbmClusterId = cluster.getAdbmId();
        // Either a disabled flag or a missing ADBM id rejects the request, because the ADBM call
        // needs that id.
        if (!cluster.getAdbmEnabled() || adbmClusterId == null) {
            throw new ResourceNotFoundException("ADBM is not enabled for cluster [%s]".formatted(clusterId));
        }
        // The ADBM call and record creation run inside actionsManipulation for the ADBM cluster
        // id.
        return actionService.actionsManipulation(
                adbmClusterId,
                () -> {
                    // ADBM is called before any local record is written, so a failed call leaves
                    // no action behind.
                    UUID adbmActionId = callAdbm(adbmClusterId, adbmCall);
                    // The callback links the new record to ADBM through a child action that stores
                    // the ADBM action id with status UNKNOWN.
                    ActionRecord actionRecord = actionService.startNewActionRecord(
                            clusterId,
                            actionKind,
                            request,
                            RestUtil.getAuthenticationName(),
                            action -> actionService.insertChildAction(clusterId, action, adbmActionId, ActionStatus.UNKNOWN)
                    );
                    return adbmMapper.map(actionRecord);
                }
        );
    }

    /**
     * Only connection failures are rewrapped with the shared message; HTTP error responses and
     * other exceptions propagate unchanged.
     */
    private static UUID callAdbm(Integer adbmClusterId, Function<Integer, Action> adbmCall) {
        try {
            Action adbmAction = adbmCall.apply(adbmClusterId);
            // This is the ADBM-side action id, not the local record id.
            return adbmAction.getActionData().getId();
        } catch (ResourceAccessException e) {
            log.error(ADBM_NOT_AVAILABLE_ERROR, e);
            // The original exception is kept as the cause, so the connection error stays in the
            // stack trace.
            throw new IllegalArgumentException(ADBM_NOT_AVAILABLE_ERROR, e);
        }
    }
}

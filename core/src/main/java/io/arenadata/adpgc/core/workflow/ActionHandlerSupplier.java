/*
 * Maps each action kind to the Spring-injected handler that runs it. Single-step kinds get their
 * own shared handler bean, the nine backup and restore kinds all share one handler, and the
 * switchover, failover and resume kinds get a handler that the workflow factory builds from a
 * workflow constructor.
 */
package io.arenadata.adpgc.core.workflow;

import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.adbm.ADBMActionHandler;
import io.arenadata.adpgc.core.workflow.engine.WorkflowActionHandlerFactory;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ActionHandlerSupplier {

    private final SwitchoverActionHandler switchoverActionHandler;
    private final FailoverActionHandler failoverActionHandler;
    private final ReinitActionHandler reinitActionHandler;
    private final ADBMActionHandler adbmActionHandler;
    private final AwaitClusterReadyHandler awaitClusterReadyHandler;
    private final WorkflowActionHandlerFactory workflowActionHandlerFactory;
    private final ResumePatroniActionHandler resumePatroniActionHandler;
    private final ResumeClusterActionHandler resumeClusterActionHandler;
    private final PauseClusterActionHandler pauseClusterActionHandler;

    /**
     * The switch has no default, so it compiles only while it covers every ActionKind constant,
     * and adding a constant needs a case here.
     */
    public ActionHandler getActionHandler(ActionKind actionKind) {
        return switch (actionKind) {
            case REINIT -> reinitActionHandler;
            case RESUME_PATRONI -> resumePatroniActionHandler;
            case RESUME_CLUSTER -> resumeClusterActionHandler;
            case PAUSE_CLUSTER -> pauseClusterActionHandler;
            case START_SWITCHOVER -> switchoverActionHandler;
            case START_FAILOVER -> failoverActionHandler;
            case APPLY_BACKUP_CONFIG,
                    BACKUP,
                    CREATE_RESTORE_POINT,
                    VERIFY,
                    CLEANUP,
                    DELETE_BACKUP,
                    RESTORE,
                    BACKUP_JOB,
                    CLEANUP_JOB -> adbmActionHandler;
            case AWAIT_CLUSTER_READY -> awaitClusterReadyHandler;
            // Yields null instead of a handler, so callers must check the result before using it.
            case AWAIT_CLUSTER_HEALTH -> null;
            // The factory is asked again on every lookup, receiving a constructor reference for
            // the workflow.
            case SWITCHOVER -> workflowActionHandlerFactory.getWorkflowActionHandler(SwitchoverWorkflow::new);
            case FAILOVER -> workflowActionHandlerFactory.getWorkflowActionHandler(FailoverWorkflow::new);
            case RESUME -> workflowActionHandlerFactory.getWorkflowActionHandler(ResumeWorkflow::new);
        };
    }
}

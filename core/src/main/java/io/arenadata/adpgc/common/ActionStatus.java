/*
 * States an action can be in, from initiated or running to done or failed, plus unknown.
 */
package io.arenadata.adpgc.common;

public enum ActionStatus {
    RUNNING,
    DONE,
    FAILED,
    INITIATED,
    STATUS_UNKNOWN
}

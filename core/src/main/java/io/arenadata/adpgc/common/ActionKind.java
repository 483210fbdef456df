package io.arenadata.adpgc.common;

import com.google.protobuf.Message;
import com.google.protobuf.Struct;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Kinds of actions run on a cluster. The name is stored in action.name; the type decides which
 * handler family runs the action.
 */
@Getter
@RequiredArgsConstructor
public enum ActionKind {
    REINIT(Type.TOPOLOGY),
    RESUME_PATRONI(Type.TOPOLOGY),
    RESUME_CLUSTER(Type.TOPOLOGY),
    PAUSE_CLUSTER(Type.TOPOLOGY),
    START_SWITCHOVER(Type.TOPOLOGY),
    START_FAILOVER(Type.TOPOLOGY),
    APPLY_BACKUP_CONFIG(Type.ADBM),
    BACKUP(Type.ADBM),
    CREATE_RESTORE_POINT(Type.ADBM),
    VERIFY(Type.ADBM),
    CLEANUP(Type.ADBM),
    DELETE_BACKUP(Type.ADBM),
    RESTORE(Type.ADBM),
    BACKUP_JOB(Type.ADBM),
    CLEANUP_JOB(Type.ADBM),
    AWAIT_CLUSTER_READY(Type.TOPOLOGY),
    AWAIT_CLUSTER_HEALTH(Type.TOPOLOGY),
    SWITCHOVER(Type.TOPOLOGY),
    FAILOVER(Type.TOPOLOGY),
    RESUME(Type.TOPOLOGY);

    private final Type actionType;

    /**
     * Builder for the response stored in action.result. A Struct holds any JSON object, so the
     * stored result of every kind can be merged back into it.
     */
    public Message.Builder newResponsesBuilder() {
        return Struct.newBuilder();
    }

    public enum Type {
        TOPOLOGY,
        ADBM
    }
}

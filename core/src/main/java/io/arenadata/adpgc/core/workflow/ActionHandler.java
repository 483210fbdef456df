package io.arenadata.adpgc.core.workflow;

import io.arenadata.adpgc.core.model.tables.records.ActionRecord;

public interface ActionHandler {

    /**
     * Advances the action one step and returns the record with its new state, for the caller to
     * store.
     */
    ActionRecord retry(ActionRecord record);
}

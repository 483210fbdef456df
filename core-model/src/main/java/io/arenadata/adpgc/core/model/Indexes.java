/*
 * Declares the two non-unique indexes of the action table as jOOQ schema metadata: one on status,
 * and one on start and update time.
 */
package io.arenadata.adpgc.core.model;

import io.arenadata.adpgc.core.model.tables.Action;

import org.jooq.Index;
import org.jooq.OrderField;
import org.jooq.impl.DSL;
import org.jooq.impl.Internal;

/**
 * A class modelling indexes of tables of the <code>adpgc</code> schema.
 */
@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class Indexes {

    // -------------------------------------------------------------------------
    // INDEX definitions
    // -------------------------------------------------------------------------

    public static final Index ACTION_RUNNING_STATUS_INDEX = Internal.createIndex(DSL.name("action_running_status_index"), Action.ACTION, new OrderField[] { Action.ACTION.STATUS }, false);
    // Both columns sort descending, so the index matches queries that list actions newest first by
    // start time and break ties by update time.
    public static final Index ACTION_START_UPDATE_TIME_INDEX = Internal.createIndex(DSL.name("action_start_update_time_index"), Action.ACTION, new OrderField[] { Action.ACTION.START_TIME.desc(), Action.ACTION.UPDATE_TIME.desc() }, false);
}

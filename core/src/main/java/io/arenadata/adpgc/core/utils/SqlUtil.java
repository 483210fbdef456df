/*
 * Adds optional LIMIT and OFFSET clauses to a jOOQ select, leaving either clause out when its
 * value is null.
 */
package io.arenadata.adpgc.core.utils;

import lombok.experimental.UtilityClass;

import org.jooq.Record;
import org.jooq.SelectForUpdateStep;
import org.jooq.SelectLimitPercentStep;
import org.jooq.SelectLimitStep;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;

@UtilityClass
public class SqlUtil {

    public static <R extends Record> SelectForUpdateStep<R> applyLimitOffset(SelectLimitStep<R> orderByStep, Integer limit, Integer offset) {
        // DSL.noField renders no SQL, so a null limit gives no LIMIT clause; a non-null limit
        // rebuilds the step from orderByStep instead.
        SelectLimitPercentStep<R> selectLimitPercentStep = orderByStep.limit(DSL.noField(SQLDataType.INTEGER));
        if (limit != null) {
            selectLimitPercentStep = orderByStep.limit(limit);
        }
        // Offset uses the same placeholder; for example, limit 10 with a null offset yields only
        // LIMIT 10.
        SelectForUpdateStep<R> selectForUpdateStep = selectLimitPercentStep.offset(DSL.noField(SQLDataType.INTEGER));
        if (offset != null) {
            selectForUpdateStep = selectLimitPercentStep.offset(offset);
        }
        return selectForUpdateStep;
    }

}

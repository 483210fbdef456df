/*
 * Maps the database enum type action_status to Java constants, binds it to the adpgc schema and
 * converts values by their literal text.
 */
package io.arenadata.adpgc.core.model.enums;

import io.arenadata.adpgc.core.model.Adpgc;

import org.jooq.Catalog;
import org.jooq.EnumType;
import org.jooq.Schema;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public enum ActionStatus implements EnumType {

    RUNNING("RUNNING"),

    DONE("DONE"),

    FAILED("FAILED"),

    INITIATED("INITIATED"),

    UNKNOWN("UNKNOWN");

    private final String literal;

    private ActionStatus(String literal) {
        this.literal = literal;
    }

    @Override
    public Catalog getCatalog() {
        // Resolves through Adpgc.getCatalog to the shared DefaultCatalog.
        return getSchema().getCatalog();
    }

    @Override
    public Schema getSchema() {
        return Adpgc.ADPGC;
    }

    @Override
    public String getName() {
        return "action_status";
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    // Matches on the literal string rather than the constant name; here both are the same, so
    // "FAILED" yields FAILED.
    public static ActionStatus lookupLiteral(String literal) {
        return EnumType.lookupLiteral(ActionStatus.class, literal);
    }
}

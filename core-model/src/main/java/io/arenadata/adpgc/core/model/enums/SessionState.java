/*
 * Mirrors the database enum type session_state; unlike most enums here, several of its constant
 * names differ from their stored literals.
 */
package io.arenadata.adpgc.core.model.enums;

import io.arenadata.adpgc.core.model.Adpgc;

import org.jooq.Catalog;
import org.jooq.EnumType;
import org.jooq.Schema;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public enum SessionState implements EnumType {

    // Constants are lowercase and keep the database's spelling of each state.
    unknown("unknown"),

    starting("starting"),

    active("active"),

    idle("idle"),

    idle_in_transaction("idle in transaction"),

    idle_in_transaction__28aborted_29("idle in transaction (aborted)"),

    fastpath_function_call("fastpath function call"),

    disabled("disabled");

    private final String literal;

    private SessionState(String literal) {
        this.literal = literal;
    }

    @Override
    public Catalog getCatalog() {
        return getSchema().getCatalog();
    }

    @Override
    public Schema getSchema() {
        return Adpgc.ADPGC;
    }

    @Override
    public String getName() {
        return "session_state";
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    // Needed because names and literals differ: lookupLiteral("idle in transaction") returns
    // idle_in_transaction, while valueOf with that text would throw.
    public static SessionState lookupLiteral(String literal) {
        return EnumType.lookupLiteral(SessionState.class, literal);
    }
}

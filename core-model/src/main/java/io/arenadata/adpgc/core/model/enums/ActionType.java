/*
 * Mirrors the database enum type action_type, with two constants whose literals equal their names.
 */
package io.arenadata.adpgc.core.model.enums;

import io.arenadata.adpgc.core.model.Adpgc;

import org.jooq.Catalog;
import org.jooq.EnumType;
import org.jooq.Schema;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public enum ActionType implements EnumType {

    TOPOLOGY("TOPOLOGY"),

    ADBM("ADBM");

    private final String literal;

    private ActionType(String literal) {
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
        // Database type name, distinct from the Java class name ActionType.
        return "action_type";
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    // Returns the constant whose literal equals the argument, so "ADBM" gives ADBM.
    public static ActionType lookupLiteral(String literal) {
        return EnumType.lookupLiteral(ActionType.class, literal);
    }
}

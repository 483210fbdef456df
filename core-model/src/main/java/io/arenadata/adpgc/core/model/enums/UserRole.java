/*
 * Mirrors the database enum type user_role, with the two roles OWNER and ADMINISTRATOR.
 */
package io.arenadata.adpgc.core.model.enums;

import io.arenadata.adpgc.core.model.Adpgc;

import org.jooq.Catalog;
import org.jooq.EnumType;
import org.jooq.Schema;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public enum UserRole implements EnumType {

    OWNER("OWNER"),

    ADMINISTRATOR("ADMINISTRATOR");

    private final String literal;

    private UserRole(String literal) {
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
        // Database type name for the column values, separate from the Java class name UserRole.
        return "user_role";
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    // Looks up by literal, so "OWNER" returns OWNER.
    public static UserRole lookupLiteral(String literal) {
        return EnumType.lookupLiteral(UserRole.class, literal);
    }
}

/*
 * Mirrors the database enum type cluster_component, lists two component kinds and resolves its
 * schema and catalog through Adpgc.
 */
package io.arenadata.adpgc.core.model.enums;

import io.arenadata.adpgc.core.model.Adpgc;

import org.jooq.Catalog;
import org.jooq.EnumType;
import org.jooq.Schema;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public enum ClusterComponent implements EnumType {

    ADPG("ADPG"),

    ADPGC_AGENT("ADPGC_AGENT");

    // Text stored in the database; it is set once per constant and here matches the constant name.
    private final String literal;

    private ClusterComponent(String literal) {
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
        return "cluster_component";
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    // Lookup goes by literal, so "ADPGC_AGENT" maps to ADPGC_AGENT.
    public static ClusterComponent lookupLiteral(String literal) {
        return EnumType.lookupLiteral(ClusterComponent.class, literal);
    }
}

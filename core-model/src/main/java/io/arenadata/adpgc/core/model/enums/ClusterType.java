/*
 * Mirrors the database enum type cluster_type, holding four cluster kinds whose literals equal
 * their constant names.
 */
package io.arenadata.adpgc.core.model.enums;

import io.arenadata.adpgc.core.model.Adpgc;

import org.jooq.Catalog;
import org.jooq.EnumType;
import org.jooq.Schema;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public enum ClusterType implements EnumType {

    EE("EE"),

    EE_1C("EE_1C"),

    ADPG_X("ADPG_X"),

    PG("PG");

    private final String literal;

    private ClusterType(String literal) {
        this.literal = literal;
    }

    @Override
    public Catalog getCatalog() {
        return getSchema().getCatalog();
    }

    @Override
    public Schema getSchema() {
        // Every enum in this package returns the same Adpgc instance, so their catalog resolves to
        // DefaultCatalog.
        return Adpgc.ADPGC;
    }

    @Override
    public String getName() {
        return "cluster_type";
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    // Looks up by literal, so "EE_1C" gives EE_1C.
    public static ClusterType lookupLiteral(String literal) {
        return EnumType.lookupLiteral(ClusterType.class, literal);
    }
}

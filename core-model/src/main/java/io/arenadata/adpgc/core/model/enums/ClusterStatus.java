/*
 * Mirrors the database enum type cluster_status, with three states whose literals equal their
 * constant names.
 */
package io.arenadata.adpgc.core.model.enums;

import io.arenadata.adpgc.core.model.Adpgc;

import org.jooq.Catalog;
import org.jooq.EnumType;
import org.jooq.Schema;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public enum ClusterStatus implements EnumType {

    UP("UP"),

    DOWN("DOWN"),

    PAUSED("PAUSED");

    private final String literal;

    // Each constant stores its literal once and getLiteral returns it unchanged, so a value
    // written and read back gives the same constant.
    private ClusterStatus(String literal) {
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
        return "cluster_status";
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    // Converts stored text back by literal, so "PAUSED" gives PAUSED.
    public static ClusterStatus lookupLiteral(String literal) {
        return EnumType.lookupLiteral(ClusterStatus.class, literal);
    }
}

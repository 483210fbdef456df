/*
 * Mirrors the database enum type cluster_lock_type, which has one value, EXEC_COMMON.
 */
package io.arenadata.adpgc.core.model.enums;

import io.arenadata.adpgc.core.model.Adpgc;

import org.jooq.Catalog;
import org.jooq.EnumType;
import org.jooq.Schema;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public enum ClusterLockType implements EnumType {

    // As the only constant, and with cluster_id part of cluster_lock's primary key, it limits each
    // cluster to one lock row.
    EXEC_COMMON("EXEC_COMMON");

    private final String literal;

    private ClusterLockType(String literal) {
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
        return "cluster_lock_type";
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    // Matches by literal; "EXEC_COMMON" is the only string that maps to a constant.
    public static ClusterLockType lookupLiteral(String literal) {
        return EnumType.lookupLiteral(ClusterLockType.class, literal);
    }
}

/*
 * Polymorphic restore target whose concrete class Jackson picks from the targetType property. Each
 * of the three implementations is accepted under two ids, a constant-style name and its class
 * name.
 */
package io.arenadata.adpgc.core.adbm.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Type info writes targetType itself, so the getter is ignored on output to avoid a duplicate,
 * while visible input still reaches setters.
 */
@JsonIgnoreProperties(value = "targetType", allowSetters = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "targetType", visible = true)
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = RestoreTargetBackup.class, name = "BACKUP_NAME"),
        @JsonSubTypes.Type(value = RestoreTargetRestorePoint.class, name = "RESTORE_POINT"),
        @JsonSubTypes.Type(value = RestoreTargetTime.class, name = "TIME"),
        @JsonSubTypes.Type(value = RestoreTargetBackup.class, name = "RestoreTargetBackup"),
        @JsonSubTypes.Type(value = RestoreTargetRestorePoint.class, name = "RestoreTargetRestorePoint"),
        @JsonSubTypes.Type(value = RestoreTargetTime.class, name = "RestoreTargetTime"),
})
public interface RestoreTarget {
    RestoreTargetType getTargetType();
}

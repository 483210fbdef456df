/*
 * Immutable JSON value holding one document id; Jackson builds it through the @JsonCreator
 * constructor from the "id" property and writes it back under that name.
 */
package de.braretix.jdoc.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * <b>EXTERNAL</b> document id, JSON {"id": "..."}.
 */
@ParametersAreNonnullByDefault
public class ExternalDocumentId {

    private final String _id;

    @JsonCreator
    public ExternalDocumentId(@JsonProperty("id") final String id) {
        _id = id;
    }

    @Nonnull
    @JsonProperty("id")
    public String getId() {
        return _id;
    }
}

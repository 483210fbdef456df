package de.braretix.jdoc.rest.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum ExternalDocumentStatus {

    /* document not yet been processed */
    QUEUED,
    /* document is being processed */
    PROCESSING,
    /* document has been successfully processed */
    PRESENT,
    /* unknown error happened during processing stage */
    ERROR,
    /* document has not been processed or been deleted */
    NOT_PRESENT,
    /* document has been processed but has been deleted */
    CLEANED_UP,
    /* document source type can not be processed */
    UNSUPPORTED;

    /**
     * Exposes name() as a bean-style getter. The value is the constant's identifier, e.g.
     * "CLEANED_UP".
     */
    @Nonnull
    public String getName() {
        return name();
    }
}

/*
 * Checked exception of the REST layer, used for missing or invalid parameters and unmappable
 * statuses. It is built either from a message or from a wrapped cause.
 */
package de.braretix.jdoc.rest.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * REST exception wrapper
 *
 */
@ParametersAreNonnullByDefault
public class DocumentRepositoryAPIException extends Exception {
    private static final long serialVersionUID = 1L;

    public DocumentRepositoryAPIException(final String message) {
        super(message);
    }

    public DocumentRepositoryAPIException(final Throwable cause) {
        super(cause);
    }

}

package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Checked repository exception; the only constructor requires a cause, so the underlying read
 * failure must be wrapped.
 */
@ParametersAreNonnullByDefault
public class DocumentReadException extends DocumentRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param message the message describing the problem
     * @param cause the underlying cause
     */
    public DocumentReadException(final String message, final Throwable cause) {

        super(message, cause);

    }

}

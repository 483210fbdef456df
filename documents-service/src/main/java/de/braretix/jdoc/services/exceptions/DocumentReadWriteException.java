package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Checked repository exception that, unlike the read exception, can be created with or without an
 * underlying cause.
 */
@ParametersAreNonnullByDefault
public class DocumentReadWriteException extends DocumentRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param message the message describing the problem
     * @param cause the underlying cause
     */
    public DocumentReadWriteException(final String message, final Throwable cause) {

        super(message, cause);

    }

    /**
     * create a new exception
     * @param message the message describing the problem
     */
    public DocumentReadWriteException(final String message) {

        super(message);

    }

}

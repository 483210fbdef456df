package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Abstract checked base for repository failures; catching it covers the checked repository
 * exceptions, but not the runtime ones from the separate hierarchy.
 */
@ParametersAreNonnullByDefault
public abstract class DocumentRepositoryException extends JustDocumentsException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param message the message describing the problem
     * @param cause the underlying cause
     */
    public DocumentRepositoryException(final String message, final Throwable cause) {

        super(message, cause);

    }

    /**
     * create a new exception
     * @param message the message describing the problem
     */
    public DocumentRepositoryException(final String message) {

        super(message);

    }

}

package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Unchecked, unlike DirectoryCreateFailedException, so it propagates without throws declarations;
 * a cause is always required.
 */
@ParametersAreNonnullByDefault
public class MissingRequiredDirectoryException extends DocumentRepositoryRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param message the message describing the problem
     * @param cause the underlying cause
     */
    public MissingRequiredDirectoryException(final String message, final Throwable cause) {

        super(message, cause);

    }

}

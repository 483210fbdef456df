package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Root of the unchecked hierarchy, separate from JustDocumentsException, so a catch of one never
 * catches the other.
 */
@ParametersAreNonnullByDefault
public abstract class JustDocumentsRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param cause the reason for this exception
     */
    public JustDocumentsRuntimeException(final Throwable cause) {

        super(cause);
    }

    /**
     * create a new exception
     * @param message the message describing the problem
     * @param cause the underlying cause
     */
    public JustDocumentsRuntimeException(final String message, final Throwable cause) {

        super(message, cause);

    }

}

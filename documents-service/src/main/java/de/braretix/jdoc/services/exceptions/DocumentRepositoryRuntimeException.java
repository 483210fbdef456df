package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Abstract unchecked base; subclasses need not appear in throws clauses, so callers get no
 * compile-time hint about them.
 */
@ParametersAreNonnullByDefault
public abstract class DocumentRepositoryRuntimeException extends JustDocumentsRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param cause the reason for this exception
     */
    public DocumentRepositoryRuntimeException(final Throwable cause) {

        super(cause);
    }

    /**
     * create a new exception
     * @param message the message describing the problem
     * @param cause the underlying cause
     */
    public DocumentRepositoryRuntimeException(final String message, final Throwable cause) {

        super(message, cause);

    }

}

package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Checked repository exception whose only constructor requires a cause, so the underlying
 * conversion failure is always passed along.
 */
@ParametersAreNonnullByDefault
public class DocumentConversionException extends DocumentRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param message the message describing the problem
     * @param cause the underlying cause
     */
    public DocumentConversionException(final String message, final Throwable cause) {

        super(message, cause);

    }

}

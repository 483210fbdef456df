package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Checked repository exception with a message only; no constructor accepts a cause.
 */
@ParametersAreNonnullByDefault
public class InvalidDocumentIdException extends DocumentRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * 
     * @param message
     *            the message describing the problem
     */
    public InvalidDocumentIdException(final String message) {

        super(message);
    }

}

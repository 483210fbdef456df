package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Checked exception for a missing resource inside a document, as opposed to
 * DocumentNotFoundException for a missing document.
 */
@ParametersAreNonnullByDefault
public class DocumentResourceNotFoundException extends DocumentRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param message the message describing the problem
     */
    public DocumentResourceNotFoundException(final String message) {

        super(message);
    }

}

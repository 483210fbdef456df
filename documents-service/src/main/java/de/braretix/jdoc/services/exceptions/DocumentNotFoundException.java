package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Checked exception that offers only a message constructor, so no cause can be passed when
 * creating it.
 */
@ParametersAreNonnullByDefault
public class DocumentNotFoundException extends DocumentRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param message the message describing the problem
     */
    public DocumentNotFoundException(final String message) {

        super(message);
    }

}

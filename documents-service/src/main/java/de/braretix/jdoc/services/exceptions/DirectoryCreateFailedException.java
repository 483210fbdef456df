/*
 * Checked exception in the document repository hierarchy that carries only a message; unlike some
 * siblings, it has no constructor taking a cause.
 */
package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DirectoryCreateFailedException extends DocumentRepositoryException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param message the message
     */
    public DirectoryCreateFailedException(final String message) {

        super(message);
    }

}

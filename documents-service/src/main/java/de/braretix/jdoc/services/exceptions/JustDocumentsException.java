package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Root of the checked hierarchy; extending Exception forces every subclass to be caught or
 * declared. No cause-only constructor exists.
 */
@ParametersAreNonnullByDefault
public abstract class JustDocumentsException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param message the message describing the problem
     * @param cause the underlying cause
     */
    public JustDocumentsException(final String message, final Throwable cause) {
    
        super(message, cause);
    
    }

    /**
     * create a new exception
     * @param message the message describing the problem
     */
    public JustDocumentsException(final String message) {
    
        super(message);
    
    }

}

package de.braretix.jdoc.services.exceptions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Unchecked and cause-only; its message therefore comes from the cause's toString(), or is null
 * without a cause.
 */
@ParametersAreNonnullByDefault
public class DocumentRepositoryPersistenceException extends DocumentRepositoryRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * create a new exception
     * @param cause the reason for this exception
     */
    public DocumentRepositoryPersistenceException(final Throwable cause) {

        super(cause);
    }

}

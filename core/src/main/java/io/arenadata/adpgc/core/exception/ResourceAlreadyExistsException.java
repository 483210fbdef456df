/*
 * Unchecked exception that carries a message only, with no cause attached.
 */
package io.arenadata.adpgc.core.exception;

public class ResourceAlreadyExistsException extends RuntimeException {

    public ResourceAlreadyExistsException(String message) {
        super(message);
    }
}

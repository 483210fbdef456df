/*
 * Unchecked exception holding just the given message; no cause is attached.
 */
package io.arenadata.adpgc.core.exception;

public class ResourceNotFoundException extends RuntimeException {

    public ResourceNotFoundException(String message) {
        super(message);
    }
}

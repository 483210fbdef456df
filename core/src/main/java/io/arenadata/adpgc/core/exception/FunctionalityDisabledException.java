/*
 * Unchecked, message-only exception that records no cause, no suppressed exceptions and no stack
 * trace.
 */
package io.arenadata.adpgc.core.exception;

public class FunctionalityDisabledException extends RuntimeException {

    public FunctionalityDisabledException(String message) {
        super(message, null, false, false);
    }
}

/*
 * Unchecked exception built from a message alone, without any wrapped cause.
 */
package io.arenadata.adpgc.core.exception;

public class UnauthorizedException extends RuntimeException {

    public UnauthorizedException(String message) {
        super(message);
    }
}

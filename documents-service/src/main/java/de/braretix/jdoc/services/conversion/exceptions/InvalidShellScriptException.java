/*
 * Exception for a conversion script that is missing, unreadable or not executable; both
 * constructors pass the message, and optionally a cause, to JustDocumentsException.
 */
package de.braretix.jdoc.services.conversion.exceptions;

import de.braretix.jdoc.services.exceptions.JustDocumentsException;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InvalidShellScriptException extends JustDocumentsException {
  /**
   * Serial uid.
   */
  private static final long serialVersionUID = 1L;
  
  public InvalidShellScriptException(final String message) {
    super(message);
  }
  
  public InvalidShellScriptException(final String message, final Throwable cause) {
    super(message, cause);
  }
}

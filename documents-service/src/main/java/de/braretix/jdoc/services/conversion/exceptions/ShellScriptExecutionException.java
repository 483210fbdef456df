/*
 * Exception for a conversion command whose run failed with an I/O error. Its message is formatted
 * by CommandLineOutputUtil from the command line and the captured output and error buffers, with
 * the original exception kept as cause.
 */
package de.braretix.jdoc.services.conversion.exceptions;

import de.braretix.jdoc.services.exceptions.JustDocumentsException;
import de.braretix.jdoc.util.CommandLineOutputUtil;

import java.io.ByteArrayOutputStream;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.exec.CommandLine;

@ParametersAreNonnullByDefault
public class ShellScriptExecutionException extends JustDocumentsException {
  /**
   * Serial uid.
   */
  private static final long serialVersionUID = 1L;
  
  public ShellScriptExecutionException(
      final CommandLine cmdLine, 
      final ByteArrayOutputStream out, 
      final ByteArrayOutputStream err, 
      final Exception e) {
    super(CommandLineOutputUtil.format(cmdLine, out, err), e);
  }
}

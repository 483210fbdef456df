package de.braretix.jdoc.services.conversion;

import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service to convert documents from one to another.
 * 
 * Converters are identified by their {@link #getName()} which is used as file name for the script if minimal configuration schema is used.
 * You can override {@link #getName()} to give a different user visible name of the converter.
 */
@ParametersAreNonnullByDefault
public interface DocumentConverterService {
  /**
   * @return <code>true</code> if converter is activated.
   */
  boolean isActivated();
  
  @Nonnull
  DocumentType getSourceType();
  
  @Nonnull
  DocumentType getTargetType();
  
  @Nonnull
  String getName();
  
  @Nonnull
  String getVersion();
  
  /**
   * Process conversion task. 
   * 
   * Never throw exceptions for any type of errors occurring during conversion, but return {@link DocumentStatus#ERROR}.
   * 
   * @param source Source document.
   * @param target Target document.
   * @param tempDirectory Temporary directory.
   * @param maxRuntime Max allowed runtime for executed processes.
   * @return result of operation
   */
  @Nonnull
  DocumentStatus process(File source, File target, File tempDirectory, long maxRuntime);
}

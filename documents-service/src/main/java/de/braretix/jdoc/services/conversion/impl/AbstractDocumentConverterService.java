/*
 * Base for converters that also serve as resettable health indicators. It stores the name,
 * version, source and target type given at construction and returns them as is. The type getters
 * are final, while name and version may be overridden.
 */
package de.braretix.jdoc.services.conversion.impl;

import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.services.conversion.DocumentConverterService;
import de.braretix.jdoc.services.monitoring.ResettableHealthIndicator;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
abstract class AbstractDocumentConverterService extends ResettableHealthIndicator implements DocumentConverterService {
  /**
   * Name of service.
   */
  private final String _name;
  /**
   * Version of service.
   */
  private final String _version;
  /**
   * Source type.
   */
  private final DocumentType _sourceType;
  /**
   * Target type.
   */
  private final DocumentType _targetType;
  
  /**
   * Package-private, so only classes in this package can extend it.
   */
  AbstractDocumentConverterService(
      final String name,
      final String version,
      final DocumentType sourceType,
      final DocumentType targetType) {
    super();
    _name = name;
    _version = version;
    _sourceType = sourceType;
    _targetType = targetType;
  }

  @Override
  public String getName() {
    return _name;
  }
  
  @Override
  public String getVersion() {
    return _version;
  }

  @Override
  public final DocumentType getSourceType() {
    return _sourceType;
  }

  @Override
  public final DocumentType getTargetType() {
    return _targetType;
  }
}

package de.braretix.jdoc.rest.service.shared;

import de.braretix.jdoc.rest.model.ExternalServiceInfo;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for services which want to announce themselves as JustDocument services.
 */
@ParametersAreNonnullByDefault
public interface JustDocumentsApiService
{
  /**
   * Returns information about itself.
   *
   * @return outputs information about itself
   */
  @Nonnull
  ExternalServiceInfo getServiceInfo();
}

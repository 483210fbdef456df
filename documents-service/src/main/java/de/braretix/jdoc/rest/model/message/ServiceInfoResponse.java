package de.braretix.jdoc.rest.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.jdoc.rest.model.ExternalServiceInfo;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Returned by ServiceApiController to give information about the JustDocuments Services currently running.
 */
public class ServiceInfoResponse
{
  private final List<ExternalServiceInfo> _services;

  /**
   * Creates a service info response.
   * @param services list of information about the services
   */
  @JsonCreator
  @ParametersAreNonnullByDefault
  public ServiceInfoResponse(@JsonProperty("services") final List<ExternalServiceInfo> services)
  {
    // Stores the caller's list itself, not a copy, so later changes to that list appear in the
    // response. getServices returns that same list.
    _services = services;
  }

  @Nonnull
  public List<ExternalServiceInfo> getServices()
  {
    return _services;
  }
}

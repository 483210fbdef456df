package de.braretix.jdoc.rest.service.server;

import de.braretix.jdoc.rest.model.message.ServiceInfoResponse;

import javax.annotation.Nonnull;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * A http MVC interface which contains of information for running services.
 */
public interface ServiceApiController
{
  /**
   * The mapping has no method restriction, so Spring serves service info for any HTTP method and
   * writes the body as JSON.
   */
  String NAME = "Service Manager";
  String VERSION = "1.0";

  /**
   * a request for the information about running services
   *
   * @return outputs the list of available services
   */
  @Nonnull
  @ResponseBody
  @RequestMapping(value = "/api/v1/services/info", produces = "application/json")
  ServiceInfoResponse getServiceInfos();
}

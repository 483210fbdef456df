/*
 * Answers the service manager's REST calls by describing itself and every JustDocumentsApiService
 * bean in the Spring context. getServiceInfos fetches those beans from the bean factory on each
 * call and passes them to ExternalMessageFactory to build the response, while getServiceInfo
 * supplies this controller's own fixed entry.
 */
package de.braretix.jdoc.presentation.rest;

import de.braretix.jdoc.presentation.util.ExternalMessageFactory;
import de.braretix.jdoc.rest.model.ExternalServiceInfo;
import de.braretix.jdoc.rest.model.message.ServiceInfoResponse;
import de.braretix.jdoc.rest.service.server.ServiceApiController;
import de.braretix.jdoc.rest.service.shared.JustDocumentsApiService;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class ServerApiControllerImpl
        implements ServiceApiController, JustDocumentsApiService {
  /**
   * Every JustDocumentsApiService bean, including this controller itself, is looked up here: Spring
   * leaves a bean out of a collection injected into itself.
   */
  @Autowired
  private ListableBeanFactory _beanFactory;

  @Override
  public ServiceInfoResponse getServiceInfos() {
    // The lookup runs on every request, so the list follows the context's current services, with
    // this controller among them.
    return ExternalMessageFactory.createServiceInfoResponse(
            _beanFactory.getBeansOfType(JustDocumentsApiService.class).values());
  }

  @Override
  public ExternalServiceInfo getServiceInfo() {
    return ExternalMessageFactory
            .createServiceInfo("Service Manager", true, "1.0", "/api/v1/services");
  }
}

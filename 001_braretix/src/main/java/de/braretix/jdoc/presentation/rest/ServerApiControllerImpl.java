package de.braretix.jdoc.presentation.rest;

import com.google.common.collect.ImmutableList;

import de.braretix.jdoc.presentation.util.ExternalMessageFactory;
import de.braretix.jdoc.rest.model.ExternalServiceInfo;
import de.braretix.jdoc.rest.model.message.ServiceInfoResponse;
import de.braretix.jdoc.rest.service.server.ServiceApiController;
import de.braretix.jdoc.rest.service.shared.JustDocumentsApiService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class ServerApiControllerImpl
        implements ServiceApiController, JustDocumentsApiService {
  /**
   * Spring injects every JustDocumentsApiService bean, including this controller itself.
   */
  @Autowired
  private Collection<JustDocumentsApiService> _apiServices;

  @Override
  public ServiceInfoResponse getServiceInfos() {
    // Falls back to an empty list when nothing was injected.
    return _apiServices == null ?
           ExternalMessageFactory
                   .createServiceInfoResponse(ImmutableList.<JustDocumentsApiService>of()) :
           ExternalMessageFactory.createServiceInfoResponse(_apiServices);
  }

  @Override
  public ExternalServiceInfo getServiceInfo() {
    return ExternalMessageFactory
            .createServiceInfo("Service Manager", true, "1.0", "/api/v1/services");
  }
}

/*
 * Streams stored document content over REST: fetch returns a whole document in a requested type,
 * and fetchResources returns a named resource of that document in that type. Both convert their
 * path variables through ExternalMessageReader, ask DocumentService for a stream and wrap it with
 * ExternalMessageFactory into a response entity. Repository failures, checked or runtime, are
 * logged with the raw request values and rethrown as DocumentRepositoryAPIException, which
 * DocumentExceptionHandler turns into a 400 Bad Request carrying the exception's message.
 */
package de.braretix.jdoc.presentation.rest;

import de.braretix.jdoc.presentation.util.ExternalMessageFactory;
import de.braretix.jdoc.presentation.util.ExternalMessageReader;
import de.braretix.jdoc.rest.exceptions.DocumentRepositoryAPIException;
import de.braretix.jdoc.rest.model.ExternalDocumentType;
import de.braretix.jdoc.rest.model.ExternalServiceInfo;
import de.braretix.jdoc.rest.service.server.DocumentViewController;
import de.braretix.jdoc.rest.service.shared.JustDocumentsApiService;
import de.braretix.jdoc.services.business.DocumentService;
import de.braretix.jdoc.services.exceptions.DocumentRepositoryException;
import de.braretix.jdoc.services.exceptions.DocumentRepositoryRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;

@Controller
public class DocumentViewControllerImpl
        implements DocumentViewController, JustDocumentsApiService {
  private static final Logger LOG =
          LoggerFactory.getLogger(DocumentViewControllerImpl.class);

  @Autowired
  private DocumentService _service;

  @Override
  public ResponseEntity<Resource> fetch(
          @PathVariable("documentId") final String documentIdString,
          @PathVariable("documentType") final ExternalDocumentType contentType)
          throws DocumentRepositoryAPIException {
    // Only DocumentRepositoryException and DocumentRepositoryRuntimeException are caught here; any
    // other exception propagates unchanged.
    try {
      return ExternalMessageFactory
              .createResponseEntity(_service.getDocumentStream(
                      ExternalMessageReader.getDocumentId(
                              "documentId",
                              documentIdString),
                      ExternalMessageReader.getDocumentType(
                              "documentType",
                              contentType)));
    } catch (final DocumentRepositoryException | DocumentRepositoryRuntimeException e) {
      // Logs the raw path values and the full cause here, since the error response built from the
      // rethrown exception carries only its message.
      LOG.error("Error while reading " + contentType + " of document by id " +
                documentIdString, e);
      throw new DocumentRepositoryAPIException(e);
    }
  }

  @Override
  public ResponseEntity<Resource> fetchResources(
          @PathVariable("documentId") final String documentIdString,
          @PathVariable("documentType") final ExternalDocumentType contentType,
          @PathVariable("resourceName") final String contentResource)
          throws DocumentRepositoryAPIException {
    try {
      // Same flow as fetch, with a third value, the resource name, read through
      // ExternalMessageReader.getString under the name "resourceName".
      return ExternalMessageFactory
              .createResponseEntity(_service.getDocumentResourceStream(
                      ExternalMessageReader.getDocumentId(
                              "documentId",
                              documentIdString),
                      ExternalMessageReader.getDocumentType(
                              "documentType",
                              contentType),
                      ExternalMessageReader.getString(
                              "resourceName",
                              contentResource)));
    } catch (final DocumentRepositoryException | DocumentRepositoryRuntimeException e) {
      LOG.error("Error while fetching " + contentType + " resource " +
                contentResource + " of document " + documentIdString, e);
      throw new DocumentRepositoryAPIException(e);
    }
  }

  @Override
  public ExternalServiceInfo getServiceInfo() {
    // Fixed metadata for this service, separate from the "Document Manager" info that the API
    // controller reports.
    return ExternalMessageFactory
            .createServiceInfo("Content Repository", true, "1.0", "/content");
  }
}

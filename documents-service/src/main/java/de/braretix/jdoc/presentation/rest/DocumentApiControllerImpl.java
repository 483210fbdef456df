/*
 * Serves the document management REST operations by delegating to DocumentService and
 * TempFileService. status turns the request's id string into a DocumentId, looks up the document's
 * info and wraps it as an external status response. deleteAll removes documents one at a time,
 * deletePreviewSources hands cleanup of preview sources to the temp file service, and
 * getServiceInfo reports fixed service metadata.
 */
package de.braretix.jdoc.presentation.rest;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.presentation.util.ExternalMessageFactory;
import de.braretix.jdoc.presentation.util.ExternalMessageReader;
import de.braretix.jdoc.rest.exceptions.DocumentRepositoryAPIException;
import de.braretix.jdoc.rest.model.ExternalServiceInfo;
import de.braretix.jdoc.rest.model.message.DocumentStatusResponse;
import de.braretix.jdoc.rest.service.server.DocumentApiController;
import de.braretix.jdoc.rest.service.shared.JustDocumentsApiService;
import de.braretix.jdoc.services.TempFileService;
import de.braretix.jdoc.services.business.DocumentService;
import de.braretix.jdoc.services.exceptions.DocumentNotFoundException;
import de.braretix.jdoc.services.exceptions.DocumentReadWriteException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class DocumentApiControllerImpl
        implements DocumentApiController, JustDocumentsApiService {
  private static final Logger LOG =
          LoggerFactory.getLogger(DocumentApiControllerImpl.class);

  @Autowired
  private DocumentService _service;

  @Autowired
  private TempFileService _tempFileService;

  @Override
  public DocumentStatusResponse status(
          @RequestParam("documentId") final String documentIdString)
          throws DocumentRepositoryAPIException {
    // The id string is converted by ExternalMessageReader before the service call, so
    // getDocumentInfo only ever receives a DocumentId built from the request value.
    return ExternalMessageFactory.createDocumentStatusResponse(_service
            .getDocumentInfo(
                    ExternalMessageReader.getDocumentId(
                            "documentId",
                            documentIdString)));
  }

  @Override
  public void deletePreviewSources() {
    LOG.info("Deleting all preview sources.");

    // Logs before delegating, so the request is recorded even if the cleanup throws.
    _tempFileService.cleanUpAllSources();
  }

  @Override
  public void deleteAll(final List<DocumentId> documentIds) {
    for (final DocumentId documentId : documentIds) {
      // Failures are caught per id, so one missing or unreadable document does not stop deletion
      // of the rest, and the caller gets no report of which ids failed.
      try {
        LOG.info("Delete document with id '{}'.", documentId);

        _service.deleteDocument(documentId);
      } catch (final DocumentNotFoundException e) {
        // A document that cannot be found is logged at info level rather than as an error.
        LOG.info(
                "Can't find document '{}' to delete.",
                documentId);
      } catch (final DocumentReadWriteException e) {
        LOG.error("Error deleting document '" + documentId + "'.", e);
      }
    }
  }

  @Override
  public ExternalServiceInfo getServiceInfo() {
    return ExternalMessageFactory.createServiceInfo("Document Manager",
                                                    true,
                                                    "2.0",
                                                    "/api/v1/document");
  }
}

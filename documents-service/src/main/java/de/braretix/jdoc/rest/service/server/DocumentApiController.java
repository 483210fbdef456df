package de.braretix.jdoc.rest.service.server;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.rest.exceptions.DocumentRepositoryAPIException;
import de.braretix.jdoc.rest.model.message.DocumentStatusResponse;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * A http MVC interface for document status and deletion.
 */
@ParametersAreNonnullByDefault
public interface DocumentApiController
{
  String NAME = "Document Manager";
  String VERSION = "2.0";

  /**
   * a request to get status of the file.
   *
   * @param documentId the external document id
   * @return outputs the status of the file
   */
  @Nonnull
  @ResponseBody
  @RequestMapping(value = "/api/v1/document/status", produces = "application/json")
  DocumentStatusResponse status(@Nullable @RequestParam("documentId") String documentId)
      throws DocumentRepositoryAPIException;

  /**
   * a DELETE to delete the preview sources.
   */
  @DeleteMapping("/api/v1/documents/deletePreviewSources")
  @ResponseBody
  void deletePreviewSources();

  /**
   * a DELETE for the given documents.
   */
  @DeleteMapping("/api/v1/documents")
  @ResponseBody
  void deleteAll(
      @RequestBody
          List<DocumentId> documentIds
  );
}

package de.braretix.jdoc.rest.service.server;

import de.braretix.jdoc.rest.exceptions.DocumentRepositoryAPIException;
import de.braretix.jdoc.rest.model.ExternalDocumentType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * A http MVC interface which contains document download functionality.
 */
public interface DocumentViewController
{
  /**
   * Interface constants are implicitly public static final. Spring converts documentType from the
   * path text to the enum, and a value it cannot convert fails before the method runs. In
   * fetchResources the pattern {*resourceName} takes the rest of the path, so a resource in a
   * subfolder, like "img/test.svg", is found too (the value starts with "/").
   */
  String NAME = "Content Repository";
  String VERSION = "1.0";

  /**
   * a request to get the actual file from server.
   * @param documentId the external document id
   * @param documentType the document type of the file
   * @return outputs the requested file
   */
  @Nonnull
  @RequestMapping(value = "/content/{documentId}/{documentType}", produces = "*/*")
  ResponseEntity<Resource> fetch(@Nullable @PathVariable("documentId") final String documentId,
      @Nullable @PathVariable(value = "documentType") final ExternalDocumentType documentType)
      throws DocumentRepositoryAPIException;

  /**
   * a request to get a resource for the view.
   * @param documentId the external document id
   * @param documentType the document type of the file
   * @param resourceName folderstructure within the root document resource folder, e.g. "img/test.svg"
   * @return outputs the requested file
   */
  @Nonnull
  @RequestMapping(value = "/content/{documentId}/{documentType}/{*resourceName}", produces = "*/*")
  ResponseEntity<Resource> fetchResources(@Nullable @PathVariable("documentId") final String documentId,
      @Nullable @PathVariable(value = "documentType") final ExternalDocumentType documentType,
      @Nullable @PathVariable(value = "resourceName") final String resourceName)
      throws DocumentRepositoryAPIException;
}

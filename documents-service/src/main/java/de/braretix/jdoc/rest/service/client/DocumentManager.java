package de.braretix.jdoc.rest.service.client;

import de.braretix.jdoc.rest.exceptions.DocumentRepositoryAPIException;
import de.braretix.jdoc.rest.model.ExternalDocumentId;
import de.braretix.jdoc.rest.model.ExternalDocumentInfo;
import de.braretix.jdoc.rest.model.ExternalDocumentType;
import de.braretix.jdoc.rest.model.ExternalTypedInputStream;

import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.core.io.Resource;

/**
 * Manager or Facade for the Document Interface.
 */
@ParametersAreNonnullByDefault
public interface DocumentManager
{

  /**
   * All parameters are non-null by the interface-level default. Every method except this one
   * reports failure by throwing DocumentRepositoryAPIException, and the non-null results say no
   * method returns null instead. The two addDocument overloads differ only in source: a Resource
   * to upload, or a file name plus a URL where the document is found.
   */
  boolean isAvailable();

  /**
   * uploads the document.
   *
   * @param documentResource the document resource
   * @return outputs the document info
   */
  @Nonnull
  ExternalDocumentInfo addDocument(Resource documentResource)
      throws DocumentRepositoryAPIException;

  /**
   * adds the document found at the given url.
   *
   * @param fileName    the name of the future document
   * @param downloadUrl the url which points to the document
   * @return outputs the document info
   */
  @Nonnull
  ExternalDocumentInfo addDocument(String fileName, URL downloadUrl)
      throws DocumentRepositoryAPIException;

  /**
   * deletes the document.
   *
   * @param documentId the document Id
   */
  void deleteDocument(ExternalDocumentId documentId)
      throws DocumentRepositoryAPIException;

  /**
   * gets information about the document.
   *
   * @param documentId the document Id
   * @return outputs the information about the document
   */
  @Nonnull
  ExternalDocumentInfo getDocumentInfo(ExternalDocumentId documentId)
      throws DocumentRepositoryAPIException;

  /**
   * gets the document.
   *
   * @param documentId   the document Id
   * @param documentType the specified document type
   * @return outputs the document
   */
  @Nonnull
  ExternalTypedInputStream getDocument(ExternalDocumentId documentId, ExternalDocumentType documentType)
      throws DocumentRepositoryAPIException;

  /**
   * gets a resource of the document.
   *
   * @param documentId   the document Id
   * @param documentType the specified document type
   * @param resourceName structure of the resource file e.g. "css/displayed_only.css"
   * @return outputs the resource of the document
   */
  @Nonnull
  ExternalTypedInputStream getDocumentResource(ExternalDocumentId documentId, ExternalDocumentType documentType, String resourceName)
      throws DocumentRepositoryAPIException;
}

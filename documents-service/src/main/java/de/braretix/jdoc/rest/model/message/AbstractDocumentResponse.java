/*
 * Holds the document id shared by the response messages; Jackson builds it through the annotated
 * constructor from the "documentId" property, and the getter returns that stored value unchanged.
 */
package de.braretix.jdoc.rest.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.jdoc.rest.model.ExternalDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Super type for Document Responses from service MVC controllers.
 */
public abstract class AbstractDocumentResponse
{
  private final ExternalDocumentId _documentId;

  /**
   * Creates a document response
   */
  @JsonCreator
  public AbstractDocumentResponse(@JsonProperty("documentId") @Nullable ExternalDocumentId documentId)
  {
    _documentId = documentId;
  }

  /**
   * Null when the response was built without an id, as
   * CreateDocumentResponse.DOCUMENT_TYPE_UNSUPPORTED is.
   */
  @CheckForNull
  public ExternalDocumentId getDocumentId()
  {
    return _documentId;
  }
}

package de.braretix.jdoc.rest.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.jdoc.rest.model.ExternalDocumentId;

import javax.annotation.Nonnull;

/**
 * Container model class for the response of a document deletion.
 */
public class DeleteDocumentResponse extends AbstractDocumentResponse
{

  /**
   * creates a Delete Document Response
   */
  @JsonCreator
  public DeleteDocumentResponse(@JsonProperty("documentId") @Nonnull final ExternalDocumentId documentId)
  {
    // Unlike CreateDocumentResponse, the id is declared non-null here. That is an annotation only
    // and is not checked at runtime.
    super(documentId);
  }

}

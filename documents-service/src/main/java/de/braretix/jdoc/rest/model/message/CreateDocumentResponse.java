package de.braretix.jdoc.rest.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.jdoc.rest.model.ExternalDocumentId;

import javax.annotation.Nullable;

/**
 * Container model class for the response of a document creation.
 */
public class CreateDocumentResponse extends AbstractDocumentResponse
{
  /**
   * Shared response with a null documentId, for when no document is created because its type is
   * unsupported. Readers of getDocumentId must handle null.
   */
  public static final CreateDocumentResponse DOCUMENT_TYPE_UNSUPPORTED = new CreateDocumentResponse(null);

  /**
   * creates a Create Document Response
   */
  @JsonCreator
  public CreateDocumentResponse(@JsonProperty("documentId") @Nullable final ExternalDocumentId documentId)
  {
    super(documentId);
  }

}

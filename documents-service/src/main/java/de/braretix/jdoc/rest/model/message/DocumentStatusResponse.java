package de.braretix.jdoc.rest.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.jdoc.rest.model.ExternalDocumentId;
import de.braretix.jdoc.rest.model.ExternalDocumentStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Container model class for the response of the {@link de.braretix.jdoc.rest.service.server.DocumentApiController}
 * status mapping.
 */
public class DocumentStatusResponse extends AbstractDocumentResponse
{
  /**
   * Status of the original document. The JSON key is "documentStatus", while the constructor
   * parameter is called originalStatus.
   */
  private final ExternalDocumentStatus _documentStatus;
  private final ExternalDocumentStatus _pdfStatus;
  private final ExternalDocumentStatus _htmlStatus;

  /**
   *
   * creates a document status response
   * @param documentId the document identifier
   * @param originalStatus the document status
   * @param pdfStatus the pdf status
   * @param htmlStatus the html status
   */
  @JsonCreator
  @ParametersAreNonnullByDefault
  public DocumentStatusResponse(
      @JsonProperty("documentId") final ExternalDocumentId documentId,
      @JsonProperty("documentStatus") final ExternalDocumentStatus originalStatus,
      @JsonProperty("pdfStatus") final ExternalDocumentStatus pdfStatus,
      @JsonProperty("htmlStatus") final ExternalDocumentStatus htmlStatus)
  {
    // All four values are non-null by the method-level default and the getters promise non-null,
    // but nothing checks them at runtime.
    super(documentId);
    _documentStatus = originalStatus;
    _pdfStatus = pdfStatus;
    _htmlStatus = htmlStatus;
  }

  @Nonnull
  public ExternalDocumentStatus getDocumentStatus()
  {
    return _documentStatus;
  }

  @Nonnull
  public ExternalDocumentStatus getPdfStatus()
  {
    return _pdfStatus;
  }

  @Nonnull
  public ExternalDocumentStatus getHtmlStatus()
  {
    return _htmlStatus;
  }

}

package de.braretix.jdoc.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * <p>
 * DocumentInfo that contains DocumentId and DocumentStatus for original, pdf and html
 * document.<br>
 * <p>
 *
 */
@ParametersAreNonnullByDefault
public class ExternalDocumentInfo {

    private final ExternalDocumentId _documentId;
    /**
     * The original's status is kept under the JSON name "documentStatus", not "originalStatus".
     * Renaming it changes the wire format.
     */
    private final ExternalDocumentStatus _documentStatus;
    private final ExternalDocumentStatus _pdfStatus;
    private final ExternalDocumentStatus _htmlStatus;

    /**
     * Create an external document info with the appropriate statuses
     *
     * @param documentId
     * @param originalStatus
     *            at least has status for originals
     * @param pdfStatus
     * @param htmlStatus
     */
    @JsonCreator
    public ExternalDocumentInfo(@JsonProperty("documentId") final ExternalDocumentId documentId,
            @JsonProperty("documentStatus") final ExternalDocumentStatus originalStatus,
            @JsonProperty("pdfStatus") final ExternalDocumentStatus pdfStatus,
            @JsonProperty("htmlStatus") final ExternalDocumentStatus htmlStatus) {
        // Nothing is checked here. The @Nonnull getters hold only if callers and the JSON supply
        // all four fields.
        _documentId = documentId;
        _documentStatus = originalStatus;
        _pdfStatus = pdfStatus;
        _htmlStatus = htmlStatus;
    }

    @Nonnull
    public ExternalDocumentId getDocumentId() {
        return _documentId;
    }

    @Nonnull
    public ExternalDocumentStatus getDocumentStatus() {
        return _documentStatus;
    }

    @Nonnull
    public ExternalDocumentStatus getPdfStatus() {
        return _pdfStatus;
    }

    @Nonnull
    public ExternalDocumentStatus getHtmlStatus() {
        return _htmlStatus;
    }

}

/*
 * Holds one document's id together with its status for each document type. The map may leave types
 * out; getDocumentStatus(type) reports such a type as NOT_PRESENT, and allStatusPresentOrCleanedUp
 * uses that lookup for each DocumentType.
 */
package de.braretix.jdoc.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Encapsulates the document status.
 */
@ParametersAreNonnullByDefault
public class DocumentInfo {
    private final DocumentId _documentId;
    private final ImmutableMap<DocumentType, DocumentStatus> _documentStatus;

    /**
     * Constructor.
     *
     * @param documentId     document id.
     * @param documentStatus map from document type to status.
     */
    public DocumentInfo(
            final DocumentId documentId, final ImmutableMap<DocumentType, DocumentStatus> documentStatus) {
        _documentId = documentId;
        _documentStatus = documentStatus;
    }

    @Nonnull
    public DocumentId getDocumentId() {
        return _documentId;
    }

    @Nonnull
    public ImmutableMap<DocumentType, DocumentStatus> getDocumentStatus() {
        return _documentStatus;
    }

    @Nonnull
    public DocumentStatus getDocumentStatus(final DocumentType type) {
        // For example, if the map holds only ORIGINAL mapped to PRESENT, asking for PDF returns
        // NOT_PRESENT instead of null.
        return MoreObjects.firstNonNull(getDocumentStatus().get(type), DocumentStatus.NOT_PRESENT);
    }

    /**
     * All of ORIGINAL, PDF and HTML must be PRESENT or CLEANED_UP. An empty map therefore gives
     * false, and so does UNSUPPORTED, even though it is a final status.
     */
    public boolean allStatusPresentOrCleanedUp() {
        for (DocumentType type : DocumentType.values()) {
            if (!DocumentStatus.PRESENT.equals(getDocumentStatus(type)) && !DocumentStatus.CLEANED_UP.equals(getDocumentStatus(type))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("documentId", _documentId)
                .add("documentStatus", _documentStatus)
                .toString();
    }
}

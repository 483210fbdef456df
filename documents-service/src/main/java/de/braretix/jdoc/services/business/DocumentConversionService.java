package de.braretix.jdoc.services.business;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Access to the conversion state of documents.
 *
 */
@ParametersAreNonnullByDefault
public interface DocumentConversionService
{

    /**
     * Gets the status of a document.
     * 
     * @param type
     *            document type
     * @param documentId
     *            document id
     * 
     * @return document status, never <code>null</code>
     */
    @Nonnull
    DocumentStatus getDocumentStatus(DocumentType type, DocumentId documentId);


    /**
     * Sets the status of a document.
     * 
     * @param type
     *            document type
     * @param documentId
     *            document id
     * @param status
     *            status to set
     */
    void setDocumentStatus(DocumentType type, DocumentId documentId, DocumentStatus status);


    /**
     * Checks if any conversion request can be created for the document.
     * 
     * @param documentId
     *            ID of the document
     */
    void checkForConversions(DocumentId documentId);


    /**
     * Tries to convert a non-convertable document from scratch.
     * 
     * @param type
     *            source type
     * @param documentId
     *            id of the document
     */
    void retryConversionFromScratch(DocumentType type, DocumentId documentId);


    /**
     * Deletes the queue of conversion requests (for development/debugging, not useful for production)
     */
    @VisibleForTesting
    void resetConversionRequestQueue();

}

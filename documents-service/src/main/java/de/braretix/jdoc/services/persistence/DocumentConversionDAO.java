package de.braretix.jdoc.services.persistence;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.model.persistence.conversion.ConversionLog;
import de.braretix.jdoc.model.persistence.conversion.ConversionRequest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Persistence contract for conversion status, conversion logs and the request queue. All
 * parameters are non-null by default. pullConversionRequest returns null when no request is open,
 * so its result must always be checked. getConversionLog and getDocumentStatus never return null.
 * addConversionRequest reports a rejected request by returning false rather than throwing, so
 * callers must check the result. A pulled request is marked in progress and later done through
 * separate calls. resetConversionRequestQueue is visible for tests only and is not meant for
 * production callers.
 */
@ParametersAreNonnullByDefault
public interface DocumentConversionDAO {

    /**
     * set the status of a document
     * @param documentType the document type
     * @param documentId the document id
     * @param status the (new) status
     */
    void setDocumentStatus(DocumentType documentType, DocumentId documentId, DocumentStatus status);

    /**
     * get the status of a document
     * @param documentType the document type to get the status for
     * @param documentId the document id
     * @return the current status of the document
     */
    @Nonnull
    DocumentStatus getDocumentStatus(DocumentType documentType, DocumentId documentId);

    /**
     * add a status to the conversion log
     * @param sourceDocumentType the source type
     * @param targetDocumentType the target type
     * @param documentId the document id
     * @param status the status to add
     * @param converterName the name of the converter
     * @param converterVersion the version of the converter
     */
    void addConversionLogStatus(DocumentType sourceDocumentType, DocumentType targetDocumentType, DocumentId documentId, DocumentStatus status,
            String converterName, String converterVersion);

    /**
     * remove all status information for the given type from the conversion status log
     * @param targetDocumentType the target type of the log entries to remove
     * @param documentId the document id
     */
    void resetConversionLogStatus(DocumentType targetDocumentType, DocumentId documentId);

    /**
     * get the log for a conversion request by the given document id
     * @param documentId the document id
     * @return the log - never {@code null}
     */
    @Nonnull
    ConversionLog getConversionLog(DocumentId documentId);

    /**
     * add a request to the conversion queue
     * @param request the request to add
     * @return {@code true}, when the request was added, otherwise {@code false}
     */
    boolean addConversionRequest(ConversionRequest request);

    /**
     * pull the next open conversion request
     * @return the next request, {@code null}, if there is none
     */
    @CheckForNull
    ConversionRequest pullConversionRequest();

    /**
     * mark a conversion request as in progress
     * @param request the request to mark
     */
    void markConversionRequestInProgress(ConversionRequest request);

    /**
     * mark a conversion request as done
     * @param request the request to mark
     */
    void markConversionRequestDone(ConversionRequest request);

    /**
     * reset the conversion request queue
     */
    @VisibleForTesting
    void resetConversionRequestQueue();

    /**
     * checks if the queue contains at least one request
     * @return {@code true}, if there is at least one request open, otherwise {@code false}.
     */
    boolean hasConversionRequest();
}

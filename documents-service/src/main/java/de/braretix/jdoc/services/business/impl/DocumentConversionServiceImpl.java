/*
 * Keeps a status for each document type through the DAO and derives new conversion requests from
 * those statuses. setDocumentStatus writes only on a real change and then reacts: UNSUPPORTED
 * spreads to the types produced from it, while ERROR, PRESENT and CLEANED_UP re-run
 * checkForConversions. That check walks the type tree from ORIGINAL, collects a request for each
 * target of a PRESENT source that is neither PRESENT nor UNSUPPORTED, and enqueues them. The walk,
 * the enqueueing and the status reactions all call setDocumentStatus again, so one change can
 * cascade through many types.
 */
package de.braretix.jdoc.services.business.impl;

import com.google.common.collect.ImmutableList;

import de.braretix.jdoc.configuration.JustDocumentsEnvironment;
import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.model.persistence.conversion.ConversionLog;
import de.braretix.jdoc.model.persistence.conversion.ConversionRequest;
import de.braretix.jdoc.services.business.DocumentConversionService;
import de.braretix.jdoc.services.persistence.DocumentConversionDAO;
import de.braretix.jdoc.services.persistence.DocumentRepository;
import de.braretix.jdoc.util.DocumentConversionUtil;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default document conversion service implementation.
 *
 */
@Service
@ParametersAreNonnullByDefault
public class DocumentConversionServiceImpl implements DocumentConversionService
{

    /**
     * Creates a new document convertion service.
     * 
     * @param repository
     *            document repository
     * @param documentConversionDAO
     *            DAO with the conversion state and log
     * @param env
     *            environment
     */
    @Autowired
    public DocumentConversionServiceImpl(final DocumentRepository repository,
        final DocumentConversionDAO documentConversionDAO, final JustDocumentsEnvironment env)
    {
        _repository = repository;
        _conversionDAO = documentConversionDAO;
        _env = env;
    }


    /**
     * The equality check is what ends the recursion. If enqueueing fails, the target is set to
     * ERROR, which re-runs checkForConversions and rebuilds the same request. If that fails again,
     * setting ERROR is a no-op and the chain stops.
     */
    @Override
    public void setDocumentStatus(final DocumentType type, final DocumentId documentId, final DocumentStatus status)
    {
        DocumentStatus currentStatus = _conversionDAO.getDocumentStatus(type, documentId);
        if (!currentStatus.equals(status))
        {
            _conversionDAO.setDocumentStatus(type, documentId, status);

            onDocumentStatusChange(type, documentId, status);
        }
    }


    @Override
    public void retryConversionFromScratch(final DocumentType type, final DocumentId documentId)
    {
        // The log is reset before the status change, so any request built by the following
        // checkForConversions uses the reset log. If the status is already ERROR, the set does
        // nothing and no check runs.
        _conversionDAO.resetConversionLogStatus(type, documentId);
        setDocumentStatus(type, documentId, DocumentStatus.ERROR);
    }


    private void onDocumentStatusChange(final DocumentType type, final DocumentId documentId,
        final DocumentStatus status)
    {
        LOG.debug("document " + documentId + " (" + type + ") status changed :" + status);
        switch (status)
        {
        // Each dependent set recurses through onDocumentStatusChange, so UNSUPPORTED reaches every
        // type below this one.
        case UNSUPPORTED:
            // if a source type is unsupported, all types produced from it are unsupported as well
            for (DocumentType dependentType : type.produces())
                setDocumentStatus(dependentType, documentId, status);
            break;
        // These statuses can open up new conversions, so the whole tree is rechecked starting from
        // ORIGINAL, whichever type changed.
        case ERROR:
        case PRESENT:
        case CLEANED_UP:
            checkForConversions(documentId);
            break;
        default:
            break;
        }

    }


    @Override
    public void checkForConversions(final DocumentId documentId)
    {
        // conversions can only be planned once the status of the original is final
        DocumentStatus originalStatus = _conversionDAO.getDocumentStatus(DocumentType.ORIGINAL, documentId);
        // Setting UNSUPPORTED here cascades in turn to every type produced from ORIGINAL.
        if (!originalStatus.isFinal())
        {
            // the original is not in a final state, so it is marked as unsupported
            setDocumentStatus(DocumentType.ORIGINAL, documentId, DocumentStatus.UNSUPPORTED);
        }
        else
        {
            // Requests are gathered over the whole walk and enqueued only once the walk is
            // complete.
            ImmutableList.Builder<ConversionRequest> requests = ImmutableList.builder();

            checkForConversions(requests, documentId, DocumentType.ORIGINAL, originalStatus);

            enqueueConversionRequest(requests.build());
        }

    }


    private void checkForConversions(final ImmutableList.Builder<ConversionRequest> requests,
        final DocumentId documentId, final DocumentType sourceType, final DocumentStatus sourceStatus)
    {
        // Visits each type the source type produces; the per-target method may descend further.
        for (DocumentType targetType : sourceType.produces())
        {
            checkForConversions(requests, documentId, sourceType, sourceStatus, targetType);
        }

    }


    private void checkForConversions(final ImmutableList.Builder<ConversionRequest> requests,
        final DocumentId documentId,
        final DocumentType sourceType, final DocumentStatus sourceStatus,
        final DocumentType targetType)
    {
        // Example: ORIGINAL is PRESENT. A produced type X that is NOT_PRESENT gets an ORIGINAL to
        // X request, while if X is PRESENT, the types produced from X are checked with X as the
        // source. A non-PRESENT source only sets statuses on its targets.
        switch (sourceStatus)
        {

        case PRESENT:
            DocumentStatus statusOfTargetType = _conversionDAO.getDocumentStatus(targetType, documentId);

            switch (statusOfTargetType)
            {
            case PRESENT:
                checkForConversions(requests, documentId, targetType, statusOfTargetType);
                break;
            case UNSUPPORTED:
                break;
            default:
                requests.add(createDocumentConversionRequest(documentId, sourceType, targetType));
            }

            break;

        // source is unsupported -> target is unsupported too
        case UNSUPPORTED:
            setDocumentStatus(targetType, documentId, DocumentStatus.UNSUPPORTED);
            break;
        // target not available
        default:
            // NOT_PRESENT has no case in onDocumentStatusChange, so unlike UNSUPPORTED this does
            // not cascade further down.
            setDocumentStatus(targetType, documentId, DocumentStatus.NOT_PRESENT);
            break;
        }
    }


    private void enqueueConversionRequest(final Iterable<ConversionRequest> requests)
    {
        for (ConversionRequest request : requests)
        {
            // The attempt count decides whether a request is accepted; a refused request marks the
            // target UNSUPPORTED.
            if (DocumentConversionUtil.isSupported(request.getAttemptCount()))
            {
                LOG.debug("add conversion request :" + request);
                // A false return sets ERROR, which re-runs checkForConversions through
                // onDocumentStatusChange.
                boolean enqueued = _conversionDAO.addConversionRequest(request);
                if (enqueued)
                {
                    setDocumentStatus(request.getTargetType(), request.getDocumentId(),
                        DocumentStatus.QUEUED);
                }
                else
                {
                    setDocumentStatus(request.getTargetType(), request.getDocumentId(),
                        DocumentStatus.ERROR);
                }

            }
            else
            // the request is denied and the target marked as unsupported
            {
                LOG.error("conversion from " + request.getSourceType() + " to "
                    + request.getTargetType()
                    + " is not supported! Request denied :"
                    + request);
                setDocumentStatus(request.getTargetType(), request.getDocumentId(),
                    DocumentStatus.UNSUPPORTED);
            }
        }


    }


    @Nonnull
    private ConversionRequest createDocumentConversionRequest(final DocumentId documentId,
        final DocumentType sourceType, final DocumentType targetType)
    {
        // The request records the source size from the repository, and an attempt count taken from
        // the errors in the conversion log for this pair and the environment version. It also
        // takes the maximum runtime from the environment and the current time.
        final long fileSize = _repository.getDocumentSize(sourceType, documentId);
        ConversionLog conversionLog = _conversionDAO.getConversionLog(documentId);
        int attemptCount =
            DocumentConversionUtil.countErrors(conversionLog, sourceType, targetType, _env.getVersion());

        return new ConversionRequest(
            documentId,
            sourceType, targetType,
            _env.getMaxConversionDurationMillis(),
            attemptCount, fileSize,
            System.currentTimeMillis());
    }


    @Override
    public void resetConversionRequestQueue()
    {
        _conversionDAO.resetConversionRequestQueue();
    }


    @Override
    public DocumentStatus getDocumentStatus(final DocumentType type, final DocumentId documentId)
    {
        return _conversionDAO.getDocumentStatus(type, documentId);
    }


    private final JustDocumentsEnvironment _env;

    private final DocumentRepository _repository;

    private static final Logger LOG =
        LoggerFactory.getLogger(DocumentConversionServiceImpl.class);

    private final DocumentConversionDAO _conversionDAO;

}

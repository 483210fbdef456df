/*
 * Pulls queued conversion requests and runs them, one request per task, on the injected
 * "conversionExecutor". doOneConversion submits a DocumentConversionCallable only while the DAO
 * reports a pending request. The callable pulls a request and marks it in progress under a static
 * lock, and sets the target status to PROCESSING. processRequest then picks the first active
 * converter for the source and target type, downloads the source into a temporary work directory,
 * runs the converter, maps its result to a status and uploads the output. Every target status
 * change goes both to the DocumentConversionService and, as a ConversionStatus, to the
 * ConversionStatusClient.
 */
package de.braretix.jdoc.services.business.impl;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.model.persistence.conversion.ConversionRequest;
import de.braretix.jdoc.services.TempFileService;
import de.braretix.jdoc.services.business.DocumentConversionExecutor;
import de.braretix.jdoc.services.business.DocumentConversionService;
import de.braretix.jdoc.services.business.DocumentService;
import de.braretix.jdoc.services.conversion.DocumentConverterService;
import de.braretix.jdoc.services.exceptions.DirectoryCreateFailedException;
import de.braretix.jdoc.services.exceptions.DocumentConversionException;
import de.braretix.jdoc.services.exceptions.DocumentNotFoundException;
import de.braretix.jdoc.services.exceptions.DocumentReadException;
import de.braretix.jdoc.services.exceptions.DocumentReadWriteException;
import de.braretix.jdoc.services.exceptions.DocumentResourceNotFoundException;
import de.braretix.jdoc.services.persistence.DocumentConversionDAO;
import de.braretix.jdoc.util.JustDocUtil;
import de.braretix.jdoc.util.ZipUtil;
import de.braretix.jdoc.util.streams.DocumentInputStream;
import de.braretix.judoclient.conversionstatus.ConversionStatusClient;
import de.braretix.judoclient.model.ConversionStatus;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.Executor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.TaskRejectedException;
import org.springframework.core.task.support.TaskExecutorAdapter;
import org.springframework.stereotype.Service;

/**
 * Default implementation.
 *
 */
@Service
@ParametersAreNonnullByDefault
public class DocumentConversionExecutorImpl implements DocumentConversionExecutor
{

    /**
     * Matches a converter only when it is non-null, activated, and its source and target types
     * both equal the requested pair; findConverter uses it as a filter.
     */
    private static class ActiveDocumentConverterLookupPredicate implements Predicate<DocumentConverterService>
    {

        ActiveDocumentConverterLookupPredicate(DocumentType sourceType, DocumentType targetType)
        {
            _sourceType = sourceType;
            _targetType = targetType;
        }


        @Override
        public boolean apply(DocumentConverterService dcs)
        {
            // The null check comes first, so the short-circuit keeps the method calls from running
            // on a null element.
            return dcs != null && dcs.isActivated() && dcs.getSourceType().equals(_sourceType)
                && dcs.getTargetType().equals(_targetType);
        }

        private final DocumentType _sourceType;

        private final DocumentType _targetType;

    }


    /**
     * Handles at most one request per submission; an empty queue at pull time simply ends the
     * task.
     */
    @ParametersAreNonnullByDefault
    private final class DocumentConversionCallable implements Runnable
    {
        @Override
        public void run()
        {

            // Both stay null until a request is pulled and processed, so the finally block can
            // tell whether there is anything to record; if processRequest throws, requestStatus
            // stays null and neither the request nor the status is updated.
            ConversionRequest request = null;
            DocumentStatus requestStatus = null;
            try
            {
                // pulling a request and marking it in progress happens one thread at a time
                synchronized (PULL_LOCK)
                {
                    // Pull and mark-in-progress share one critical section, so no other worker in
                    // this JVM can pull while a pulled request is not yet marked; the lock is
                    // static and is therefore shared by all instances.
                    request = _conversionDAO.pullConversionRequest();
                    if (request == null)
                    {
                        LOG.debug("nothing more to convert");
                        return;
                    }
                    _conversionDAO.markConversionRequestInProgress(request);
                    // The target becomes PROCESSING and is dispatched to the status client before
                    // any conversion work starts.
                    updateStatus(request, DocumentStatus.PROCESSING);
                }

                // Conversion runs outside the lock, so several workers can convert different
                // requests at the same time.
                requestStatus = processRequest(request);

            }
            finally
            {
                // update document and request status if necessary
                if (request != null && requestStatus != null)
                {
                    // A request is marked done only for a final status; a non-final status leaves
                    // it unmarked.
                    if (requestStatus.isFinal())
                        _conversionDAO.markConversionRequestDone(request);

                    // PROCESSING was already written and dispatched at pull time, so skipping it
                    // here avoids a second identical notification.
                    if (!DocumentStatus.PROCESSING.equals(requestStatus))
                        updateStatus(request, requestStatus);
                }
            }

        }


        /**
         * Returns PRESENT without converting when the target already exists, and UNSUPPORTED when
         * no converter matches. Both early returns skip the conversion log and the source cleanup.
         */
        @Nonnull
        private DocumentStatus processRequest(final ConversionRequest request)
        {
            // the target document already exists - skip the conversion
            if (_documentService.hasDocument(request.getTargetType(), request.getDocumentId()))
            {
                LOG.debug("ignored conversion request, target already present : {}", request);
                return DocumentStatus.PRESENT;
            }
            // find a suitable converter
            DocumentConverterService converter =
                findConverter(request.getSourceType(), request.getTargetType());
            if (converter == null)
            {
                LOG.debug("ignored conversion request, no processor found that could do the conversion : {}",
                    request);
                return DocumentStatus.UNSUPPORTED;
            }

            LOG.debug("Starting conversion for preview id '{}'. Convert to {}.", request.getDocumentId(),
                request.getTargetType());
            // ERROR is the default result, so a failed temp directory or a conversion exception
            // leaves ERROR, which also skips the source cleanup below.
            DocumentStatus requestStatus = DocumentStatus.ERROR;
            File workDir = null;
            try
            {
                // If this throws, workDir stays null and is still handed to cleanupTempDirectory
                // in the finally block.
                workDir = _tempFileService.createTempDirectory();
                // The conversion log entry, with the converter's name and version, is written only
                // when doConvertDocument returns normally, including when it returns ERROR for a
                // missing source.
                requestStatus = doConvertDocument(converter, request, workDir);
                // log complete conversion
                _conversionDAO.addConversionLogStatus(
                    converter.getSourceType(), converter.getTargetType(),
                    request.getDocumentId(), requestStatus,
                    converter.getName(), converter.getVersion());

            }
            catch (DirectoryCreateFailedException e)
            {
                // Only logged; the method goes on and returns the default ERROR.
                LOG.error("can't create temporary work directory", e);
            }
            catch (final DocumentConversionException e)
            {
                LOG.error("conversion from " + request.getSourceType() + " to "
                    + request.getTargetType() + " failed!", e);
            }
            finally
            {
                // remove work directory
                _tempFileService.cleanupTempDirectory(workDir);

                // unless the conversion failed, clean up the source and update its status
                if (!requestStatus.equals(DocumentStatus.ERROR))
                {
                    // The temp file service decides the new source status after cleanup, and the
                    // conversion service stores it.
                    DocumentStatus sourceStatus = _tempFileService.cleanUpSource(request);
                    _conversionService.setDocumentStatus(request.getSourceType(), request.getDocumentId(), sourceStatus);
                }

            }
            // PROCESSING is what analyzeResult returns after a single-file upload, so here it is
            // logged at info level as an expected outcome.
            if (requestStatus == DocumentStatus.PROCESSING)
                LOG.info(
                    "Conversion for preview id '{}' finished with status {}. This is ok and usually means that the conversion needs multiple steps.",
                    request.getDocumentId(), requestStatus);
            else
                LOG.info("Conversion for preview id '{}' finished with status {}.", request.getDocumentId(),
                    requestStatus);
            return requestStatus;
        }

    }


    /**
     * Creates a new instance of the executor.
     *
     * @param documentService
     *            document service
     * @param conversionStatusClient
     *            client for conversion status dispatching
     * @param documentConversionService
     *            conversion service
     * @param documentConversionDAO
     *            document conversion DAO
     * @param converterServices
     *            the available converters
     * @param executor
     *            task executor
     * @param tempFileService
     *            temporary file service
     */
    @Autowired
    public DocumentConversionExecutorImpl(final DocumentService documentService,
        final ConversionStatusClient conversionStatusClient,
        final DocumentConversionService documentConversionService,
        final DocumentConversionDAO documentConversionDAO,
        final Collection<DocumentConverterService> converterServices,
        @Qualifier("conversionExecutor") final Executor executor,
        final TempFileService tempFileService)
    {
        _documentService = documentService;
        _conversionStatusClient = conversionStatusClient;
        _conversionService = documentConversionService;
        _conversionDAO = documentConversionDAO;
        // The converters are copied into an immutable list, so their order is fixed and later
        // changes to the injected collection do not affect lookups.
        _converterServices = FluentIterable.from(converterServices).toList();
        // The adapter gives the plain Executor a submit method and reports a rejection as
        // TaskRejectedException, which doOneConversion catches.
        _taskExecutor = new TaskExecutorAdapter(executor);
        _tempFileService = tempFileService;
    }


    /**
     * Submits at most one task per call. The task still handles an empty pull, because another
     * worker may take the request between this check and the pull.
     */
    @Override
    public void doOneConversion()
    {
        // a rejected submission is dropped; the request stays queued
        if (_conversionDAO.hasConversionRequest())
            try
            {
                _taskExecutor.submit(new DocumentConversionCallable());
            }
            catch (TaskRejectedException e)
            {
                // The request stays in the DAO queue, so a later call can submit it again.
                LOG.trace("execution was rejected due to too much load - this is ok");
            }

    }


    /**
     * Builds workDir/temp for converter artefacts and workDir/target as the converter's output,
     * and downloads the source into workDir. tmpDir is removed here; the caller removes workDir.
     */
    @Nonnull
    private DocumentStatus doConvertDocument(final DocumentConverterService converter,
        final ConversionRequest request, final File workDir)
        throws DocumentConversionException
    {

        // Create temp folder inside the workdir for all files that are artefacts of the conversion process.
        File tmpDir = new File(workDir, "temp");
        // mkdirs also returns false when the directory already exists; the failure is only logged
        // and the conversion still runs.
        if (!tmpDir.mkdirs())
        {
            LOG.warn("temp directory " + tmpDir.getAbsolutePath()
                + " could not be created.");
        }

        // target is only passed to the converter
        File targetFileOrFolder = new File(workDir, "target");

        try
        {
            // download source file
            File sourceFile = downloadSourceFile(request, workDir);

            // run the converter
            final DocumentStatus processingResult =
                converter.process(sourceFile, targetFileOrFolder, tmpDir, request.getMaxRuntime());

            // handle processing result
            return analyzeResult(request, processingResult, targetFileOrFolder, workDir);

        }
        catch (DocumentNotFoundException dnfe)
        {
            // A missing source becomes ERROR and is not thrown, so processRequest still writes a
            // conversion log entry for it.
            LOG.error("Conversion for preview id '{}' failed because source file could not be fetched.",
                request.getDocumentId());
            return DocumentStatus.ERROR;
        }
        finally
        {
            _tempFileService.cleanupTempDirectory(tmpDir);
        }

    }


    /**
     * Maps the converter's result to the request status. PRESENT triggers an upload and returns
     * PRESENT for archives or PROCESSING for single files. Upload failures propagate as
     * DocumentConversionException, which leaves processRequest at ERROR.
     */
    @Nonnull
    private DocumentStatus analyzeResult(final ConversionRequest request, final DocumentStatus processingResult,
        final File targetFileOrFolder, final File workDir)
        throws DocumentConversionException
    {
        // The id is concatenated into the text, and the remaining {} placeholder takes the status
        // in each log call.
        String messageTemplate =
            "Conversion result for preview id '" + request.getDocumentId()
                + "' is {}.";

        switch (processingResult)
        {
        case PRESENT:
            LOG.debug(messageTemplate, processingResult);
            // conversion was successful, upload the result to the document store
            // (zipped first if the target type is an archive)
            switch (request.getTargetType().uploadType())
            {
            // Zips the output folder into workDir/target.zip before the upload, then returns
            // PRESENT after the switch.
            case ARCHIVE:
                uploadArchiveFolder(request, targetFileOrFolder, workDir);
                break;
            case FILE:
                uploadFile(request, targetFileOrFolder);
                // With PROCESSING returned, run() does not write the status again, so the target
                // keeps the PROCESSING it got at pull time.
                return DocumentStatus.PROCESSING;
            default:
                break;
            }

            return DocumentStatus.PRESENT;

        // A converter must not report a waiting state as its result, so QUEUED and PROCESSING
        // count as a failed conversion.
        case QUEUED:
        case PROCESSING:
            LOG.warn(messageTemplate, processingResult);
            return DocumentStatus.ERROR;

        case UNSUPPORTED:
            LOG.debug(messageTemplate, processingResult);
            return DocumentStatus.UNSUPPORTED;

        case NOT_PRESENT:
            LOG.debug(messageTemplate, processingResult);
            return DocumentStatus.NOT_PRESENT;

        case CLEANED_UP:
            LOG.debug(messageTemplate, processingResult);
            return DocumentStatus.CLEANED_UP;

        // ERROR or any other status
        default:
            // Reached for ERROR as well as for any status not listed above; all of them end as
            // ERROR.
            LOG.error("Conversion for preview id '{}' exited with an unknown state '{}'.",
                request.getDocumentId(), processingResult);
            return DocumentStatus.ERROR;
        }
    }


    /**
     * Copies the source stream into workDir under the name from the source type's toFilename.
     * commons-io closes the input stream after copying. DocumentNotFoundException passes through
     * to doConvertDocument, while the other read failures are wrapped as
     * DocumentConversionException.
     */
    @Nonnull
    private File downloadSourceFile(final ConversionRequest message, final File tempDir)
        throws DocumentConversionException, DocumentNotFoundException
    {
        try
        {
            File targetFile = new File(tempDir, message.getSourceType().toFilename(message.getDocumentId()));
            FileUtils.copyInputStreamToFile(
                    _documentService.getDocumentStream(message.getDocumentId(), message.getSourceType()), targetFile);
            return targetFile;
        }
        catch (DocumentReadException e)
        {
            throw new DocumentConversionException("Download of document for preview id '"
                + message.getDocumentId()
                + "' failed!", e);
        }
        catch (DocumentResourceNotFoundException e)
        {
            throw new DocumentConversionException("Document resource for preview id '"
                + message.getDocumentId()
                + "' not present, can't download",
                e);
        }
        catch (IOException e)
        {
            throw new DocumentConversionException("IO failed for download of document for preview id '"
                + message.getDocumentId() + "'!", e);
        }
    }


    /**
     * Zips uploadFolder into tempDir/target.zip and uploads the zip under the target type. The
     * stream is closed quietly in every case, including when it was never opened.
     */
    private void uploadArchiveFolder(final ConversionRequest message, final File uploadFolder, final File tempDir)
        throws DocumentConversionException

    {
        File targetFile = new File(tempDir, "target.zip");
        DocumentInputStream uploadStream = null;
        try
        {
            ZipUtil.zipFolder(uploadFolder, targetFile);
            uploadStream = JustDocUtil.createStream(targetFile);
            _documentService.createDocumentFromUpload(message.getDocumentId(), message.getTargetType(), uploadStream);
        }
        catch (IOException e)
        {
            throw new DocumentConversionException("can't create archive for folder " + uploadFolder.getAbsolutePath(), e);
        }
        catch (DocumentReadException e)
        {
            throw new DocumentConversionException("can't read zip upload file " + targetFile.getAbsolutePath()
                + " for upload!",
                e);
        }
        catch (DocumentReadWriteException e)
        {
            throw new DocumentConversionException("can't upload file " + targetFile.getAbsolutePath(), e);
        }
        finally
        {
            IOUtils.closeQuietly(uploadStream);
        }

    }


    /**
     * Uploads a single output file under the target type without zipping it. The stream is closed
     * quietly even if the upload throws.
     */
    private void uploadFile(final ConversionRequest message, final File targetFile)
        throws DocumentConversionException

    {
        DocumentInputStream uploadStream = null;
        try
        {
            uploadStream = JustDocUtil.createStream(targetFile);
            _documentService.createDocumentFromUpload(message.getDocumentId(), message.getTargetType(), uploadStream);
        }
        catch (DocumentReadException e)
        {
            throw new DocumentConversionException("can't read file " + targetFile.getAbsolutePath()
                + " for upload!",
                e);
        }
        catch (DocumentReadWriteException e)
        {
            throw new DocumentConversionException("can't upload file " + targetFile.getAbsolutePath(), e);
        }
        finally
        {
            IOUtils.closeQuietly(uploadStream);
        }

    }


    /**
     * Returns the first active converter for the pair in injection order, or null if there is
     * none; with several candidates, list order decides which one is used.
     */
    @CheckForNull
    private DocumentConverterService findConverter(final DocumentType sourceType,
        final DocumentType targetType)
    {
        return FluentIterable
            .from(_converterServices)
            .filter(new ActiveDocumentConverterLookupPredicate(sourceType, targetType))
            .first().orNull();
    }


    /**
     * Stores the status for the target type first, then dispatches it with the document id as a
     * string and the status turned into a task status. The dispatch happens whether or not the
     * stored value changed.
     */
    private void updateStatus(final ConversionRequest message, final DocumentStatus status)
    {
        _conversionService.setDocumentStatus(message.getTargetType(), message.getDocumentId(), status);

        // notify outbound channel with updated conversion status using ConversionStatusClient
        ConversionStatus newConversionStatus =
            new ConversionStatus(message.getDocumentId().toString(), status.asTaskStatus());
        _conversionStatusClient.dispatch(newConversionStatus);

    }


    /**
     * Lock so that only one thread at a time pulls a conversion request and marks it in progress.
     */
    private static final Object PULL_LOCK = new Object();

    private static final Logger LOG =
        LoggerFactory.getLogger(DocumentConversionExecutorImpl.class);

    private final DocumentService _documentService;

    private final ConversionStatusClient _conversionStatusClient;

    private final DocumentConversionDAO _conversionDAO;

    private final DocumentConversionService _conversionService;

    private final ImmutableList<DocumentConverterService> _converterServices;

    private final TaskExecutorAdapter _taskExecutor;

    private final TempFileService _tempFileService;

}

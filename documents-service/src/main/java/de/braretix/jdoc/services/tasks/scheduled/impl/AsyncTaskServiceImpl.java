/*
 * Runs the service's background jobs on the "genericTaskExecutor" pool, and prepares converter
 * scripts once when the bean is built. The watchdog check runs 5 seconds after the previous run
 * finishes. A single conversion step is triggered every 5 milliseconds. A repository sanity check
 * runs on weekend mornings. That check compares each document's recorded status per type with the
 * filesystem, restarts conversions whose output is recorded as present but missing, and then
 * re-enqueues every document not fully present or cleaned up.
 */
package de.braretix.jdoc.services.tasks.scheduled.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import de.braretix.jdoc.configuration.JustDocumentsEnvironment;
import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentInfo;
import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.services.business.DocumentConversionExecutor;
import de.braretix.jdoc.services.business.DocumentConversionService;
import de.braretix.jdoc.services.business.DocumentService;
import de.braretix.jdoc.services.tasks.processes.ProcessWatchdogService;
import de.braretix.jdoc.services.tasks.scheduled.AsyncTaskService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AsyncTaskServiceImpl implements AsyncTaskService {

    private static final Logger LOG = LoggerFactory.getLogger(AsyncTaskServiceImpl.class);

    private final DocumentService _documentService;
    private final DocumentConversionService _documentConversionService;
    private final DocumentConversionExecutor _conversionExecutor;
    private final ProcessWatchdogService _watchdogService;

    @Autowired
    @SuppressFBWarnings(value = "CT_CONSTRUCTOR_THROW", justification = "leave it like it is")
    public AsyncTaskServiceImpl(final DocumentService documentService,
        final DocumentConversionService documentConversionService, final DocumentConversionExecutor conversionExecutor,
        final JustDocumentsEnvironment env, final ProcessWatchdogService watchdogService) throws IOException {
        _documentService = documentService;
        _documentConversionService = documentConversionService;
        _conversionExecutor = conversionExecutor;
        _watchdogService = watchdogService;

        // Runs during construction, so an IOException here makes bean creation fail and the
        // scheduled jobs never start.
        createExternalScripts(env.getConverterScriptPath());
    }

    /**
     * Always delete existing shell scripts and create new ones.<br/>
     * Create shell scripts from scripts from war.
     */
    private static void createExternalScripts(final String converterScriptPath) throws IOException {
        File targetDirectory = new File(converterScriptPath);
        LOG.debug("update script folder " + targetDirectory.getAbsolutePath() + " with shell scripts from war");
        // The folder is created first so that cleanDirectory has a directory to empty. Cleaning
        // keeps the folder but removes stale scripts before the fresh copies are written.
        FileUtils.forceMkdir(targetDirectory);
        FileUtils.cleanDirectory(targetDirectory);

        // classpath*: gathers matches from every classpath root. The pattern only matches names
        // containing a dot, so extensionless scripts are not copied, and a name found in two roots
        // is overwritten by the later copy.
        Resource[] resources = new PathMatchingResourcePatternResolver().getResources("classpath*:scripts/*.*");
        for (Resource script : resources) {
            String filename = script.getFilename();
            // Some resource kinds have no file name; such entries are logged and skipped instead
            // of aborting the whole copy.
            if (filename == null) {
                LOG.error("Filename is null");
            } else {
                FileUtils.copyInputStreamToFile(script.getInputStream(), new File(targetDirectory, filename));
            }
        }
        LOG.debug("scripts updated");
    }

    /**
     * Enqueue conversion tasks for not converted documents.
     */
    private void reenqueueConversionTasks() {
        LOG.debug("check for failed conversions");
        Iterable<DocumentInfo> documentsIterable = _documentService.getAllDocumentInfos();
        // Keeps only documents for which allStatusPresentOrCleanedUp is false; complete documents
        // are not touched.
        for (DocumentInfo info : Iterables.filter(documentsIterable,
            Predicates.not(DocumentInfo::allStatusPresentOrCleanedUp))) {
            LOG.info("retry conversions for " + info);
            _documentConversionService.checkForConversions(info.getDocumentId());
        }
        LOG.debug("retry conversions done");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Async("genericTaskExecutor")
    @Scheduled(fixedDelay = 5000)//5000 = 5 Sec
    public void checkProcesses() {
        _watchdogService.checkProcesses();
    }

    /**
     * Spring cron fields are second, minute, hour, day, month and weekday, so this runs at
     * 05:00:00 on Saturdays and Sundays.
     */
    @Override
    @Async("genericTaskExecutor")
    @Scheduled(cron = "0 0 5 * * SUN,SAT")
    public void checkRepository() {
        LOG.info("Check repository sanity");

        // Counts mismatching type entries, not documents. For example, a document with two types
        // recorded PRESENT whose files are both gone adds 2.
        long errorCount = 0;

        // check all documents for presence
        for (DocumentInfo documentInfo : _documentService.getAllDocumentInfos()) {
            for (Map.Entry<DocumentType, DocumentStatus> entry : documentInfo.getDocumentStatus().entrySet()) {
                // Each recorded type is checked separately, so one document can trigger several
                // from-scratch retries in a single pass.
                if (checkDocument(entry.getKey(), entry.getValue(), documentInfo.getDocumentId())) {
                    errorCount++;
                }
            }
        }

        // last resort: re-enqueue conversion jobs for all documents whose status is not
        // completely present or cleaned up.
        reenqueueConversionTasks();

        LOG.info("Done checking repository sanity, found {} errors.", errorCount);
    }

    @Override
    @Async("genericTaskExecutor")
    @Scheduled(fixedRate = 5)
    public void processConversion() {
        _conversionExecutor.doOneConversion();
    }

    /**
     * Checks the status of the document in the filesystem against its status in the
     * {@link DocumentInfo} object. Retries the conversion from scratch if the document is recorded as present
     * but missing in the filesystem.
     *
     * @param type           document type
     * @param status         status of document
     * @param documentId     identifier of document
     * @return true, if the document's recorded status does not match with its status in the filesystem. False
     * otherwise.
     */
    private boolean checkDocument(final DocumentType type, final DocumentStatus status, final DocumentId documentId) {
        boolean isPresent = _documentService.hasDocument(type, documentId);

        // Only a PRESENT status with no file counts as an error. A file found on disk under any
        // other status, or a missing file under a non-PRESENT status, is left alone here and is
        // handled only by the later re-enqueue step.
        boolean isNotPresentButFound = !isPresent && DocumentStatus.PRESENT.equals(status);
        if (isNotPresentButFound) {
            _documentConversionService.retryConversionFromScratch(type, documentId);
        }
        return isNotPresentButFound;
    }
}

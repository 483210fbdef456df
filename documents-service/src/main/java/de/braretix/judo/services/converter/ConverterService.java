/*
 * Runs one conversion task: it downloads the original into the local file cache, then picks a path
 * from the MIME type and reports results through the conversion status client. Video files go to
 * the script runner, which reports PROCESSING and then PRESENT or ERROR. Other files are uploaded
 * to the document service as the ORIGINAL document and report only ERROR on failure.
 * startConversion is the only public entry point. Its finally block always tries to remove the
 * cached file, whichever path was taken.
 */
package de.braretix.judo.services.converter;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.services.business.DocumentService;
import de.braretix.jdoc.services.conversion.exceptions.InvalidShellScriptException;
import de.braretix.jdoc.services.conversion.exceptions.ShellScriptExecutionException;
import de.braretix.jdoc.services.exceptions.DocumentReadWriteException;
import de.braretix.jdoc.services.exceptions.InvalidDocumentIdException;
import de.braretix.jdoc.util.streams.DocumentInputStream;
import de.braretix.judo.services.FileCacheService;
import de.braretix.judo.services.runner.VideoScriptRunnerService;
import de.braretix.judoclient.conversionstatus.ConversionStatusClient;
import de.braretix.judoclient.model.ConversionStatus;
import de.braretix.judoclient.model.ConversionTask;
import de.braretix.judoclient.model.TaskStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implements the actual conversion: videos via shell scripts, other files via the document service.
 */
@Service
@ParametersAreNonnullByDefault
public class ConverterService {

	private static final Logger LOG = LoggerFactory.getLogger(ConverterService.class);
	private final FileCacheService _fileCacheService;
	private final VideoScriptRunnerService _videoScriptRunnerService;
	private final DocumentService _documentService;
	private final ConversionStatusClient _conversionStatusClient;

	@Autowired
	public ConverterService(
		final FileCacheService fileCacheService,
		final VideoScriptRunnerService videoScriptRunnerService,
		final DocumentService documentService,
		final ConversionStatusClient conversionStatusClient) {
		_fileCacheService = fileCacheService;
		_videoScriptRunnerService = videoScriptRunnerService;
		_documentService = documentService;
		_conversionStatusClient = conversionStatusClient;
	}

	@Nonnull
	private File downloadToFileCache(final ConversionTask conversion) throws IOException {
		return _fileCacheService.downloadToFileCache(conversion.getId(), conversion.getRemoteUrl());
	}

	/**
	 * Failures here are logged, not thrown, because this runs from startConversion's finally
	 * block. A throw there would replace the exception already in flight, or turn a normal return
	 * into a failure.
	 */
	private void removeFromFileCache(final ConversionTask conversion) {
		try {
			_fileCacheService.removeFromFileCache(conversion.getId());
		} catch (IOException e) {
			LOG.error("Exception when trying to remove file from cache.", e);
		}
	}

	private void convertVideo(final File cachedFile, final ConversionTask conversion) {
			LOG.info("Begin video conversion for preview id '{}'.", conversion.getId());

		try {
			// PROCESSING is sent before the script starts, and PRESENT only after process returns.
			// On either script exception, ERROR is sent instead of PRESENT. Unchecked exceptions
			// propagate without any status being sent.
			_conversionStatusClient.dispatch(new ConversionStatus(conversion.getId(), TaskStatus.PROCESSING));

			_videoScriptRunnerService.process(cachedFile, conversion);

			_conversionStatusClient.dispatch(new ConversionStatus(conversion.getId(), TaskStatus.PRESENT));
			LOG.info("Video with preview id '{}' successfully converted.", conversion.getId());
		} catch (ShellScriptExecutionException | InvalidShellScriptException e) {
			LOG.error("Error during video conversion for preview id '" + conversion.getId() + "'.", e);
			_conversionStatusClient.dispatch(new ConversionStatus( conversion.getId(), TaskStatus.ERROR));
		}
	}

	/**
	 * This path sends no PROCESSING or PRESENT status itself; it sends ERROR only from the catch
	 * blocks below.
	 */
	private void convertOther(final File cachedFile, final ConversionTask conversion) {
		// Declared outside the try so the finally block can close it. It stays null if opening the
		// cached file fails, and closeQuietly then does nothing.
		DocumentInputStream documentStream = null;
		try {
			// hand the cached file over to the document service as an upload
			FileInputStream stream = new FileInputStream(cachedFile);
			documentStream = new DocumentInputStream(stream, cachedFile.length(), conversion.getMimeType());

			DocumentId previewId = new DocumentId(conversion.getId());
			// Creates the document entry for the preview id first; the next call then stores the
			// cached file under the same id as its ORIGINAL content.
			_documentService.createDocument(previewId);
			_documentService.createDocumentFromUpload(previewId, DocumentType.ORIGINAL, documentStream);
		} catch (DocumentReadWriteException | FileNotFoundException e) {
			LOG.error("IO error adding conversion task for preview id '{}' to queue.", conversion.getId(), e);
			_conversionStatusClient.dispatch(new ConversionStatus(conversion.getId(), TaskStatus.ERROR));
		} catch (InvalidDocumentIdException e) {
			// The log says this case means the preview id was not a UUID.
			LOG.error("Error adding conversion task for preview id '{}' to queue. Id is not a UUID.", conversion.getId(), e);
			_conversionStatusClient.dispatch(new ConversionStatus(conversion.getId(), TaskStatus.ERROR));
		} finally {
			IOUtils.closeQuietly(documentStream);
		}
	}

	public void startConversion(final ConversionTask conversion) throws IOException {
		try {
			// download the original file to a location in the cache.
			File cachedFile = downloadToFileCache(conversion);

			// A MIME type such as "video/mp4" takes the script path; "application/pdf" or any
			// other non-video type goes to the document service.
			if (conversion.getMimeType().startsWith("video/")) {
				convertVideo(cachedFile, conversion);
			} else  {
				convertOther(cachedFile, conversion);
			}

		} catch (IOException e) {
			// The cache service wraps every download failure in a new IOException, so the cause is
			// checked instead. A missing remote file typically surfaces as FileNotFoundException
			// from URLConnection. In that case ERROR is reported and the method returns normally,
			// so the listener does not fail.
			if (e.getCause() instanceof FileNotFoundException) {
				LOG.error("Could not create preview. File not found on storageserver: " + conversion.getRemoteUrl(), e);
				_conversionStatusClient.dispatch(new ConversionStatus(conversion.getId(), TaskStatus.ERROR));
				return;
			}

			// Every other download or cache IOException is rethrown to the Kafka listener, and no
			// ERROR status is sent on this path.
			throw new IOException("Downloading the input file from the "
				+ "Storageserver for preview id '" + conversion.getId()  + "' produced an error.", e);

		} finally {
			// remove the file from the local file cache (even on error).
			removeFromFileCache(conversion);
		}
	}
}

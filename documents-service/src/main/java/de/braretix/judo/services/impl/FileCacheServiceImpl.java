package de.braretix.judo.services.impl;

import de.braretix.judo.services.FileCacheService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Implements the service which takes care of the local file cache storage. This service is responsible to
 * allocate files for the processing of the judo service.
 */
@Service
@ParametersAreNonnullByDefault
public class FileCacheServiceImpl implements FileCacheService {

	private static final Logger LOG = LoggerFactory.getLogger(FileCacheServiceImpl.class);

	@Value("${services.filecache.cache_dir}")
	private String _cacheDir;

	@Value("${services.filecache.converted_dir}")
	private String _convertedDir;

	@Nonnull
	private File createDir(final String dirToCreate) throws IOException {
		File dir = new File(dirToCreate);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException("Folder " + dir.getAbsolutePath() + " can't be created!");
			}
		}

		if (!dir.isDirectory()) {
			throw new IOException("A file by name " + dir.getAbsolutePath() + " already exists, can't create folder!");
		}

		Files.setPosixFilePermissions(dir.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
		return dir;
	}

	@Nonnull
	private static File resolveInDir(final File dir, final String id) throws IOException {
		File file = new File(dir, id);
		File canonicalDir = dir.getCanonicalFile();
		File canonicalFile = file.getCanonicalFile();
		if (canonicalFile.equals(canonicalDir) || !canonicalFile.toPath().startsWith(canonicalDir.toPath())) {
			throw new IOException("Invalid file name for id " + id + "!");
		}
		return file;
	}

	@Nonnull
	private File createCacheFile(final String id) throws IOException {
		return resolveInDir(createDir(_cacheDir), id);
	}

	@Override
	@Nonnull
	public File getConvertedFile(final String id) throws IOException {
		File converted = getConvertedFileLocation(id);
		if (!converted.exists()) {
			throw new IOException("Converted File for Conversion " + id + " does not exist!");
		}
		return converted;
	}

	@Override
	@Nonnull
	public File getConvertedFileLocation(final String id) throws IOException {
		return resolveInDir(createDir(_convertedDir), id);
	}

	@Override
	@Nonnull
	public File downloadToFileCache(final String id, final String remoteUrl) throws IOException {
		InputStream inputStream = null;
		File targetFile = null;

		LOG.debug("Download original from Storageserver for preview id '{}'.", id);
		try {
			// ensure the file cache folder and prepare the targetFile of the transfer.
			targetFile = createCacheFile(id);

			// retrieve the url and read a file from the remote host.
			URL remoteFile = new URL(remoteUrl);
			URLConnection connection = remoteFile.openConnection();
			int contentLength = connection.getContentLength();
			inputStream = connection.getInputStream();

			// save the downloaded file into the local file cache.
			FileUtils.copyInputStreamToFile(inputStream, targetFile);

			// check if the expected file size is equal to the file size we have actually copied.
			// note: if the content length has not been set, we get -1 here and skip this check.
			if (contentLength != -1 && contentLength != targetFile.length()) {
				throw new IOException("Expected a file of length " + contentLength + " but only " + targetFile.length() + " were written!");
			}
		} catch (IOException e) {
			// failed to write the file. cleanup and inform the caller.
			FileUtils.deleteQuietly(targetFile);

			throw new IOException("could not download: " + remoteUrl, e);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}

		return targetFile;
	}

	@Override
	public void removeFromFileCache(final String id) throws IOException {
		FileUtils.deleteQuietly(createCacheFile(id));
	}
}

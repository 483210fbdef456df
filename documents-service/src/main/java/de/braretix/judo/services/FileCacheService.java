package de.braretix.judo.services;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Specifies the service which takes care of the local file cache storage. This service is responsible to
 * allocate files for the processing of the judo service.
 */
@ParametersAreNonnullByDefault
public interface FileCacheService {
	/**
	 * Downloads the original file of a preview from the given {@code remoteUrl} into the local file cache and
	 * returns it. Otherwise, an IOException is thrown.
	 *
	 * @param id the identifier of the preview
	 * @param remoteUrl the location of the preview (in original format) on a remote server
	 * @return the requested File
	 * @throws IOException if the File can't be downloaded for any reason
	 */
	@Nonnull
	File downloadToFileCache(String id, String remoteUrl) throws IOException;

	/**
	 * Returns the File of the converted file with the given id.
	 *
	 * @param id the identifier of the preview
	 * @return the converted File
	 * @throws IOException when the File does not exist
	 */
	@Nonnull
	File getConvertedFile(String id) throws IOException;

	/**
	 * Returns the location of the converted File with the given id.
	 *
	 * This function is useful when first saving a Conversion and then possibly getting the converted File in a later
	 * rest call.
	 *
	 * @param id the identifier of the preview
	 * @return the location of the converted file
	 * @throws IOException when creating the needed folder was not possible.
	 */
	@Nonnull
	File getConvertedFileLocation(String id) throws IOException;

	/**
	 * Removes the file stored locally for the given conversion task.
	 *
	 * Useful to free disk space when the file was downloaded for conversion and should not be used again.
	 *
	 * @param id the identifier of the preview
	 * @throws IOException when creating the needed folder was not possible.
	 */
	void removeFromFileCache(String id) throws IOException;
}

package de.braretix.jdoc.util;

import com.google.common.collect.ImmutableList;

import de.braretix.jdoc.services.exceptions.DocumentReadException;
import de.braretix.jdoc.services.exceptions.DocumentReadWriteException;
import de.braretix.jdoc.util.streams.DocumentInputStream;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.AutoCloseInputStream;

/**
 * Util class for streams.
 */
@ParametersAreNonnullByDefault
public class JustDocUtil {

    /**
     * Copy-to-file operation with exception handling and file deletion.
     *
     * @param input  source stream
     * @param output target file
     * @throws DocumentReadWriteException if the transfer fails
     */
    public static void copyStream(final InputStream input, final File output) throws DocumentReadWriteException {
        try {
            FileUtils.copyInputStreamToFile(input, output);
        } catch (IOException e) {
            // The partly written file is removed, so a failed copy leaves no truncated file
            // behind. The input stream is not closed here.
            FileUtils.deleteQuietly(output);
            throw new DocumentReadWriteException("Error while writing stream to file " + output.getAbsolutePath(), e);
        }
    }

    /**
     * Stream-from-file operation with exception handling.
     *
     * @param file source file
     * @return stream, already connected to source file for reading
     * @throws DocumentReadException if any IO exception occurs
     */

    @Nonnull
    public static DocumentInputStream createStream(final File file) throws DocumentReadException {
        try {
            // AutoCloseInputStream closes the file once the stream is read to its end, so callers
            // that read everything do not have to close it. The length is taken when the stream is
            // opened.
            return new DocumentInputStream(new AutoCloseInputStream(FileUtils.openInputStream(file)), file.length(),
                FileExtensionContentTypeMapping.contentTypeByFilename(file.getName()));
        } catch (IOException e) {
            throw new DocumentReadException("Error on stream open for file " + file.getAbsolutePath(), e);
        }
    }

    @Nonnull
    public static Iterable<File> listFiles(final File fileOrFolder, final FileFilter filter) {
        // listFiles returns null for a non-directory or when the directory cannot be read. Both
        // cases give an empty list rather than null.
        final File[] listFiles = fileOrFolder.isDirectory() ? fileOrFolder.listFiles(filter) : null;
        return listFiles != null ? ImmutableList.copyOf(listFiles) : ImmutableList.of();
    }
}

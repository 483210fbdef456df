package de.braretix.jdoc.util;

import java.net.URLConnection;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class FileExtensionContentTypeMapping {

    @Nonnull
    public static String contentTypeByFilename(final String filename) {
        // The type is guessed only from the name's extension; the file contents are never read. A
        // name without a known extension is served as plain bytes.
        final String contentType = URLConnection.guessContentTypeFromName(filename);
        return contentType != null ? contentType : "application/octet-stream";
    }
}

package de.braretix.jdoc.util.streams;

import java.io.FilterInputStream;
import java.io.InputStream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Input stream of a document with its known size and content type. Reads and close go to the
 * wrapped stream.
 */
public class DocumentInputStream extends FilterInputStream {

    private final long _size;
    private final String _contentType;

    public DocumentInputStream(@Nonnull final InputStream stream, final long size,
            @Nullable final String contentType) {
        super(stream);
        _size = size;
        _contentType = contentType;
    }

    public long getSize() {
        return _size;
    }

    @CheckForNull
    public String getContentType() {
        return _contentType;
    }
}

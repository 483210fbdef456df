/*
 * An InputStream that hands reads and close to a wrapped stream, and carries a declared size and
 * an optional content type with it.
 */
package de.braretix.jdoc.rest.model;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <b>EXTERNAL</b> input stream with a known size and an optional content type.
 *
 */
public class ExternalTypedInputStream extends InputStream {

    /**
     * Taken as given by the caller; it is never checked against the bytes actually read.
     */
    private final long _size;
    private final InputStream _stream;
    private final String _contentType;

    public ExternalTypedInputStream(@Nonnull final InputStream stream, final long size,
            @Nullable final String contentType) {
        _stream = stream;
        _size = size;
        _contentType = contentType;
    }

    public long getSize() {
        return _size;
    }

    @Override
    public int read() throws IOException {
        // Only single-byte read is overridden, so bulk reads use InputStream's default, which
        // calls this method once per byte.
        return _stream.read();
    }

    @CheckForNull
    public String getContentType() {
        // Null when no content type was given.
        return _contentType;
    }

    @Override
    public void close() throws IOException {
        _stream.close();
    }
}

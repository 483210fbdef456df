/*
 * Holds one immutable task. Jackson builds it through the JsonCreator constructor when
 * ConversionTaskKafkaSerde reads a record, and uses the three getters when the serde writes one.
 */
package de.braretix.judoclient.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

/**
 * Conversion task received as JSON {"id": "...", "remoteUrl": "...", "mimeType": "..."}.
 */
public class ConversionTask {

    private final String _id;
    private final String _remoteUrl;
    private final String _mimeType;

    /**
     * Jackson passes null for a key the JSON lacks. With default settings, an extra key makes
     * readValue fail, and the serde turns that failure into a SerializationException.
     */
    @JsonCreator
    public ConversionTask(@JsonProperty("id") final String id,
            @JsonProperty("remoteUrl") final String remoteUrl,
            @JsonProperty("mimeType") final String mimeType) {
        _id = id;
        _remoteUrl = remoteUrl;
        _mimeType = mimeType;
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    @Nonnull
    public String getRemoteUrl() {
        return _remoteUrl;
    }

    @Nonnull
    public String getMimeType() {
        return _mimeType;
    }
}

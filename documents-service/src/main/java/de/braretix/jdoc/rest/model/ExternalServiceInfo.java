/*
 * Immutable record of one processing service: its name, whether it is available, its version and
 * its location. Jackson can create it from JSON through the annotated constructor, and the getters
 * return the stored values unchanged.
 */
package de.braretix.jdoc.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * ServiceInfo about a specific documentProcessingService
 *
 */
@ParametersAreNonnullByDefault
public class ExternalServiceInfo {

    private final String _name;

    private final boolean _available;

    private final String _version;

    private final String _location;

    @JsonCreator
    public ExternalServiceInfo(@JsonProperty("name") final String name,
            @JsonProperty("available") final boolean available,
            @JsonProperty("version") final String version,
            @JsonProperty("location") final String location) {
        _name = name;
        _available = available;
        _version = version;
        _location = location;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    public boolean isAvailable() {
        return _available;
    }

    @Nonnull
    public String getVersion() {
        return _version;
    }

    @Nonnull
    public String getLocation() {
        return _location;
    }
}

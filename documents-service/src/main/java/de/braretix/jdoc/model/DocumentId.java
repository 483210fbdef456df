package de.braretix.jdoc.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.jdoc.services.exceptions.InvalidDocumentIdException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Wraps a UUID. toString gives the canonical UUID string and is also the JSON "id" property, so
 * serialising and the String constructor round-trip.
 */
@ParametersAreNonnullByDefault
public class DocumentId {
    private final UUID _uuid;

    /**
     * Creates a new random (type 4) UUID.
     */
    public DocumentId() {
        this(UUID.randomUUID());
    }

    public DocumentId(final UUID uuid) {
        _uuid = uuid;
    }

    @JsonCreator
    @SuppressFBWarnings(
            value = "CT_CONSTRUCTOR_THROW",
            justification = "InvalidDocumentIdException is caught in calling method")
    public DocumentId(@JsonProperty("id") final String idString)
            throws InvalidDocumentIdException {
        // UUID.fromString signals malformed input with IllegalArgumentException. It is turned into
        // the checked InvalidDocumentIdException so callers have to handle it.
        try {
            _uuid = UUID.fromString(idString);
        } catch (IllegalArgumentException iae) {
            throw new InvalidDocumentIdException("Id " + idString + " is not a valid document id!");
        }
    }

    @Nonnull
    public UUID toUniqueId() {
        return _uuid;
    }

    @Override
    @JsonProperty("id")
    public String toString() {
        return toUniqueId().toString();
    }

    /**
     * Converts the given string into a DocumentId.
     *
     * @param idString an uuid string as returned by {@link UUID#toString()}.
     * @return the document id constructed from idString.
     * @throws InvalidDocumentIdException if the given string can not be converted into a document id
     */
    @Nonnull
    public static DocumentId fromString(final String idString) throws InvalidDocumentIdException {
        return new DocumentId(idString);
    }
}

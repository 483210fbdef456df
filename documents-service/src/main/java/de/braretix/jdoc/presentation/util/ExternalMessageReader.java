/*
 * Checks request parameters and turns them into internal types. When a value is null, empty or
 * invalid, it throws DocumentRepositoryAPIException with the parameter name in the message. Each
 * static method either returns a non-null value or throws, so callers need no further null checks.
 */
package de.braretix.jdoc.presentation.util;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.rest.exceptions.DocumentRepositoryAPIException;
import de.braretix.jdoc.rest.model.ExternalDocumentType;
import de.braretix.jdoc.services.exceptions.InvalidDocumentIdException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads needed variables of the request messages and validates them.
 *
 */
@ParametersAreNonnullByDefault
public class ExternalMessageReader {

    /**
     * Parse documentId if representable non-nullable
     *
     * @param parameterName
     *            name of the parameter in case of error
     * @param stringId
     *            id as a string
     * @return parsed documentId
     * @throws DocumentRepositoryAPIException
     *             if the id is null or not a valid documentId
     */
    @Nonnull
    public static DocumentId getDocumentId(final String parameterName, @Nullable final String stringId)
            throws DocumentRepositoryAPIException {
        if (stringId != null) {
            try {
                // If parsing fails, the error message carries both the parameter name and the raw
                // value as the caller sent it.
                return DocumentId.fromString(stringId);
            } catch (final InvalidDocumentIdException e) {
                throw new DocumentRepositoryAPIException("Parameter " + parameterName
                        + " is required! Value is " + stringId + " is not a valid documentId!");
            }
        } else {
            throw new DocumentRepositoryAPIException(
                    "Parameter " + parameterName + " is required! Value is null.");
        }
    }

    @Nonnull
    public static DocumentType getDocumentType(final String parameterName,
            @Nullable final ExternalDocumentType contentType) throws DocumentRepositoryAPIException {
        if (contentType != null) {
            // Each external type maps to the internal type of the same name.
            switch (contentType) {
            case HTML:
                return DocumentType.HTML;
            case ORIGINAL:
                return DocumentType.ORIGINAL;
            case PDF:
                return DocumentType.PDF;
            }
            // Reached only for a constant that none of the cases above handle.
            throw new DocumentRepositoryAPIException(
                    "Parameter " + parameterName + " is required! Value is " + contentType + " is unkown!");
        } else {
            throw new DocumentRepositoryAPIException(
                    "Parameter " + parameterName + " is required! Value is null.");
        }
    }

    @Nonnull
    public static String getString(final String parameterName, @Nullable final String string)
            throws DocumentRepositoryAPIException {
        // An empty string counts as missing and produces the same "Value is null" message. A
        // string of only spaces, such as " ", has length 1 and is returned as is.
        if ((string == null) || (string.length() <= 0)) {
            throw new DocumentRepositoryAPIException(
                    "Parameter " + parameterName + " is required! Value is null.");
        } else {
            return string;
        }
    }
}

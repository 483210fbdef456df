/*
 * Tells whether a DocumentType is stored as a single file or an archive; only HTML uses ARCHIVE.
 */
package de.braretix.jdoc.model;

public enum DocumentUploadType {
    FILE,
    ARCHIVE
}

package de.braretix.jdoc.rest.model;

/**
 * Externally visible document types.
 * 
 */
public enum ExternalDocumentType {

    /** Unprocessed document */
    ORIGINAL,

    /** Converted PDF file */
    PDF,

    /** HTML file */
    HTML;

}

package de.braretix.jdoc.rest;

/**
 * The values are used inside mapping annotations, so they must stay compile-time constants.
 */
public interface JustDocumentsRESTConstants {

    /**
     * These names must match the placeholders built into URL_DOCUMENT_API_FETCH and the path
     * variables that read them.
     */
    public final static String PARAM_DOCUMENT_ID = "documentId";

    public final static String PARAM_DOCUMENT_TYPE = "documentType";

    /**
     * The ".*" pattern lets the resource name span slashes and dots. For example,
     * "/content/{documentId}/{documentType}/{resourceName:.*}" matches
     * "/content/x/HTML/img/a.png".
     */
    public final static String PARAM_DOCUMENT_RESOURCE = "resourceName";

    /** URL for getting the application status and version */
    public final static String URL_VERSION = "/version";

    /** URL for the API of document repository */
    public final static String URL_DOCUMENT_API_V1 = "/api/v1/document";

    /** URL for finding the status of a document */
    public final static String URL_DOCUMENT_API_STATUS = URL_DOCUMENT_API_V1 + "/status";

    /** URL for interacting with multiple documents */
    public final static String URL_DOCUMENT_API_DOCUMENTS = "/api/v1/documents";

    /** URL for getting the a document */
    public final static String URL_CONTENT = "/content";

    /** URL for getting the a document */
    public final static String URL_DOCUMENT_API_FETCH = URL_CONTENT + "/{" + PARAM_DOCUMENT_ID + "}/{"
            + PARAM_DOCUMENT_TYPE + "}";

    /** URL for getting an embedded resource from the a document */
    public final static String URL_DOCUMENT_API_FETCH_RESOURCE = URL_DOCUMENT_API_FETCH + "/{"
            + PARAM_DOCUMENT_RESOURCE + ":.*}";

    /** URL for deleting the preview sources of documents */
    public final static String URL_DOCUMENT_API_DELETE_PREVIEW_SOURCES = URL_DOCUMENT_API_DOCUMENTS
            + "/deletePreviewSources";

    /** URL for info about all DocumentServices */
    public final static String URL_SERVICES_API_V1 = "/api/v1/services";

    /** URL for info only about all DocumentServices */
    public final static String URL_SERVICES_INFO = URL_SERVICES_API_V1 + "/info";
}

package de.braretix.jdoc.services.persistence;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.services.exceptions.DocumentNotFoundException;
import de.braretix.jdoc.services.exceptions.DocumentReadException;
import de.braretix.jdoc.services.exceptions.DocumentReadWriteException;
import de.braretix.jdoc.services.exceptions.DocumentResourceNotFoundException;
import de.braretix.jdoc.util.streams.DocumentInputStream;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * the central instance for dealing with document data;
 * it is used as a persistence service available to other managers
 */
@ParametersAreNonnullByDefault
public interface DocumentRepository {

    /**
     * create an entry for an initially empty document
     * @param documentId the documentId of the document to write
     * @throws DocumentReadWriteException if something went wrong writing the document
     */
    void createDocument(DocumentId documentId) throws DocumentReadWriteException;

    /**
     * delete a document and all of its data
     * @param documentId the document to delete
     * @throws DocumentNotFoundException if the document to delete does not exist
     * @throws DocumentReadWriteException if there is a problem writing the delete to disk
     */
    void deleteDocument(DocumentId documentId) throws DocumentNotFoundException, DocumentReadWriteException;

    /**
     * check, if a document type data exists for the given documentId
     * @param documentId the docid to check
     * @return {@code true}, if an entry is found, otherwise {@code false}
     */
    boolean hasDocument(DocumentId documentId);

    /**
     * check, if a document type data exists for the given documentId
     * @param documentType the doc type to check at
     * @param documentId the docid to check
     * @return {@code true}, if an entry is found, otherwise {@code false}
     */
    boolean hasDocument(DocumentType documentType, DocumentId documentId);

    /**
     * write given data to the given document; If the document type has previously been created, it will be replaced (if possible).
     * @param documentType the type of the document to write
     * @param documentId the documentId of the document to write
     * @param content the document content, the stream will <b>not</b> be closed by this method
     * @throws DocumentReadWriteException if something went wrong writing the document
     */
    void writeDocument(DocumentType documentType, DocumentId documentId, DocumentInputStream content) throws DocumentReadWriteException;

    /**
     * Read the contents of the given document.
     *
     * @param documentType
     *            the type of document to read
     * @param documentId
     *            the document's id
     * @return an input stream with the document's content
     * @throws DocumentNotFoundException
     *             if there is no such document
     * @throws DocumentResourceNotFoundException
     *             if there is no such resource in the document
     * @throws DocumentReadException
     *             there was a problem reading the document
     */
    @Nonnull
    DocumentInputStream readDocument(DocumentType documentType, DocumentId documentId) throws DocumentNotFoundException, DocumentReadException,
            DocumentResourceNotFoundException;

    /**
     * read the contents of a resource from a document (e.g. images in plaintext)
     * @param documentType the type of the document to read from
     * @param documentId the document id
     * @param resourceSubPath the sub path inside the document to read from
     * @return the content of the given document resource
     * @throws DocumentNotFoundException if the given document does not exist
     * @throws DocumentResourceNotFoundException if there is no such resource in the document
     * @throws DocumentReadException if some other error occurred
     */
    @Nonnull
    DocumentInputStream readDocumentResource(DocumentType documentType, DocumentId documentId, String resourceSubPath) throws DocumentNotFoundException, DocumentResourceNotFoundException, DocumentReadException;

    /**
     * @return the number of documents that are stored at this repository
     */
    @Nonnegative
    long getDocumentCount();

    /**
     * get all documents in the repository
     * @return all documents known to this repository
     */
    @Nonnull
    Iterable<DocumentId> getAllDocumentIds();

    /**
     * get the size of the given document for the given type
     * @param documentType the document type to check
     * @param documentId the document id to check
     * @return the size of the document object for the given type, if the document exists
     */
    @Nonnegative
    long getDocumentSize(DocumentType documentType, DocumentId documentId);
}

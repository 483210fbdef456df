package de.braretix.jdoc.services.business;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentInfo;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.services.exceptions.DocumentNotFoundException;
import de.braretix.jdoc.services.exceptions.DocumentReadException;
import de.braretix.jdoc.services.exceptions.DocumentReadWriteException;
import de.braretix.jdoc.services.exceptions.DocumentResourceNotFoundException;
import de.braretix.jdoc.util.streams.DocumentInputStream;

import java.net.URL;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Access to document repository.
 *
 */
@ParametersAreNonnullByDefault
public interface DocumentService
{

    /**
     * Returns a stream to the content of the given document for reading.
     *
     * @param documentId
     *            the id of the source document
     * @param type
     *            the type
     * @return fresh input stream to the file, must be closed by the caller
     * @throws DocumentNotFoundException
     *             if the document is not in the repository (or has been
     *             deleted)
     * @throws DocumentReadException
     *             if opening of the stream fails
     * @throws DocumentResourceNotFoundException
     *             if the requested resource is not available
     */
    @Nonnull
    DocumentInputStream getDocumentStream(DocumentId documentId, DocumentType type)
        throws DocumentNotFoundException, DocumentReadException, DocumentResourceNotFoundException;


    /**
     * Returns a stream to the content of the given document resource for reading.
     *
     * @param documentId
     *            the id of the source document
     * @param type
     *            the resource type (archive)
     * @param resourcePath
     *            the resource path
     * @return fresh input stream to the file, must be closed by the caller
     * @throws DocumentNotFoundException
     *             if the document is not in the repository (or has been deleted)
     * @throws DocumentResourceNotFoundException
     *             if the requested resource is not available
     * @throws DocumentReadException
     *             if opening of the stream fails
     */
    @Nonnull
    DocumentInputStream getDocumentResourceStream(DocumentId documentId, DocumentType type, String resourcePath)
        throws DocumentNotFoundException, DocumentResourceNotFoundException, DocumentReadException;


    /**
     * Creates (or overrides) a document for the documentId. After creation, this method also does some business logic
     * trigger like initializing the conversion records for the document.
     *
     * @param documentId
     *            document id
     *
     * @throws DocumentReadWriteException
     *             if there already was such a document or there was a problem with creating it
     */
    void createDocument(DocumentId documentId) throws DocumentReadWriteException;


    /**
     * Creates (or overrides) a document for the documentId. After creation, this method also does some business logic
     * trigger like initializing the conversion records for the document.
     *
     * @param documentId
     *            document id
     * @param type
     *            document type
     * @param inputStream
     *            the input stream of the document to be adopted. The receiver is responsible for closing this stream.
     * @throws DocumentReadWriteException
     *             if there already was such a document or there was a problem with creating it
     */
    void createDocumentFromUpload(DocumentId documentId, DocumentType type, DocumentInputStream inputStream)
        throws DocumentReadWriteException;


    /**
     * Downloads the document resource specified by the uri to the repository. After download, this method also does
     * some business logic trigger like initializing the conversion records for the document.
     *
     * @param documentId
     *            document id
     * @param type
     *            document type
     * @param uri
     *            the source of the document
     * @throws DocumentReadWriteException
     *             if there already was such a document or there was a problem with creating it
     */
    void createDocumentFromDownload(DocumentId documentId, DocumentType type, URL uri) throws DocumentReadWriteException;


    /**
     * @param type
     *            document type
     * @param documentId
     *            DocumentID
     * @return <code>true</code> iff such a document is known.
     */
    boolean hasDocument(DocumentType type, DocumentId documentId);


    /**
     * Gets the size of the document file.
     * 
     * @param type
     *            document type
     * @param documentId
     *            DocumentID
     * @return size of the file in repository or -1 if size could not be determined
     */
    long getDocumentSize(DocumentType type, DocumentId documentId);


    /**
     * @param documentId
     *            the unique id of a potential document for which we want some information
     * @return the document's metadata if it is present. If the document is present, the metadata object will be
     *         complete, including information about converted document representations. If the document is not present,
     *         the metadata object will still be useful, holding the DocumentID and a null value of the modification
     *         date.
     */
    @Nonnull
    DocumentInfo getDocumentInfo(DocumentId documentId);


    /**
     * Deletes a document.
     *
     * @param documentId
     *            the document id
     * @return document id on success
     * @throws DocumentNotFoundException
     *             if the document was not found
     * @throws DocumentReadWriteException
     *             if the document could not be deleted
     */
    @Nonnull
    DocumentId deleteDocument(DocumentId documentId) throws DocumentNotFoundException, DocumentReadWriteException;


    /**
     * @return an iterable object that lets you step through all document metadata objects known to the system
     */
    @Nonnull
    Iterable<DocumentInfo> getAllDocumentInfos();


    /**
     * @return the number of documents known to the system
     */
    @Nonnegative
    long getDocumentCount();

}

package de.braretix.jdoc.services.persistence.impl;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.services.exceptions.DirectoryCreateFailedException;
import de.braretix.jdoc.services.exceptions.DocumentNotFoundException;
import de.braretix.jdoc.services.exceptions.DocumentReadException;
import de.braretix.jdoc.services.exceptions.DocumentReadWriteException;
import de.braretix.jdoc.services.exceptions.DocumentResourceNotFoundException;
import de.braretix.jdoc.services.persistence.DocumentRepository;
import de.braretix.jdoc.util.JustDocUtil;
import de.braretix.jdoc.util.ZipUtil;
import de.braretix.jdoc.util.streams.DocumentInputStream;

import java.io.File;
import java.io.IOException;
import java.util.stream.StreamSupport;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores documents as files on the {@link FilesystemDAO}.
 */
@Service
@ParametersAreNonnullByDefault
public class FilesystemDocumentDAO implements DocumentRepository {

    /**
     * Paths for documents and their type files come only from this object; this class never builds
     * a path itself.
     */
    private final FilesystemDAO _fs;

    @Autowired
    public FilesystemDocumentDAO(final FilesystemDAO fs) {
        _fs = fs;
    }

    @Override
    public boolean hasDocument(final DocumentId documentId) {
        // A document exists exactly when its folder exists; files for each type inside it are
        // checked by the two-argument overload.
        return _fs.getDocumentFolder(documentId).exists();
    }

    @Override
    public void createDocument(final DocumentId documentId)
            throws DocumentReadWriteException {

        try {
            // Only the document folder is created here; writeFile creates the type folder later.
            _fs.createFolder(_fs.getDocumentFolder(documentId));
        } catch (DirectoryCreateFailedException e) {
            throw new DocumentReadWriteException("can't create document:", e);
        }
    }

    @Override
    public void deleteDocument(final DocumentId documentId)
            throws DocumentNotFoundException, DocumentReadWriteException {
        // whereever we find the given folder, we delete it!
        _fs.deleteDocument(documentId);
    }

    @Override
    public boolean hasDocument(final DocumentType type,
            final DocumentId documentId) {
        return _fs.getFile(documentId, type).exists();
    }

    @Override
    public void writeDocument(final DocumentType type,
            final DocumentId documentId,
            final DocumentInputStream documentStream)
                    throws DocumentReadWriteException {

        // check document existence
        try {
            // A type can only be added to a document whose folder already exists. A missing folder
            // lands in the catch below and is reported as a read/write error, not as not-found.
            checkDocumentExists(documentId);
            switch (type) {
                case ORIGINAL:
                case PDF:
                    writeFile(documentId, type, documentStream);
                    break;
                case HTML:
                    writeArchiveFile(documentId, type, documentStream);
                    break;
                default:
                    throw new DocumentReadWriteException(
                            "unsupported document type: " + type);
            }
            // we should have it now :-)
            if (!hasDocument(type, documentId)) {
                // For HTML this passes only if the unpacked archive contained the file that
                // getFile names for this type.
                throw new DocumentNotFoundException(
                        "no document by type " + type + " and id "
                                + documentId);
            }
        } catch (DocumentNotFoundException e) {
            // Only not-found failures reach this cleanup of the type's data. Other read/write
            // errors, such as a size mismatch, propagate without it.
            _fs.deleteDocument(type, documentId);
            throw new DocumentReadWriteException(
                    "Can't add additional document type " + type
                            + "! The documentId is unknown to this repository...",
                    e);
        }

    }

    /**
     * writes a simple document stream as file.
     */
    private void writeFile(final DocumentId documentId, final DocumentType type,
            final DocumentInputStream documentStream)
                    throws DocumentReadWriteException {
        // create document folder
        File targetFolder = _fs.getFolder(documentId, type);
        try {
            _fs.createFolder(targetFolder);
        } catch (DirectoryCreateFailedException e) {
            throw new DocumentReadWriteException(
                    "Can't create output folder "
                            + targetFolder.getAbsolutePath(),
                    e);
        }

        // copy data
        final File targetFile = _fs.getFile(documentId, type);
        JustDocUtil.copyStream(documentStream, targetFile);
        // Guards against a short copy: with a declared size of 2048 and 2000 bytes on disk, the
        // write fails and the partial file is removed.
        if (documentStream.getSize() != targetFile.length()) {
            final long written = targetFile.length();
            FileUtils.deleteQuietly(targetFile);
            throw new DocumentReadWriteException("Expected a file of length "
                    + documentStream.getSize() + " but only "
                    + written + " were written!");
        }
    }

    /**
     * Writes a zip file to the filesystem.
     */
    private void writeArchiveFile(final DocumentId documentId,
            final DocumentType type,
            final DocumentInputStream documentStream)
                    throws DocumentReadWriteException {
        // try unzip stream
        try {
            // HTML arrives as a zip stream and is unpacked into the type folder instead of being
            // stored as one file.
            ZipUtil.unzipFolder(new ZipInputStream(documentStream),
                    _fs.getFolder(documentId, type));
        } catch (IOException e) {
            throw new DocumentReadWriteException(
                    "Can't extract Zip-Input for document " + documentId, e);
        }
    }

    @Override
    public DocumentInputStream readDocument(final DocumentType type,
            final DocumentId documentId)
                    throws DocumentNotFoundException,
                    DocumentResourceNotFoundException,
                    DocumentReadException {
        // The document folder is checked first, so a missing document raises
        // DocumentNotFoundException. A missing type file raises the resource exception from
        // withFileExists.
        return JustDocUtil.createStream(_fs
                .withFileExists(_fs.getFile(checkDocumentExists(documentId),
                        type)));
    }

    @Nonnull
    private DocumentId checkDocumentExists(final DocumentId documentId)
            throws DocumentNotFoundException {
        if (!hasDocument(documentId)) {
            throw new DocumentNotFoundException(
                    "No document by id " + documentId + " found!");
        }
        // Returns its argument so the check can be nested inline, as the read methods do.
        return documentId;
    }

    @Override
    public DocumentInputStream readDocumentResource(
            final DocumentType type, final DocumentId documentId,
            final String relativeResourceName)
                    throws DocumentNotFoundException,
                    DocumentResourceNotFoundException,
                    DocumentReadException {
        // The resource name is resolved relative to the type folder, so files unpacked from an
        // archive can be read one by one. A name that leads out of the type folder finds nothing.
        final File folder = _fs.getFolder(checkDocumentExists(documentId), type);
        final File resource = _fs.getFile(folder, relativeResourceName);
        if (!resource.toPath().normalize().startsWith(folder.toPath().normalize())) {
            throw new DocumentResourceNotFoundException(
                    "no resource " + relativeResourceName + " in document " + documentId);
        }
        return JustDocUtil.createStream(_fs.withFileExists(resource));
    }

    @Override
    public long getDocumentCount() {
        // Walks every id on each call, so the cost grows with the number of documents.
        return StreamSupport.stream(_fs.getAllDocumentIds().spliterator(),
                false).count();
    }

    @Override
    public long getDocumentSize(final DocumentType type,
            final DocumentId documentId) {
        try {
            // A missing file reports size 0, so 0 does not tell an empty file from an absent one.
            // The document folder is not checked here.
            return _fs.withFileExists(_fs.getFile(documentId, type)).length();
        } catch (DocumentResourceNotFoundException e) {
            return 0;
        }
    }

    @Override
    public Iterable<DocumentId> getAllDocumentIds() {
        return _fs.getAllDocumentIds();
    }

}

/*
 * Spring service that fronts document storage and per-type conversion status. Reads, size, count
 * and delete calls go straight to the repository. Writing a typed document, by upload or by URL
 * download, stores it and then marks that type PRESENT in the conversion service. Document info is
 * built by asking the conversion service for the status of every DocumentType.
 */
package de.braretix.jdoc.services.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentInfo;
import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.services.business.DocumentConversionService;
import de.braretix.jdoc.services.business.DocumentService;
import de.braretix.jdoc.services.exceptions.DocumentNotFoundException;
import de.braretix.jdoc.services.exceptions.DocumentReadException;
import de.braretix.jdoc.services.exceptions.DocumentReadWriteException;
import de.braretix.jdoc.services.exceptions.DocumentResourceNotFoundException;
import de.braretix.jdoc.services.persistence.DocumentRepository;
import de.braretix.jdoc.util.streams.DocumentInputStream;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class DocumentServiceImpl implements DocumentService {
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(DocumentServiceImpl.class);
  
  /**
   * The repository stores document content; the conversion service holds the per-type status read
   * and written below.
   */
  private final DocumentRepository _repository;
  private final DocumentConversionService _conversionService;
  
  @Autowired
  public DocumentServiceImpl(final DocumentRepository repository, final DocumentConversionService conversionService) {
    super();
    _repository = repository;
    _conversionService = conversionService;
  }

  @Override
  public boolean hasDocument(final DocumentType type, final DocumentId documentId) {
    return _repository.hasDocument(type, documentId);
  }

  @Override
  public long getDocumentSize(final DocumentType type, final DocumentId documentId) {
    return _repository.getDocumentSize(type, documentId);
  }
  
  @Override
  public DocumentInputStream getDocumentStream(final DocumentId documentId, final DocumentType type) throws DocumentNotFoundException, DocumentReadException, DocumentResourceNotFoundException {
    // The repository takes the type first, the reverse of this method's parameter order.
    return _repository.readDocument(type, documentId);
  }

  @Override
  public DocumentInputStream getDocumentResourceStream(
      final DocumentId documentId, 
      final DocumentType type,
      final String relativeResourceName)
      throws DocumentNotFoundException, DocumentResourceNotFoundException, DocumentReadException {
    return _repository.readDocumentResource(type, documentId, relativeResourceName);
  }
  
  @Override
  public void createDocument(final DocumentId documentId) throws DocumentReadWriteException {
    _repository.createDocument(documentId);
    
    LOG.debug("document created : " + documentId);
  }

  @Override
  public void createDocumentFromUpload(
      final DocumentId documentId, 
      final DocumentType type,
      final DocumentInputStream documentStream) throws DocumentReadWriteException {
    _repository.writeDocument(type, documentId, documentStream);
    
    LOG.debug("document uploaded : " + documentId + " (" + type + ")");
    
    // The status is only set after the write returns, so a failed write throws before the type is
    // marked PRESENT.
    _conversionService.setDocumentStatus(type, documentId, DocumentStatus.PRESENT);
  }
  
  @Override
  public void createDocumentFromDownload(
      final DocumentId documentId, 
      final DocumentType type,
      final URL documentUrl) throws DocumentReadWriteException {
    // Starts as null so the finally block can run even when opening the connection fails;
    // closeQuietly ignores null and any close error.
    DocumentInputStream documentStream = null;
    try {
      URLConnection connection = documentUrl.openConnection();
      // getContentLength gives -1 when the server sends no length. The content type is always the
      // generic binary type, whatever the server reports.
      documentStream = new DocumentInputStream(connection.getInputStream(), connection.getContentLength(), "application/octet-stream");
      
      // Reuses the upload path, so a successful download also marks the type PRESENT.
      createDocumentFromUpload(documentId, type, documentStream);
    } catch (IOException e) {
      throw new DocumentReadWriteException("could not download document " + documentId + " from " + documentUrl, e);
    } finally {
      // Runs on success and failure alike, so the connection stream is always released.
      IOUtils.closeQuietly(documentStream);
    }
  }

  @Override
  public DocumentInfo getDocumentInfo(final DocumentId documentId) {
    ImmutableMap.Builder<DocumentType, DocumentStatus> documentStatusBuilder = ImmutableMap.builder();
    
    // Builds one entry per DocumentType. ImmutableMap.Builder throws a NullPointerException on a
    // null value, so the conversion service must return a status for every type.
    for (DocumentType type : DocumentType.values()) {
      documentStatusBuilder.put(type, _conversionService.getDocumentStatus(type, documentId));
    }
    
    return new DocumentInfo(documentId, documentStatusBuilder.build());
  }

  @Override
  public DocumentId deleteDocument(final DocumentId documentId) throws DocumentNotFoundException, DocumentReadWriteException {
    // Once the repository delete returns without throwing, the same id is handed back to the
    // caller.
    _repository.deleteDocument(documentId);
    
    LOG.debug("document deleted : " + documentId);
    
    return documentId;
  }

  @Override
  public Iterable<DocumentInfo> getAllDocumentInfos() {
    // The repository ids are fetched once, but transform is lazy, so statuses are queried again on
    // every pass over the returned iterable.
    return FluentIterable.from(_repository.getAllDocumentIds())
        .transform(this::getDocumentInfo)
        .filter(Predicates.notNull());
  }
  
  @Override
  public long getDocumentCount() {
    return _repository.getDocumentCount();
  }
}

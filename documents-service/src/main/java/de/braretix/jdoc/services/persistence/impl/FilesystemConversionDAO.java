/*
 * Keeps per-document conversion state on disk through FilesystemDAO. That state is a status folder
 * holding one file named after a DocumentStatus, a JSON conversion log, and a queue of JSON
 * conversion requests plus a processing folder. A request is queued by addConversionRequest and
 * claimed by pullConversionRequest, which deletes its queue file. markConversionRequestInProgress
 * then records it in the processing folder, and markConversionRequestDone removes that record.
 * Every JSON read and write goes through one shared ObjectMapper, locked for each call. Most JSON
 * paths set the heartbeat status to OK on success or ERROR on failure, and delete files they could
 * not read or write.
 */
package de.braretix.jdoc.services.persistence.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.model.persistence.conversion.ConversionLog;
import de.braretix.jdoc.model.persistence.conversion.ConversionLogEntry;
import de.braretix.jdoc.model.persistence.conversion.ConversionRequest;
import de.braretix.jdoc.services.exceptions.DirectoryCreateFailedException;
import de.braretix.jdoc.services.exceptions.DocumentRepositoryPersistenceException;
import de.braretix.jdoc.services.monitoring.MonitoredService;
import de.braretix.jdoc.services.monitoring.model.HeartbeatStatus;
import de.braretix.jdoc.services.persistence.DocumentConversionDAO;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class FilesystemConversionDAO
    implements DocumentConversionDAO, MonitoredService, InitializingBean {

  private static final Logger LOGGER = LoggerFactory.getLogger( FilesystemConversionDAO.class );
  
  /**
   * FileFileFilter accepts only regular files, so subfolders inside a status folder are never
   * taken for status files.
   */
  private static final FileFilter JUST_FILES = FileFileFilter.INSTANCE;
  
  private static final String CONVERSION_LOG_FILE_NAME = "log.json";
  
  /**
   * Shared by every instance; each readValue and writeValue below runs inside
   * synchronized(MAPPER), so this class does its JSON disk access one call at a time.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();
  
  private final FilesystemDAO _fs;
  
  /**
   * Set by the JSON read and write paths and by pullConversionRequest; status-file writes in
   * setDocumentStatus leave it unchanged.
   */
  private HeartbeatStatus _serviceStatus;
  
  @Autowired
  public FilesystemConversionDAO( FilesystemDAO fs) {
    _fs = fs;
    _serviceStatus = HeartbeatStatus.OK;
  }

  @Override
  public void afterPropertiesSet() {
    // The processing folder is removed at startup, so in-progress records from an earlier run do
    // not carry over; getProcessingFolder recreates it on next use.
    _fs.deleteProcessingFolder(); 
  }
  
  @Override
  public HeartbeatStatus getStatus() {
    return _serviceStatus;
  }

  @Override
  public String getName() {
    return "Conversion Storage";
  }

  @Override
  public DocumentStatus getDocumentStatus(
      final DocumentType type, final DocumentId documentId) {
    
    // Resolves to STATUS/<uniqueId>/<type> without creating it, so a missing folder means no
    // status was ever set for this type, or it was deleted.
    File statusFolder = _fs.getStatusFolder( documentId, type );
    if( statusFolder.exists() ) {
      return getDocumentStatusFromStatusFolder( type, documentId, statusFolder );
    }
    return DocumentStatus.NOT_PRESENT;
  }

  @SuppressFBWarnings(
      value = "DCN_NULLPOINTER_EXCEPTION",
      justification = "its necessary here to set status")
  @Nonnull
  private DocumentStatus getDocumentStatusFromStatusFolder(
      DocumentType type, DocumentId documentId, File statusFolder) {
    
    // Exactly one regular file is expected, named as setDocumentStatus writes it; zero files,
    // several files or a null listing all take the error branch.
    File[] statusList = statusFolder.listFiles( JUST_FILES );
    if( statusList != null && statusList.length == 1 ) {
      try {
        // valueOf throws IllegalArgumentException for any name that is not an exact constant name
        // of DocumentStatus.
        return DocumentStatus.valueOf( statusList[0].getName() );
      } catch (IllegalArgumentException | NullPointerException e) {
        LOGGER.error( "found unexpected status file:" + statusList[0] );
      }
    } else {
      LOGGER.error( "found unexpected status folder content" );
    }
    
    // The bad content is replaced by a single ERROR status file, so the next call reads ERROR
    // directly instead of logging again.
    setDocumentStatus( type, documentId, DocumentStatus.ERROR );
    
    return DocumentStatus.ERROR;
  }
  
  @Nonnull
  private File getStatusFile(
      DocumentId documentId,
      DocumentType type,
      DocumentStatus status ) {
    // The file name is status.name(), which getDocumentStatusFromStatusFolder maps back with
    // valueOf.
    return _fs.getFile(
        _fs.getStatusFolder( documentId, type ),
        status.name() );
  }

  @Override
  public void setDocumentStatus(
      DocumentType type, DocumentId documentId, DocumentStatus status) {
    
    // Deleting the folder first leaves at most one status file after the write; writeStringToFile
    // recreates the missing parent folders.
    _fs.deleteStatusFolder( documentId, type );
    try {
      // The content is fixed text; only the file name carries the status, and append=false
      // overwrites.
      FileUtils.writeStringToFile(
          getStatusFile( documentId, type, status ),
          "status file",
          Charsets.UTF_8.name(),
          false);
    } catch (IOException fsError) {
      LOGGER.warn(
          "could not update status of document {}, write failed!",
          documentId,
          fsError);
      // After a failed write the folder is removed again, so the document then reads as
      // NOT_PRESENT.
      _fs.deleteStatusFolder( documentId, type );
    }
  }
  
  @Override
  public synchronized void addConversionLogStatus(
      DocumentType sourceType,
      DocumentType targetType,
      DocumentId documentId,
      DocumentStatus status,
      String converterName,
      String converterVersion ) {
    
    // Each entry is added by reading the whole log and writing it back, one caller at a time. The
    // entry is stamped with the current wall-clock time.
    writeConversionLog(
        documentId,
        getConversionLog( documentId ).add( new ConversionLogEntry(
            sourceType,
            targetType,
            System.currentTimeMillis(),
            status,
            converterName,
            converterVersion) ) );
  }
  
  /**
   * Resolves the log file, creating STATUS/<uniqueId> if needed, and turns a folder-creation
   * failure into the unchecked DocumentRepositoryPersistenceException; the boolean from the inner
   * overload is dropped.
   */
  private void writeConversionLog(
      final DocumentId documentId,
      final ConversionLog conversionLog) {

    try {
      // throws DirectoryCreateFailedException
      writeConversionLog( getConversionLogFile( documentId ), conversionLog );
    } catch (DirectoryCreateFailedException e) {
      throw new DocumentRepositoryPersistenceException(e);
    }
  }
  
  /**
   * Creates the status folder even for a read. Never returns null: a missing or unreadable log
   * yields an empty log.
   */
  @Override
  public ConversionLog getConversionLog(final DocumentId documentId) {
    try {
      // throws DirectoryCreateFailedException
      return getConversionLog( getConversionLogFile( documentId ) );
    } catch (DirectoryCreateFailedException e) {
      throw new DocumentRepositoryPersistenceException(e);
    }
  }
  
  /**
   * Shares this instance's lock with addConversionLogStatus, so the read-filter-write of the whole
   * log cannot interleave with an append.
   */
  @Override
  public synchronized void resetConversionLogStatus(
      DocumentType targetType, DocumentId documentId) {

    ConversionLog conversionLog = getConversionLog( documentId );
    // Keeps every entry that composeTargetFilter(targetType) rejects, so all entries matched for
    // that target type are dropped.
    ConversionLog filteredConversionLog = new ConversionLog(
        FluentIterable
          .from( conversionLog.getLog() )
          .filter( Predicates.not(
              ConversionLogEntry.composeTargetFilter( targetType ) ) ).toList() );
    
    writeConversionLog( documentId, filteredConversionLog );
  }
  
  /**
   * Returns true once written. On any failure the possibly partial file is deleted, so the next
   * read starts from an empty log instead of failing to parse.
   */
  private boolean writeConversionLog(
      final File conversionLogFile,
      final ConversionLog conversionLog) {

    try {
      synchronized (MAPPER) {
        MAPPER.writeValue( conversionLogFile, conversionLog );
      }
      _serviceStatus = HeartbeatStatus.OK;
      return true;
    } catch (JsonGenerationException e) {
      LOGGER.error(
          "json couldn't be created and written to "
              + conversionLogFile.getAbsolutePath() + ", this is odd!",
          e);
      _serviceStatus = HeartbeatStatus.ERROR;
    } catch (JsonMappingException e) {
      LOGGER.error(
          "json couldn't be created and written to "
              + conversionLogFile.getAbsolutePath() + ", the mapping is incomplete!",
          e);
      _serviceStatus = HeartbeatStatus.ERROR;
    } catch (IOException e) {
      LOGGER.error(
          "io error while writing to " + conversionLogFile.getAbsolutePath(), e);
      _serviceStatus = HeartbeatStatus.ERROR;
    }
    
    // Reached only through one of the three catch blocks.
    _fs.deleteIfExists( conversionLogFile );
    return false;
  }
  
  @Nonnull
  private ConversionLog getConversionLog(final File conversionLogFile) {
    final ConversionLog conversionLog;
    
    // Only a regular file counts; a folder named log.json gives an empty log and is not deleted.
    if( _fs.checkFileExists( conversionLogFile ) ) {
      try {
        synchronized( MAPPER ) {
          conversionLog = MAPPER.readValue(
              conversionLogFile, ConversionLog.class );
          _serviceStatus = HeartbeatStatus.OK;
          return conversionLog;
        }
      } catch (JsonParseException e) {
        LOGGER.error(
            "json couldn't be parsed from "
              + conversionLogFile.getAbsolutePath() + ", this is odd!",
            e);
        _serviceStatus = HeartbeatStatus.ERROR;
      } catch (JsonMappingException e) {
        LOGGER.error(
            "json couldn't be parsed from "
                + conversionLogFile.getAbsolutePath() + ", mapping is not compatible!",
            e);
        _serviceStatus = HeartbeatStatus.ERROR;
      } catch (IOException e) {
        LOGGER.error(
            "io error while access of " + conversionLogFile.getAbsolutePath(),
            e);
        _serviceStatus = HeartbeatStatus.ERROR;
      }
      
      // The unreadable log is discarded, so later reads see an empty log and the next
      // addConversionLogStatus starts a new one.
      _fs.deleteIfExists( conversionLogFile );
    }
    
    // Also the result when no log file exists yet.
    return new ConversionLog( ImmutableList.<ConversionLogEntry>of() );
  }
  
  @Nonnull
  private File getConversionLogFile(
      DocumentId documentId)
      throws DirectoryCreateFailedException {
    
    // The log sits at STATUS/<uniqueId>/log.json, beside the per-type status folders.
    return new File(
        _fs.getOrCreateStatusFolder( documentId ),
        CONVERSION_LOG_FILE_NAME);
  }
  
  @Override
  public boolean addConversionRequest(ConversionRequest conversionRequest) {
    DocumentId documentId = conversionRequest.getDocumentId();
    // The queue file is named by documentId.toString(), so the queue holds at most one request per
    // document id.
    File queueFile = _fs.getFile( _fs.getQueueFolder(), documentId.toString() );
    
    // A second request for the same document is not written and still reports success; the queued
    // request, with its attempt count, stays as it was.
    if( queueFile.exists() ) {
      // this request is already present
      return true;
    }
    
    try {
      synchronized (MAPPER) {
        MAPPER.writeValue( queueFile, conversionRequest );
      }
      _serviceStatus = HeartbeatStatus.OK;
      
      return true;
    } catch (JsonGenerationException e) {
      LOGGER.error(
          "json couldn't be created and written to "
            + queueFile.getAbsolutePath() + ", this is odd!",
          e);
      _serviceStatus = HeartbeatStatus.ERROR;
    } catch (JsonMappingException e) {
      LOGGER.error(
          "json couldn't be created and written to "
              + queueFile.getAbsolutePath() + ", the mapping is incomplete!",
          e);
      _serviceStatus = HeartbeatStatus.ERROR;
    } catch (IOException e) {
      LOGGER.error("io error while writing to " +
          queueFile.getAbsolutePath() , e);
      _serviceStatus = HeartbeatStatus.ERROR;
    }
    
    // Returns false only after a serialization or I/O failure.
    return false;
  }

  /**
   * Returns null both when the file has vanished and when it cannot be read; only the unreadable
   * case sets ERROR and deletes the file.
   */
  @CheckForNull
  private ConversionRequest parseConversion(File file) {
    ConversionRequest conversionRequest;
    try {
      synchronized( MAPPER ) {
        conversionRequest = MAPPER.readValue(
          file,
          ConversionRequest.class );
        return conversionRequest;
      }
    } catch (JsonParseException e) {
      LOGGER.error(
          "json couldn't be parsed from " +
              file + ", this is odd!" , e);
      // fall through, the broken file is deleted below
      conversionRequest = null;
    } catch (JsonMappingException e) {
      LOGGER.error(
          "json couldn't be parsed from "
              + file + ", mapping is not compatible!", e);
      // fall through, the broken file is deleted below
      conversionRequest = null;
    } catch (FileNotFoundException e) {
      // FileNotFoundException extends IOException and must be caught before it; here it means the
      // file was removed between listing and reading, which is not counted as an error.
      LOGGER.trace( "another queue worker accepted the request " + file
          + " already.", e );
      return null;
    } catch (IOException e) {
      LOGGER.error( "io error while access of "
              + file
          , e);
      // fall through, the broken file is deleted below
      conversionRequest = null;
    }
    // Reached only from the three catch blocks that fall through.
    _serviceStatus = HeartbeatStatus.ERROR;
    _fs.deleteIfExists( file );
    return conversionRequest;
  }

  @Override
  public ConversionRequest pullConversionRequest() {
    // Walks queue files by oldest modification time and returns the first request with attempt
    // count 0. Otherwise it picks the lowest attempt count, then the earliest timestamp. Returning
    // a request deletes its queue file.
    File[] queued = _fs.getQueueFolder().listFiles();
    // An empty or unlistable queue folder counts as healthy and yields null.
    if( queued == null || queued.length == 0 ) {
      _serviceStatus = HeartbeatStatus.OK;
      return null;
    }
    
    // lastModified is read while sorting; File.lastModified returns 0 for a file removed in the
    // meantime, so such a file sorts first.
    Iterable<File> files =
        Stream.of( queued ).sorted( Comparator.comparing( File::lastModified ) )::iterator;

    Map<File, ConversionRequest> conversionRequests = new HashMap<>();
    for( File file: files ) {
      // Another worker may have claimed the file since the listing.
      if( file.exists() ) {
        if( file.isDirectory() ) {
          // Stray directories in the queue are removed and never parsed.
          _fs.deleteIfExists( file );
        } else {
          ConversionRequest request = parseConversion( file );
          // Example: files A (attempts 2, oldest), B (attempts 0) and C (attempts 1). A is parsed
          // and kept, B is returned at once, and C is never read.
          if( request != null && request.getAttemptCount() == 0 ) {
            return conversionRequestFound( file, request );
          }
          if( request != null ) {
            conversionRequests.put( file, request );
          }
        }
      }
    }
    
    // Example: with only A (attempts 2, timestamp 100) and C (attempts 1, timestamp 300) left, C
    // is chosen, because attempt count is compared before timestamp.
    Iterable<Map.Entry<File, ConversionRequest>> results = conversionRequests
        .entrySet()
        .stream()
        .sorted(
            Comparator.comparing(
                Map.Entry::getValue,
                Comparator.comparing( ConversionRequest::getAttemptCount ).thenComparing(
                    ConversionRequest::getTimestamp ) ) )::iterator;

    for( Map.Entry<File, ConversionRequest> e: results ) {
      File file = e.getKey();
      // Skips candidates whose file vanished after parsing and tries the next one.
      if( file.exists() ) {
        return conversionRequestFound( file, e.getValue() );
      }
    }
    // Also the result when every file vanished, failed to parse, or was a directory.
    return null;
  }
  
  @Nonnull
  private ConversionRequest conversionRequestFound(
      File file, ConversionRequest request) {
    // Deleting the queue file takes the request out of the queue; a later addConversionRequest for
    // the same id can queue it again.
    _fs.deleteIfExists( file );
    _serviceStatus = HeartbeatStatus.OK;
    return request;
  }
  
  @Override
  public void resetConversionRequestQueue() {
    // Drops the whole QUEUE folder; getQueueFolder recreates it empty on next access.
    _fs.deleteQueueFolder();
  }
  
  @Override
  public boolean hasConversionRequest() {
    // Counts every entry, directories included, while pullConversionRequest deletes directories
    // instead of returning them.
    return getFileCount( _fs.getQueueFolder() ) > 0;
  }
  
  private int getFileCount(File folder) {
    File[] listFiles = folder.listFiles();
    return listFiles != null ? listFiles.length : 0;
  }
  
  @Override
  public void markConversionRequestInProgress(
      ConversionRequest conversionRequest) {
    
    DocumentId documentId = conversionRequest.getDocumentId();
    File processingFile = _fs.getFile(
        _fs.getProcessingFolder(),
        documentId.toString() );

    try {
      synchronized (MAPPER) {
        // Nothing checks for an existing file, so marking the same document again overwrites the
        // earlier processing record.
        MAPPER.writeValue( processingFile, conversionRequest );
      }
      _serviceStatus = HeartbeatStatus.OK;
    } catch (JsonGenerationException e) {
      LOGGER.error(
          "json couldn't be created and written to "
            + processingFile.getAbsolutePath() + ", this is odd!",
          e);
      _serviceStatus = HeartbeatStatus.ERROR;
    } catch (JsonMappingException e) {
      LOGGER.error(
          "json couldn't be created and written to "
              + processingFile.getAbsolutePath() + ", the mapping is incomplete!",
          e);
      _serviceStatus = HeartbeatStatus.ERROR;
    } catch (IOException e) {
      LOGGER.error(
          "io error while writing to " + processingFile.getAbsolutePath(), e);
      _serviceStatus = HeartbeatStatus.ERROR;
    }
  }
  
  @Override
  public void markConversionRequestDone(
      ConversionRequest conversionRequest) {
    DocumentId documentId = conversionRequest.getDocumentId();
    File processingFile = _fs.getFile(
        _fs.getProcessingFolder(),
        documentId.toString() );
    
    // A missing processing file is ignored, so a second call does nothing.
    if( processingFile.exists() ) {
      _fs.deleteIfExists( processingFile );
    }
  }
}

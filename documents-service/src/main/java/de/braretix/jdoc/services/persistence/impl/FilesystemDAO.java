/*
 * Maps document ids and types onto a storage root taken from JustDocumentsEnvironment. Each
 * document gets a folder named by its unique id, with one subfolder per type. The reserved
 * top-level folders STATUS, TRASH, QUEUE and PROCESSING hold status data, pending deletions,
 * queued requests and in-progress requests. Reserved folders are created on first access through
 * getOrCreateInDocumentRootPath. deleteIfExists moves an item into a random subfolder of TRASH and
 * then deletes it, and the trash is emptied at startup.
 */
package de.braretix.jdoc.services.persistence.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.jdoc.configuration.JustDocumentsEnvironment;
import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.services.exceptions.DirectoryCreateFailedException;
import de.braretix.jdoc.services.exceptions.DocumentNotFoundException;
import de.braretix.jdoc.services.exceptions.DocumentReadWriteException;
import de.braretix.jdoc.services.exceptions.DocumentResourceNotFoundException;
import de.braretix.jdoc.services.exceptions.InvalidDocumentIdException;
import de.braretix.jdoc.services.exceptions.MissingRequiredDirectoryException;
import de.braretix.jdoc.services.monitoring.MonitoredService;
import de.braretix.jdoc.services.monitoring.model.HeartbeatStatus;
import de.braretix.jdoc.util.JustDocUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class FilesystemDAO implements InitializingBean, MonitoredService {
  
  private static final Logger LOGGER = LoggerFactory.getLogger( FilesystemDAO.class );
  
  private static final String STATUS_FOLDER_NAME = "STATUS";
  private static final String TRASH_FOLDER_NAME = "TRASH"; 
  private static final String QUEUE_FOLDER_NAME = "QUEUE";
  private static final String PROCESSING_FOLDER_NAME = "PROCESSING";
  
  /**
   * isDocumentFolder excludes these names, so getAllDocumentIds never reports a storage folder as
   * a document.
   */
  private static final ImmutableSet<String> RESERVED_FOLDER_NAMES =
      ImmutableSet.<String>builder()
        .add( STATUS_FOLDER_NAME )
        .add( TRASH_FOLDER_NAME )
        .add( QUEUE_FOLDER_NAME )
        .add( PROCESSING_FOLDER_NAME )
        .build();
  
  private final JustDocumentsEnvironment _env;

  /**
   * Changed only by createFolder.
   */
  private HeartbeatStatus _serviceStatus;

  @Autowired
  public FilesystemDAO(JustDocumentsEnvironment env) {
    _env = env;
    _serviceStatus = HeartbeatStatus.OK;
  }

  /**
   * Returns null for a missing path, a non-directory, or a name that DocumentId.fromString
   * rejects; getAllDocumentIds filters those nulls out.
   */
  @CheckForNull
  private static DocumentId fileToDocumentId(
      @Nullable File documentDirectory) {
    
    if(
        documentDirectory == null
        || !documentDirectory.exists()
        || !documentDirectory.isDirectory()
    ) {
      return null;
    }
    
    try {
      return DocumentId.fromString( documentDirectory.getName() );
    } catch (InvalidDocumentIdException e) {
      if( LOGGER.isDebugEnabled() ) {
        LOGGER.debug(
            "no document folder (invalid document id) : {}",
            documentDirectory.getAbsolutePath() );
      }
      return null;
    }
  }
  
  private static boolean isDocumentFolder(File f) {
    return f.exists() &&
         f.isDirectory() &&
        !RESERVED_FOLDER_NAMES.contains( f.getName() );
  }

  @Override
  public HeartbeatStatus getStatus() {
    return _serviceStatus;
  }

  @Override
  public String getName() {
    return "Basic Storage";
  }

  @Override
  public void afterPropertiesSet() {
    // Removes whatever earlier deleteIfExists calls left in the trash.
    emptyTrash();
  }
  
  /**
   * Returns an existing directory unchanged. Throws when creation fails and the folder is still
   * absent, or when the path is a regular file; only the first case sets ERROR.
   */
  @Nonnull
  public File createFolder(File folder)
      throws DirectoryCreateFailedException {

    if( !folder.exists() ) {
      if( folder.mkdirs() ) {
        _serviceStatus = HeartbeatStatus.OK;
      } else {
        // another thread may have created the folder in the meantime
        if( !folder.exists() ) {
          _serviceStatus = HeartbeatStatus.ERROR;
          throw new DirectoryCreateFailedException("Folder "
            + folder.getAbsolutePath() + " can't be created!");
        }
      }
    }
    // Also catches a path that already existed as a file before the call.
    if( !folder.isDirectory() ) {
      throw new DirectoryCreateFailedException("A file by name "
        + folder.getAbsolutePath() + " already exists, can't create folder!");
    }
    return folder;
  }
  
  @Nonnull
  public File getFile(File folder, String filename) {
    return new File(folder, filename);
  }

  @Nonnull
  private File getFolder(File root, String name) {
    return new File(root, name);
  }
  
  @Nonnull
  private File getDocumentRootPath() {
    return new File( _env.getStorageRepositoryPath() );
  }
  
  /**
   * Creates a reserved folder directly under the storage root. A creation failure is tolerated if
   * the folder exists on recheck; otherwise it becomes the unchecked
   * MissingRequiredDirectoryException.
   */
  @Nonnull
  private File getOrCreateInDocumentRootPath(String folderName) {
    File folder = getFolder( getDocumentRootPath(), folderName );
    try {
      return createFolder( folder );
    } catch (DirectoryCreateFailedException e) {
      if( checkFolderExists( folder ) ) {
        return folder;
      }
      throw new MissingRequiredDirectoryException(
          "persistence is missing required folder: "
            + folder.getAbsolutePath(), e);
    }
  }
  
  @Nonnull
  private File getStatusFolder() {
    return getOrCreateInDocumentRootPath( STATUS_FOLDER_NAME );
  }
  
  @Nonnull
  private File getTrashFolder() {
    return getOrCreateInDocumentRootPath( TRASH_FOLDER_NAME );
  }
  
  @Nonnull
  public File getQueueFolder() {
    return getOrCreateInDocumentRootPath( QUEUE_FOLDER_NAME );
  }
  
  @Nonnull
  public File getProcessingFolder() {
    return getOrCreateInDocumentRootPath( PROCESSING_FOLDER_NAME );
  }
  
  @Nonnull
  public File getDocumentFolder(DocumentId documentId) {
    // Named by toUniqueId().toString(), the same key the status folders use.
    return getFolder( getDocumentRootPath(), documentId.toUniqueId().toString() );
  }
  
  /**
   * Resolves STATUS/<uniqueId> without creating it; getOrCreateStatusFolder creates it.
   */
  @Nonnull
  public File getStatusFolder(DocumentId documentId) {
    return getFolder(
        getStatusFolder(),
        documentId.toUniqueId().toString() );
  }
  
  @Nonnull
  public File getStatusFolder(DocumentId documentId, DocumentType type) {
    return getFolder(
        getStatusFolder( documentId ),
        type.name() );
  }
  
  /**
   * Package-private; true only for an existing regular file, not a directory.
   */
  boolean checkFileExists(File file) {
    return file.exists() && file.isFile();
  }
  
  @Nonnull
  public File withFileExists(final File file)
      throws DocumentResourceNotFoundException {
    if( !checkFileExists( file ) ) {
      throw new DocumentResourceNotFoundException(
          "no file by path :" + file.getAbsolutePath() );
    }
    return file;
  }

  private boolean checkFolderExists(File folder) {
    return folder.exists() && folder.isDirectory();
  }

  /**
   * deleteQuietly swallows failures, so leftover entries are tried again at the next startup.
   */
  private void emptyTrash() {
    File[] trashFiles = getTrashFolder().listFiles();
    if( trashFiles != null ) {
      for( File trashFile: trashFiles ) {
        FileUtils.deleteQuietly( trashFile );
      }
    }
  }
  
  /**
   * A missing path is a no-op. The item is moved into a fresh UUID folder under TRASH, created by
   * moveToDirectory, so the original path is gone first, and that folder is then deleted. If the
   * move fails, the item is deleted in place.
   */
  void deleteIfExists(File fileOrFolder) {
    if( fileOrFolder.exists() ) {
      File trashFolder = getFolder(
          getTrashFolder(),
          UUID.randomUUID().toString() );
      try {
        FileUtils.moveToDirectory( fileOrFolder, trashFolder, true );
        FileUtils.deleteQuietly( trashFolder );
      } catch (IOException e) {
        FileUtils.deleteQuietly( fileOrFolder );
      }
    }
  }
 
  @Nonnull
  public File getFolder(DocumentId documentId, DocumentType type) {
    return getFolder( getDocumentFolder( documentId ), type.name() );
  }
  
  /**
   * The file is named by type.toFilename(documentId) inside <uniqueId>/<type>.
   */
  @Nonnull
  public File getFile(DocumentId documentId, DocumentType type) {
    return getFile( getFolder( documentId, type ),
        type.toFilename( documentId ) );
  }
  
  @Nonnull
  public Iterable<DocumentId> getAllDocumentIds() {
    // Keeps only non-reserved directories under the root whose names parse as document ids.
    return FluentIterable.from(
        JustDocUtil.listFiles(
            getDocumentRootPath(),
            FilesystemDAO::isDocumentFolder) )
        .transform( FilesystemDAO::fileToDocumentId )
        .filter( Predicates.notNull() );
  }

  public void deleteStatusFolder(DocumentId documentId, DocumentType type) {
    deleteIfExists( getStatusFolder( documentId, type ) );
  }

  @Nonnull
  public File getOrCreateStatusFolder(DocumentId documentId)
      throws DirectoryCreateFailedException {
    // Creates STATUS/<uniqueId> only, not the per-type subfolder beneath it.
    return createFolder( getStatusFolder( documentId ) );
  }
  
  public void deleteQueueFolder() {
    deleteIfExists( getQueueFolder() );
  }
  

  /**
   * Removes a document together with its status folder and queue entry.
   */
  public void deleteDocument(DocumentId documentId)
      throws DocumentNotFoundException, DocumentReadWriteException {
    
    deleteIfExists( getDocumentFolder( documentId ) );
    deleteIfExists( getStatusFolder( documentId ) );
    // The queue entry is named by documentId.toString(), unlike the uniqueId-named folders above;
    // the processing file is not touched.
    deleteIfExists( getFile( getQueueFolder(), documentId.toString() ) );
  }
  
  /**
   * Removes only this type's content folder and status folder; the conversion log and queue entry
   * remain.
   */
  public void deleteDocument(DocumentType type, DocumentId documentId)
      throws DocumentReadWriteException {
    
    deleteIfExists( getFolder( documentId, type ) );
    deleteIfExists( getStatusFolder( documentId, type ) );
  }

  public void deleteProcessingFolder() {
    deleteIfExists( getProcessingFolder() );
  }
}

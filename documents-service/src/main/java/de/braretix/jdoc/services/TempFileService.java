/*
 * Manages working directories on disk. When Spring finishes building the bean, it makes sure the
 * temp root exists; it then hands out a fresh directory under that root on each call and deletes
 * such directories afterwards. It also prunes the conversion source tree under the repository
 * path, either for one conversion request according to its target type, or across the whole tree.
 * In the whole-tree pass, files named after the PRESENT status are renamed instead of deleted.
 * Both roots are fixed at construction from configuration, and no other state is shared.
 */
package de.braretix.jdoc.services;

import de.braretix.jdoc.model.DocumentId;
import de.braretix.jdoc.model.DocumentStatus;
import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.model.persistence.conversion.ConversionRequest;
import de.braretix.jdoc.rest.model.ExternalDocumentType;
import de.braretix.jdoc.services.exceptions.DirectoryCreateFailedException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The TempFileService provides the functionality for handling the temporary files
 */
@ParametersAreNonnullByDefault
@Service
public class TempFileService implements InitializingBean
{
  private static final Logger LOGGER = LoggerFactory.getLogger(TempFileService.class);

  private final String _tempDirectoryPath;
  private final String _conversionSourceDirectoryPath;

  /**
   * Initializes the Service for handling the temporary files
   *
   * @param tempDirectoryPath           the path for the temporary files
   * @param conversionSourceDirectoryPath the path for the repository
   */
  public TempFileService(@Value("${judo.tmpDir}") final String tempDirectoryPath, @Value("${judo.storage.repositoryPath}")
  final String conversionSourceDirectoryPath)
  {
    _tempDirectoryPath = tempDirectoryPath;
    _conversionSourceDirectoryPath = conversionSourceDirectoryPath;
  }

  /**
   * method that creates the temporary directory
   *
   * @return the temporary directory
   */
  @Nonnull
  public File createTempDirectory() throws DirectoryCreateFailedException
  {
    // The path is <tmpDir>/jdoc/<current date as yyyy-MM-dd>/<random UUID>, so each call gets its
    // own folder and the folders are grouped by day.
    final Path tempDir = Paths.get(_tempDirectoryPath,
        "jdoc", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), UUID.randomUUID().toString());
    try
    {
      // createDirectories also creates any missing parents and does not fail when the directory
      // already exists.
      return Files.createDirectories(tempDir).toFile();
    } catch (final IOException e)
    {
      // Directory could not be created
      throw new DirectoryCreateFailedException("can't create temporary folder " + tempDir.toAbsolutePath());
    }
  }

  /**
   * removes the temporary directory
   *
   * @param tempDir the temporary directory to delete
   */
  public void cleanupTempDirectory(@Nullable final File tempDir)
  {
    // A null or already removed directory is a no-op.
    if (tempDir != null && tempDir.exists())
    {
      try
      {
        FileUtils.deleteDirectory(tempDir);
      } catch (final IOException e)
      {
        // When the recursive delete throws, a second quiet attempt is made, and if that also
        // fails, deletion is deferred to JVM exit.
        if (!FileUtils.deleteQuietly(tempDir))
        {
          tempDir.deleteOnExit();
        }
      }
    }
  }

  /**
   * Cleans up a specific document
   *
   * @return outputs the actual status of the repository
   */
  @Nonnull
  public DocumentStatus cleanUpSource(final ConversionRequest request)
  {
    final DocumentId documentId = request.getDocumentId();
    LOGGER.info("Cleaning up originals for document {}", documentId);
    final DocumentType targetType = request.getTargetType();

    // Both paths have the form <repositoryPath>/<documentId>/<type>, built from the toString of
    // DocumentId and DocumentType.
    final File originalDir = new File(String.format("%s/%s/%s", _conversionSourceDirectoryPath, documentId, DocumentType.ORIGINAL));
    final File pdfDir = new File(String.format("%s/%s/%s", _conversionSourceDirectoryPath, documentId, DocumentType.PDF));

    try
    {
      // A PDF target drops the original folder and an HTML target drops the PDF folder, each
      // reporting CLEANED_UP.
      if (targetType.equals(DocumentType.PDF))
      {
        FileUtils.deleteDirectory(originalDir);
        LOGGER.info("Deleted original in {}", originalDir);
        return DocumentStatus.CLEANED_UP;
      } else if (targetType.equals(DocumentType.HTML))
      {
        FileUtils.deleteDirectory(pdfDir);
        LOGGER.info("Deleted PDF in {}", pdfDir);
        return DocumentStatus.CLEANED_UP;
      }
      // Any other target type deletes nothing.
      return DocumentStatus.PRESENT;
    } catch (final IOException e)
    {
      // A failed delete is reported as ERROR instead of being thrown, and it is not logged.
      return DocumentStatus.ERROR;
    }
  }

  /**
   * Runs once after Spring has injected the configured paths, so createTempDirectory can rely on
   * the root; if the root cannot be created, the exception propagates and bean creation fails.
   */
  @Override
  public void afterPropertiesSet() throws Exception
  {
    Path path = Paths.get(_tempDirectoryPath);
    if (!Files.exists(path))
    {
      LOGGER.info("tmp directory does not exist, trying to create: {}", path.toString());
      Files.createDirectories(path);
      LOGGER.info("creation successfull");
    }
  }

  /**
   * Cleans up all sources of pdf and original files
   */
  public void cleanUpAllSources()
  {
    Path startPath = Paths.get(_conversionSourceDirectoryPath);

    // The stream is closed by try-with-resources; an IOException thrown when starting the walk is
    // only logged.
    try (final Stream<Path> paths = Files.walk(startPath))
    {
      // Only regular files whose parent's last name element equals the ORIGINAL or PDF type name
      // are handled; Path.endsWith compares whole name elements, so a folder whose name merely
      // ends with those letters does not match.
      paths.filter(Files::isRegularFile).forEach(path -> Optional.ofNullable(path).map(Path::getParent).filter(p ->
          p.endsWith(ExternalDocumentType.ORIGINAL.toString()) || p.endsWith(ExternalDocumentType.PDF.toString()))
          .ifPresent(parent ->
          {
            Path fileNamePath = path.getFileName();
            if (fileNamePath != null)
            {
              final String fileName = fileNamePath.toString();
              // A file named exactly like PRESENT is renamed in the same folder to the CLEANED_UP
              // name; every other file is deleted.
              if (fileName.equals(DocumentStatus.PRESENT.toString()))
              {
                try
                {
                  Files.move(path, path.resolveSibling(DocumentStatus.CLEANED_UP.toString()));
                } catch (IOException e)
                {
                  LOGGER.error("Could not move file {}.", path);
                }
              } else
              {
                try
                {
                  // The parent is removed only after a file was actually deleted, and deleting a
                  // folder that still holds files throws into the catch below, so a folder goes
                  // only once it is empty.
                  if (Files.deleteIfExists(path))
                  {
                    Files.deleteIfExists(parent);
                  }
                } catch (IOException e)
                {
                  LOGGER.error("Could not delete file or parent directory for {}.", path);
                }
              }
            }
          }));
    } catch (IOException e)
    {
      LOGGER.error("Could not delete all preview sources.");
    }
  }
}

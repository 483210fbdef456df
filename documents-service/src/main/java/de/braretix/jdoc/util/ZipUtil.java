package de.braretix.jdoc.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

@ParametersAreNonnullByDefault
public class ZipUtil {

    /**
     * Accepts any file, used for zipping components in zipFolder() call.
     */
    private static final FileFilter ANY_FILE_FILTER = pathname -> true;

    /**
     * Unzip content of given zip stream in target directory.
     *
     * @param zipInput     zip stream.
     * @param targetFolder target directory, if not existing it will be created.
     * @throws IOException if any io exception occurs.
     */
    public static void unzipFolder(final ZipInputStream zipInput, final File targetFolder) throws IOException {
        // mkdirs also creates missing parent folders. It returns false when creation fails.
        if (!targetFolder.exists()) {
            if (!targetFolder.mkdirs()) {
                throw new IOException("targetFolder not accessible");
            }
        }
        try {
            ZipEntry entry = zipInput.getNextEntry();
            while (entry != null) {
                if (entry.isDirectory()) {
                    // Every entry name goes through resolveEntry, so no path can be written
                    // outside targetFolder.
                    FileUtils.forceMkdir(resolveEntry(targetFolder, entry.getName()));
                } else {
                    OutputStream out = null;
                    try {
                        // Missing parent folders are created, as archives need not list them.
                        out = FileUtils.openOutputStream(resolveEntry(targetFolder, entry.getName()));
                        IOUtils.copy(zipInput, out);
                    } finally {
                        // Each output file is closed and each entry is finished even when copying
                        // fails. The failure still propagates.
                        IOUtils.closeQuietly(out);
                        zipInput.closeEntry();
                    }
                }
                entry = zipInput.getNextEntry();
            }
        } finally {
            // The caller's zip stream is always closed, whether unzipping succeeds or fails.
            IOUtils.closeQuietly(zipInput);
        }
    }

    /**
     * Resolves a zip entry name inside the target folder, rejecting names that point outside of it.
     */
    @Nonnull
    private static File resolveEntry(final File targetFolder, final String entryName) throws IOException {
        File target = new File(targetFolder, entryName);
        String folderPath = targetFolder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Names like "../x" resolve outside the folder and are rejected. The separator check keeps
        // "/data/out2" from passing as inside "/data/out". The folder itself is allowed.
        if (!targetPath.equals(folderPath) && !targetPath.startsWith(folderPath + File.separator)) {
            throw new IOException("zip entry outside of target folder: " + entryName);
        }
        return target;
    }

    /**
     * Zip given folder and it's content into given target.
     *
     * @param srcFolder  source folder/directory
     * @param destZipFile target zip file
     * @throws IOException if any io exception occurs
     */
    public static void zipFolder(final File srcFolder, final File destZipFile) throws IOException {
        ZipOutputStream zip = null;
        FileOutputStream fileWriter = null;
        // An existing destination file is overwritten. Only the folder's contents are zipped, not
        // the folder itself.
        fileWriter = new FileOutputStream(destZipFile);
        zip = new ZipOutputStream(fileWriter);
        try {
            for (File file : JustDocUtil.listFiles(srcFolder, ANY_FILE_FILTER)) {
                // A null path puts top-level files at the root of the archive.
                addToZip(null, file, zip);
            }
        } finally {
            // Closing the zip also closes fileWriter, even when the flush fails.
            try {
                zip.flush();
            } finally {
                IOUtils.closeQuietly(zip);
            }
        }
    }

    private static void addToZip(@Nullable final String path, final File file, final ZipOutputStream zip) throws IOException {
        if (file.isDirectory()) {
            addFolderToZip(path, file, zip);
        } else {
            addFileToZip(path, file, zip);
        }
    }

    @Nonnull
    private static String getZipPath(@Nullable final String path, final String name) {
        // Zip entry names always use "/", whatever the platform separator. For example, path "a"
        // and name "b.txt" give "a/b.txt".
        return path != null ? (path + "/" + name) : name;
    }

    private static void addFolderToZip(@Nullable final String path, final File folder, final ZipOutputStream zip)
        throws IOException {
        // Empty folders produce no entry, so they are missing from the archive.
        for (File file : JustDocUtil.listFiles(folder, ANY_FILE_FILTER)) {
            addToZip(getZipPath(path, folder.getName()), file, zip);
        }
    }

    private static void addFileToZip(@Nullable final String path, final File file, final ZipOutputStream zip) throws IOException {
        FileInputStream in = null;
        try {
            zip.putNextEntry(new ZipEntry(getZipPath(path, file.getName())));
            in = new FileInputStream(file);
            IOUtils.copy(in, zip);
        } finally {
            // Only the file stream is closed here. The zip stays open for the next entry.
            IOUtils.closeQuietly(in);
        }
    }
}

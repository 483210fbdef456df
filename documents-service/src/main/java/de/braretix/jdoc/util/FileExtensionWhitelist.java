package de.braretix.jdoc.util;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;

import javax.annotation.Nonnull;

import org.apache.commons.io.FilenameUtils;

/**
 * Util class to check if a specific file extension is supported. Uses a simple whitelist for supported file extensions.
 * Has no dependencies on other systems.
 */
public class FileExtensionWhitelist {

    /**
     * Files without an extension are accepted, as isSupportedByExtension shows.
     */
    private static final String NO_EXTENSION = "";

    /**
     * Several extensions are listed more than once. ImmutableSet.of keeps a single copy of each,
     * so removing one occurrence does not remove the extension. Entries must be lower case,
     * because lookups are lowercased first.
     */
    private static final ImmutableSet<String> EXTENSION_SET = ImmutableSet.of(
            "doc", "dot", "xml",
            "docx", "docm", "dotx", "dotm",
            "doc",
            "wpd",
            "wps",
            "rtf",
            "txt",
            "csv",
            "sdw",
            "sgl",
            "vor",
            "xml",
            "uot",
            "uof",
            "jtd", "jtt",
            "hwp",
            "602",
            "txt",
            "pdb",
            "psw",
            "xls", "xlw", "xlt",
            "xlsx", "xlsm", "xltx", "xltm", "xlsb",
            "wk1", "wks", "123",
            "dif",
            "rtf",
            "csv",
            "txt",
            "sdc",
            "vor",
            "dbf",
            "slk",
            "uos",
            "uof",
            "htm", "html",
            "pxl",
            "wb2",
            "ppt", "pps", "pot", "pptx", "pptm", "potx", "potm", "ppsx",
            "sda", "sdd", "sdp",
            "vor",
            "uop",
            "uof",
            "cgm",
            "pdf",
            "pcx",
            "psd",
            "sgv",
            "wmf", "dxf", "met", "pgm", "ras", "svm", "xbm", "emf", "pbm", "plt", "sda", "tga", "xpm",
            "eps", "pcd", "sdd", "pct", "ppm", "sgf", "vor",
            "odf",
            "sxm", "smf", "mml", "vsd",
            "odt", "ott", "oth", "odm", "sxw", "stw", "sxg",
            "ods", "ots", "sxc", "stc",
            "odp", "odg", "otp", "sxi", "sti",
            "odg", "otg", "sxd", "std");

    /**
     * Check file for supported extension.
     *
     * @param filename name of file
     * @return true, if extension is supported, false otherwise
     */
    public static boolean isSupported(@Nonnull final String filename) {
        // Only the text after the last dot is checked. For example, "Report.TAR.GZ" is checked as
        // "gz", and "README" is checked as "" and accepted. Locale.US keeps the lowercasing
        // independent of the default locale. firstNonNull replaces a null extension with "".
        return isSupportedByExtension(MoreObjects.firstNonNull(
            FilenameUtils.getExtension(filename.toLowerCase(Locale.US)), NO_EXTENSION));
    }

    /**
     * Check extension for supported extension.
     * <p>
     * Returns true for an empty extension.
     *
     * @param extension the extension to check
     * @return true, if extension is supported, false otherwise
     */
    public static boolean isSupportedByExtension(@Nonnull final String extension) {
        // The empty extension is accepted before the set lookup. Mixed case such as "PDF" matches
        // because it is lowercased.
        return NO_EXTENSION.equals(extension) || EXTENSION_SET.contains(extension.toLowerCase(Locale.US));
    }
}

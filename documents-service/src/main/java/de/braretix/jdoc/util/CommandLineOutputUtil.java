package de.braretix.jdoc.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.exec.CommandLine;

/**
 * Util class for conversion processes.
 */
@ParametersAreNonnullByDefault
public class CommandLineOutputUtil {

    /**
     * Format out and err output for logging.
     *
     * @param cmdLine process command line
     * @param out     written stdout of process
     * @param err     written stderr of process
     * @return Logable message of out and err in a readable format (divided by line breaks)
     */
    @Nonnull
    public static String format(final CommandLine cmdLine, final ByteArrayOutputStream out,
        final ByteArrayOutputStream err) {
        // Keeps only the last path element. For example, "/opt/tools/convert.sh" is logged as
        // "convert.sh".
        Path executable = Paths.get(cmdLine.getExecutable()).getFileName();
        String result = "Stdout of " + executable + " produced:\n" + formatOutput(out.toString(Charset.defaultCharset()));
        String stdErr = err.toString(Charset.defaultCharset());
        // The stderr section is left out entirely when stderr is empty or whitespace only.
        if (!stdErr.isBlank()) {
            result += "Stderr produced:\n" + formatOutput(stdErr);
        }
        return result;
    }

    /**
     * Format out and err output for logging.
     *
     * @param out message to format
     * @return formated (bullet list) output
     */
    @Nonnull
    private static String formatOutput(final String out) {
        StringBuilder result = new StringBuilder();

        // split drops trailing empty strings, so "a\nb\n" becomes ">\ta\n>\tb\n". An empty string
        // still yields one line, ">\t\n". A '\r' before each newline stays in the line.
        for (String line : out.split("\n")) {
            result.append(">\t").append(line).append("\n");
        }
        return result.toString();
    }
}

package de.braretix.jdoc.util;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import de.braretix.jdoc.model.DocumentType;
import de.braretix.jdoc.model.persistence.conversion.ConversionLog;
import de.braretix.jdoc.model.persistence.conversion.ConversionLogEntry;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Util class for document conversion.
 */
@ParametersAreNonnullByDefault
public class DocumentConversionUtil {

    /**
     * Check whether conversion is supported, i.e. no conversion attempt was made yet.
     *
     * @param attemptCount count of conversion attempts
     * @return true if conversion is supported otherwise false
     */
    public static boolean isSupported(@Nonnegative final int attemptCount) {
        // 0 gives true and any attempt count of 1 or more gives false. The value is not validated.
        return attemptCount == 0;
    }

    /**
     * Count final or error entries in conversion log for given source type, target type and converter version.
     *
     * @param conversionLog   conversion log to search for errors
     * @param sourceType      logged source type
     * @param targetType      logged target type
     * @param currentConverterVersion current version of the converter module
     * @return number of matching logged entries with final or error status
     */
    public static int countErrors(final ConversionLog conversionLog,
        final DocumentType sourceType, final DocumentType targetType, final String currentConverterVersion) {
        // Only entries for the given converter version are counted. After the version changes,
        // earlier errors no longer count and the result starts again at 0.
        return FluentIterable.from(conversionLog.getLog()).filter(new Predicate<ConversionLogEntry>() {

            @Override
            public boolean apply(final ConversionLogEntry input) {
                // Null log entries are skipped rather than causing an exception.
                return (input != null) && currentConverterVersion.equals(input.getConverterVersion())
                    && sourceType.equals(input.getSourceType()) && targetType.equals(input.getTargetType())
                    && (input.getStatus().isFinal() || input.getStatus().isError());
            }
        }).size();
    }
}

package io.arenadata.adpgc.common.utils;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SqlUtil {

    /**
     * LIKE pattern matching the value anywhere in the text. The LIKE wildcards and the escape
     * character (backslash, the default) in the value are escaped, so they match literally.
     */
    public static String likeParam(String value) {
        return "%" + value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }
}

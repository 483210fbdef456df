package io.arenadata.adpgc.common.utils;

import java.util.function.Function;

import lombok.experimental.UtilityClass;

@UtilityClass
public class LangUtils {

    /**
     * Null-safe map: null stays null, anything else is passed to the function.
     */
    public static <T, R> R elvis(T value, Function<T, R> function) {
        return value == null ? null : function.apply(value);
    }
}

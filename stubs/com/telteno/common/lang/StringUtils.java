/*
 * Stand-in for the maker's common library class, written from this module's callers.
 */
package com.telteno.common.lang;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String normalizeEmptyToNull(String value) {
        return isNullOrEmpty(value) ? null : value;
    }

    /**
     * Lower case by locale-independent rules.
     */
    public static String toLowerCase(String value) {
        return value.toLowerCase(Locale.ROOT);
    }

    /**
     * Each line break, "\r\n", "\n" or "\r", becomes one space.
     */
    public static String convertToSingleLine(String value) {
        return value.replaceAll("\r\n|\n|\r", " ");
    }
}

/*
 * Stand-in for the maker's common library class, written from this module's callers.
 */
package com.telteno.common.lang;

public final class LongUtils {

    private LongUtils() {
    }

    /**
     * Parses decimal text. Null or text that is not a number throws.
     */
    public static long parseLong(String value) throws FNumberFormatException {
        if (value == null) {
            throw new FNumberFormatException("null is not a number");
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new FNumberFormatException("Not a number: '" + value + "'");
        }
    }
}

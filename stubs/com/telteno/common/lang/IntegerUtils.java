/*
 * Stand-in for the maker's common library class, written from this module's callers.
 */
package com.telteno.common.lang;

public final class IntegerUtils {

    private IntegerUtils() {
    }

    /**
     * Parses decimal text. Null or text that is not an int throws.
     */
    public static int parseInt(String value) throws FNumberFormatException {
        if (value == null) {
            throw new FNumberFormatException("null is not a number");
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new FNumberFormatException("Not a number: '" + value + "'");
        }
    }
}

/*
 * Stand-in for the maker's common library class, written from this module's callers.
 */
package com.telteno.common.lang;

/**
 * Checked exception for text that is not a number.
 */
public class FNumberFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public FNumberFormatException(String message) {
        super(message);
    }
}

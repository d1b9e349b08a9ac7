/*
 * Stand-in for the maker's common library class, written from this module's callers.
 */
package com.telteno.common.lang;

import java.util.Collection;

/**
 * Parameter checks; each failure throws IllegalArgumentException.
 */
public final class AssertUtils {

    private AssertUtils() {
    }

    public static void checkParamIsNotNull(Object param) {
        checkParam(param != null);
    }

    public static void checkParam(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Illegal parameter");
        }
    }

    public static void checkContainsNoNulls(Collection<?> collection) {
        checkParamIsNotNull(collection);
        for (final Object element : collection) {
            checkParamIsNotNull(element);
        }
    }
}

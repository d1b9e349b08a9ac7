/*
 * Stand-in for the maker's common library class, written from this module's callers.
 */
package com.telteno.common.util;

/**
 * A list of int values.
 */
public final class IntList {

    private final int[] values;

    public IntList(int[] values) {
        this.values = values.clone();
    }

    /**
     * @return the first position of the value, or -1 when it is absent
     */
    public int indexOf(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}

/*
 * Stand-in for the maker's common library class, written from this module's callers.
 */
package com.telteno.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class FCollections {

    private FCollections() {
    }

    public static <T> List<T> unmodifiableListCopy(Collection<? extends T> collection) {
        return Collections.unmodifiableList(new ArrayList<T>(collection));
    }

    /**
     * The capacity that holds size entries at load factor 0.75 without rehashing.
     */
    public static int getHashMapCapacity(int size) {
        return (int) Math.ceil(size / 0.75d);
    }
}

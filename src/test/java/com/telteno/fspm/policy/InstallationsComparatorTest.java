/*
 * Checks that InstallationsComparator orders lists by their first element read as a number.
 */
package com.telteno.fspm.policy;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class InstallationsComparatorTest {

    @Test
    public void sortsByTheFirstElementAsANumber() {
        final List<List<String>> installations = new ArrayList<List<String>>(Arrays.asList(
            Arrays.asList("10", "b"), Arrays.asList("9", "c"), Arrays.asList("100", "a")));
        Collections.sort(installations, new InstallationsComparator());
        // Numeric order gives 9, 10, 100, where string order would give 10, 100, 9.
        assertEquals(Arrays.asList(Arrays.asList("9", "c"), Arrays.asList("10", "b"), Arrays.asList("100", "a")),
                     installations);
        // A first element that is not a number compares equal to "1".
        assertEquals(0, new InstallationsComparator().compare(Arrays.asList("x"), Arrays.asList("1")));
    }
}

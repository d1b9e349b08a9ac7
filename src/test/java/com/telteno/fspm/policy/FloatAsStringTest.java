/*
 * Pins exact outputs of FloatAsString.between, where a null bound leaves that side open, and
 * checks isNegative. It also expects between to reject bounds that are equal, out of order or both
 * null.
 */
package com.telteno.fspm.policy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FloatAsStringTest {

    @Test
    public void betweenGivesAValueBetweenTheBounds() {
        assertEquals("31=", FloatAsString.between("3", "4"));
        assertEquals("31=", FloatAsString.between("3", "40"));
        assertEquals("4=", FloatAsString.between("3", null));
        assertEquals("-5=", FloatAsString.between(null, "3"));
        assertEquals("..-03=", FloatAsString.between(null, "..-3"));
    }

    @Test
    public void negativeValuesStartWithMinusOrAreNegativeInfinity() {
        assertTrue(FloatAsString.isNegative("-5="));
        assertTrue(FloatAsString.isNegative("..!"));
        assertFalse(FloatAsString.isNegative("..3"));
        assertFalse(FloatAsString.isNegative(null));
    }

    /**
     * The timeout fails the test instead of letting it hang if between never returns.
     */
    @Test(timeout = 5000)
    public void betweenRejectsBoundsOutOfOrder() {
        final String[][] bounds = {{"4", "3"}, {"3", "3"}, {"1", "10"}, {null, null}};
        for (final String[] pair : bounds) {
            try {
                FloatAsString.between(pair[0], pair[1]);
                // fail throws an AssertionError, which the catch below lets through, so a pair
                // that does not throw fails the test.
                fail(pair[0] + " .. " + pair[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}

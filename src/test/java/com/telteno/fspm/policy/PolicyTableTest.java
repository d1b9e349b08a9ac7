/*
 * Checks that a PolicyTable's overridden rows give back the stored settings it was built from. It
 * also checks that rows reject bad index column arrays and that tables reject null rows.
 */
package com.telteno.fspm.policy;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class PolicyTableTest {

    private final PolicyFixture f = new PolicyFixture();

    @Test
    public void overriddenRowsGiveBackTheSettingsTheTableWasBuiltFrom() {
        final Map<List<String>, List<String>> rows = new HashMap<List<String>, List<String>>();
        rows.put(Arrays.asList("9"), Arrays.asList("nine", "x"));
        rows.put(Arrays.asList("10"), Arrays.asList("ten", "y"));
        final PolicyTable table = new EffectivePolicies(PolicyFixture.withRows(
            false, f.table.getOid(), rows, Collections.<List<String>>emptySet())).getTable(f.table, 2);

        // At version 2 the columns are 10, 20, 30, so index column 20 sits at position 1. Row nine
        // therefore splits into the index ["9"] and the non-index values ["nine", "x"].
        final int[] indexColumns = f.table.getIndexColumns(2);
        final Map<List<String>, List<String>> settings = new HashMap<List<String>, List<String>>();
        for (final PolicyTableRow row : table.getOverriddenRows()) {
            settings.put(row.getIndexValues(indexColumns), row.getNonIndexValues(indexColumns));
        }
        // Default row 1 must not be among the overridden rows, or settings would hold a key that
        // rows lacks.
        assertEquals(rows, settings);
        assertEquals(table.getRows(), new EffectivePolicies(PolicyFixture.withRows(
            false, f.table.getOid(), settings, Collections.<List<String>>emptySet())).getTable(f.table, 2).getRows());
    }

    @Test
    public void rowsRejectIndexColumnsOutOfOrderAndTablesRejectNullRows() {
        final PolicyTableRow row = new PolicyTableRow("a", "b", "c");
        try {
            // Index positions must strictly ascend: {1, 0} is out of order and {1, 1} repeats a
            // position.
            row.getIndexValues(new int[] {1, 0});
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            row.getNonIndexValues(new int[] {1, 1});
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new PolicyTable(Arrays.asList(row, null));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}

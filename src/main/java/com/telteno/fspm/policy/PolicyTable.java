/*
 * Holds the rows produced by an inheritance algorithm as an unmodifiable copy, with views derived
 * from them. The rows not flagged inherited are gathered on first request and cached.
 * getIndexValues lists each row's index values for given index columns.
 */
package com.telteno.fspm.policy;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Result of applying inheritance algorithm for a table.
 */
public final class PolicyTable {
    /**
     * Is unmodifiable
     */
    private final List<PolicyTableRow> rows;
    /**
     * Stays null until the first getOverriddenRows call; rows never change after construction, so
     * the cached list stays valid.
     */
    private List<PolicyTableRow> overriddenRows = null;

    public PolicyTable(Collection<PolicyTableRow> rows) {
        // Rejects a collection that holds a null row.
        AssertUtils.checkContainsNoNulls(rows);
        this.rows = FCollections.unmodifiableListCopy(rows);
    }

    public List<PolicyTableRow> getRows() {
        return rows;
    }

    /**
     * For registering as policy rows only those where inherited flag = false
     */
    public List<PolicyTableRow> getOverriddenRows() {
        if (this.overriddenRows == null) {
            final List<PolicyTableRow> overriddenRows = new ArrayList<PolicyTableRow>();
            for (final PolicyTableRow row : rows) {
                if (!row.isInherited()) {
                    overriddenRows.add(row);
                }
            }
            this.overriddenRows = Collections.unmodifiableList(overriddenRows);
        }
        return this.overriddenRows;
    }

    /**
     * @return List of index values for each row
     */
    public List<List<String>> getIndexValues(int[] indexColumns) {
        // Each row checks that indexColumns is strictly ascending and throws if not.
        final List<List<String>> indexValues = new ArrayList<List<String>>();
        for (final PolicyTableRow row : rows) {
            indexValues.add(row.getIndexValues(indexColumns));
        }
        return indexValues;
    }

    @Override
    public String toString() {
        return "PolicyTable [rows=" + rows + ']';
    }

}

/*
 * Immutable row of column values with an inherited flag. The values array is cloned and wrapped
 * unmodifiable, so changeValue returns a new row instead of altering this one. Equality and hash
 * cover both the flag and the values. Index and non-index views split the values by index column
 * positions that must be strictly ascending.
 */
package com.telteno.fspm.policy;

import com.telteno.common.lang.AssertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PolicyTableRow {

    private final boolean inherited;
    private final List<String> values;

    /**
     * Rows built this way are not inherited.
     */
    public PolicyTableRow(String... values) {
        this(false, values);
    }

    public PolicyTableRow(
            boolean inherited,
            String... values
    ) {
        AssertUtils.checkParamIsNotNull(values);
        this.inherited = inherited;
        // Cloning keeps later writes to the caller's array from reaching this row.
        this.values = Collections.unmodifiableList(Arrays.asList(values.clone()));
    }

    public boolean isInherited() {
        return inherited;
    }

    public List<String> getValues() {
        return values;
    }

    public String[] valuesToArray() {
        return values.toArray(new String[values.size()]);
    }

    public PolicyTableRow changeValue(int index, String newValue) {
        // valuesToArray gives a fresh array, so writing into it leaves this row unchanged.
        final String[] values = valuesToArray();
        values[index] = newValue;
        return new PolicyTableRow(inherited, values);
    }

    /**
     * @return Index values for current row
     */
    public List<String> getIndexValues(int[] indexColumns) {
        final List<String> indexValues = new ArrayList<String>(indexColumns.length);
        int previousIndexColumn = -1;
        for (final int indexColumn : indexColumns) {
            // Null values are replaced with empty strings.
            indexValues.add(this.values.get(indexColumn) != null ? this.values.get(indexColumn) : ""); 
            if (indexColumn <= previousIndexColumn) {
                throw new IllegalArgumentException("Index column indices must be unique numbers in ascending order");
            }
            previousIndexColumn = indexColumn;
        }
        return indexValues;
    }

    /**
     * @return Non-index values for current row
     */
    public List<String> getNonIndexValues(int[] indexColumns) {
        final List<String> nonIndexValues = new ArrayList<String>(values);
        // Starting at MAX_VALUE lets the last, largest column pass the order check.
        int previousIndexColumn = Integer.MAX_VALUE;
        // Columns are removed from the back so earlier positions don't shift. For example, values
        // [a,b,c,d] with index columns {0,2}: removing 2 then 0 leaves [b,d], whereas removing 0
        // first would make position 2 point at d.
        for (int i = indexColumns.length; --i >= 0;) {
            final int indexColumn = indexColumns[i];
            if (indexColumn >= previousIndexColumn) {
                throw new IllegalArgumentException("Index column indices must be unique numbers in ascending order");
            }
            nonIndexValues.remove(indexColumn);
            previousIndexColumn = indexColumn;
        }
        return nonIndexValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof PolicyTableRow) {
            PolicyTableRow that = (PolicyTableRow) o;
            return inherited == that.inherited && values.equals(that.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The flag seeds the hash, so rows that differ only in inherited usually hash apart,
        // matching equals.
        int result = inherited ? 1 : 0;
        result = 31 * result + values.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PolicyTableRow [inherited=" + inherited + ", values=" + values + ']';
    }

}

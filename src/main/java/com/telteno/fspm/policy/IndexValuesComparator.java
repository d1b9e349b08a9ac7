/*
 * Orders policy table rows by their index columns only, in the order the MIB table lists them.
 * Columns of integer MIB type compare as numbers and others as strings. Rows with equal index
 * values compare as 0, which is what makes TreeSets of rows treat them as one row.
 */
package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.policy.impl.SnmpVarTypes;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;

import java.util.BitSet;
import java.util.Comparator;

public final class IndexValuesComparator implements Comparator<PolicyTableRow> {

    private final int[] indexColumns;
    /**
     * Bit i is set when the i-th entry of indexColumns, not column number i, has an integer type.
     */
    private final BitSet integerIndexColumns = new BitSet();

    public IndexValuesComparator(MIBTable tableMibNode, int mibVersion) {
        indexColumns = tableMibNode.getIndexColumns(mibVersion);
        for (int i = 0; i < indexColumns.length; i++) {
            final MIBLeaf columnMibNode = tableMibNode.getColumnNode(indexColumns[i], mibVersion);
            if (SnmpVarTypes.isIntegerType(columnMibNode.getType())) {
                integerIndexColumns.set(i);
            }
        }
    }

    @Override
    public int compare(PolicyTableRow row1, PolicyTableRow row2) {
        // A null row sorts before any non-null row.
        if (row1 == row2) return 0;
        if (row1 == null) return -1;
        if (row2 == null) return 1;
        int comparisonResult;
        for (int i = 0; i < indexColumns.length; i++) {
            final int indexColumn = indexColumns[i];
            final String value1 = row1.getValues().get(indexColumn);
            final String value2 = row2.getValues().get(indexColumn);
            // Reference check: the same string object, or two nulls, means this column ties and
            // the next one decides.
            if (value1 != value2) {
                if (value1 == null) return -1;
                if (value2 == null) return 1;
                comparisonResult = compare(value1, value2, integerIndexColumns.get(i));
                if (comparisonResult != 0) {
                    return comparisonResult;
                }
            }
        }
        return 0;
    }

    private int compare(
            String value1,
            String value2,
            boolean integerColumn
    ) {
        // Numeric order differs from string order. For example, "10" vs "9" gives 1 here, but
        // compareTo would give -1. If either value fails to parse, the string comparison below is
        // used.
        if (integerColumn) {
            try {
                final long longValue1 = LongUtils.parseLong(value1);
                final long longValue2 = LongUtils.parseLong(value2);
                if (longValue1 > longValue2) {
                    return 1;
                } else if (longValue1 == longValue2) {
                    return 0;
                } else {
                    return -1;
                }
            } catch (FNumberFormatException fallbackToStringComparison) {
            }
        }
        return value1.compareTo(value2);
    }
}

/*
 * Builds the policy table for a firewall rules table by merging stored rows with the MIB default
 * rows. Both createPolicyTable entry points go through getOverriddenRows, which turns each stored
 * entry into a full row and keeps only one UDR row per security level. It then strips dots from
 * priorities ending in a dot plus an infinity marker. appendDefaultValues adds each default row
 * that no kept row overrides. Rows sit in TreeSets ordered by IndexValuesComparator, so rows with
 * equal index values collapse into one.
 */
package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.IntList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Special inheritance algorithm for firewall_rules table (UDR inheritance is implemented only).
 */
public final class FwRulesTableInheritanceAlgorithm implements TableInheritanceAlgorithm {

    public static final FwRulesTableInheritanceAlgorithm INSTANCE = new FwRulesTableInheritanceAlgorithm();
    /**
     * Type column value that marks a row as UDR; isUdr compares against it.
     */
    public static final String TYPE_UDR = "4";
    /**
     * Positions within a row's values list; rows built here also carry a copy of the priority as
     * an extra last column.
     */
    public static final int SECURITY_LEVEL_INDEX = 0;
    public static final int PRIORITY_INDEX = 1;
    public static final int TYPE_INDEX = 3;

    @Override
    public PolicyTable createPolicyTable(
            MIBTable tableMibNode,
            int mibVersion,
            DomainPolicies delegate
    ) {
        // Outside the root domain, default rows appended later are flagged inherited.
        final boolean inherited = !delegate.isRootDomain();
        // The delegate is passed and the domain map is null, so isRowInherited asks the delegate
        // for each row.
        final SortedSet<PolicyTableRow> rows = getOverriddenRows(tableMibNode, mibVersion, delegate.getTableRows(tableMibNode.getOid()), null, delegate);
        return appendDefaultValues(tableMibNode, mibVersion, rows, inherited);
    }

    @Override
    public PolicyTable createPolicyTable(
            MIBTable tableMibNode,
            int mibVersion,
            boolean rootDomain,
            Map<List<String>, List<String>> tableRows,
            Map<List<String>, List<String>> domainTableRows
    ) {
        final boolean inherited = !rootDomain;
        // With no delegate, a row counts as inherited when domainTableRows is null or lacks its
        // index key.
        final SortedSet<PolicyTableRow> rows = getOverriddenRows(tableMibNode, mibVersion, tableRows, domainTableRows, null);
        return appendDefaultValues(tableMibNode, mibVersion, rows, inherited);
    }

    private PolicyTable appendDefaultValues(
            MIBTable tableMibNode,
            int mibVersion,
            final SortedSet<PolicyTableRow> rows,
            final boolean inherited
    ) {
        final String[][] defaultRowValues = getDefaultRowValues(tableMibNode, mibVersion);
        if (defaultRowValues != null) {
            for (final String[] defRowValues : defaultRowValues) {
                // A default row whose index values equal a row already present is also dropped,
                // because the TreeSet ignores an element its comparator reports as equal.
                if (!isDefaultRowOverridden(defRowValues, rows)) {
                    rows.add(new PolicyTableRow(inherited, defRowValues));
                }
            }
        }
        return new PolicyTable(rows);
    }

    private boolean isRowInherited(
            MIBTable tableMibNode,
            List<String> indexValues,
            Map<List<String>, List<String>> domainTableRows,
            DomainPolicies delegate
    ) {
        if (delegate != null) {
            return delegate.isTableRowInherited(tableMibNode.getOid(), indexValues);
        } else {
            // A null domain map means no row is the domain's own, so every row is inherited.
            return domainTableRows == null || !domainTableRows.containsKey(indexValues);
        }
    }

    private SortedSet<PolicyTableRow> getOverriddenRows(
            MIBTable tableMibNode,
            int mibVersion,
            final Map<List<String>, List<String>> tableRows,
            final Map<List<String>, List<String>> domainTableRows,
            final DomainPolicies delegate
    ) {
        final SortedSet<PolicyTableRow> rows = new TreeSet<PolicyTableRow>(new IndexValuesComparator(tableMibNode, mibVersion));
        // Maps a security level to the single UDR row kept for it so far.
        final Map<String, PolicyTableRow> udr = new HashMap<String, PolicyTableRow>();

        if (tableRows != null) {
            for (final Map.Entry<List<String>, List<String>> entry : tableRows.entrySet()) {
                final List<String> indexValues = entry.getKey();
                final List<String> nonIndexValues = entry.getValue();
                final boolean rowInherited = isRowInherited(tableMibNode, indexValues, domainTableRows, delegate);
                final PolicyTableRow row = createPolicyTableRow(rowInherited, indexValues, nonIndexValues, tableMibNode, mibVersion);
                final List<String> rowValues = row.getValues();

                // Among UDR rows of one security level, the priority with more leading level dots
                // wins, and the row met first wins a tie. For example, with "..5" kept (2 levels),
                // a new "...3" (3 levels) replaces it, and a new ".7" (1 level) is skipped.
                if (isUdr(rowValues.get(TYPE_INDEX))) {
                    final String priority = rowValues.get(PRIORITY_INDEX);
                    final String securityLevel = rowValues.get(SECURITY_LEVEL_INDEX);
                    final PolicyTableRow udrRow = udr.get(securityLevel);
                    if (udrRow != null) {
                        final int maxUdrLevelCount = FloatAsString.getLevelsCount(udrRow.getValues().get(PRIORITY_INDEX));
                        if (maxUdrLevelCount >= FloatAsString.getLevelsCount(priority)) {
                            continue;
                        } else {
                            // Removal goes by the comparator, so it drops whatever row has the
                            // same index values as udrRow.
                            rows.remove(udrRow);
                            udr.put(securityLevel, row);
                        }
                    } else {
                        udr.put(securityLevel, row);
                    }
                }
                rows.add(row);
            }
        }
        return fixInfinityPriorities(tableMibNode, mibVersion, rows);
    }

    private SortedSet<PolicyTableRow> fixInfinityPriorities(
            MIBTable tableMibNode,
            int mibVersion,
            SortedSet<PolicyTableRow> rows
    ) {
        final SortedSet<PolicyTableRow> result = new TreeSet<PolicyTableRow>(new IndexValuesComparator(tableMibNode, mibVersion));
        for (PolicyTableRow row : rows) {
            final List<String> rowValues = row.getValues();
            final String priority = rowValues.get(PRIORITY_INDEX);
            // For example, a priority of "..?" becomes "?"; replace removes every dot in the
            // value, not only the trailing one. changeValue returns a new row, so results go into
            // a fresh set.
            if (priority.endsWith("." + FloatAsString.POS_INFINITY) || priority.endsWith("." + FloatAsString.NEG_INFINITY)) {
                result.add(row.changeValue(PRIORITY_INDEX, priority.replace(".", "")));
            } else {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * A default row counts as overridden by a row with the same security level when both are UDR,
     * or when the row's trailing priority column equals the default priority. Rows shorter than
     * the default row are skipped.
     */
    private boolean isDefaultRowOverridden(String[] defRowValues, SortedSet<PolicyTableRow> overriddenRows) {
        for (final PolicyTableRow row : overriddenRows) {
            final List<String> rowValues = row.getValues();
            if (rowValues.size() < defRowValues.length || !defRowValues[SECURITY_LEVEL_INDEX].equals(rowValues.get(SECURITY_LEVEL_INDEX))) {
                continue;
            }
            if (isUdr(defRowValues[TYPE_INDEX]) && defRowValues[TYPE_INDEX].equals(rowValues.get(TYPE_INDEX))) {
                return true;
            }
            // Despite its name, this is the stored row's value in the trailing priority column,
            // the position where getDefaultRowValues puts the default priority.
            final String defPriority = rowValues.get(defRowValues.length - 1);
            if (!StringUtils.isNullOrEmpty(defPriority) && defRowValues[PRIORITY_INDEX].equals(defPriority)) {
                // Default row is overridden
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an array of default row values with modifications for UDR inheritance logic.
     *
     * @param tableMibNode SNMP table information about leafs and indices
     * @param mibVersion   version for mib node from registry
     * @return default row values
     */
    public static String[][] getDefaultRowValues(
            final MIBTable tableMibNode,
            final int mibVersion
    ) {
        final String[][] result = tableMibNode.getDefaultRowValues(mibVersion);
        final MIBTableEntry entry = tableMibNode.getEntry(mibVersion);
        final int columnCount = entry.getChildrenNumber(mibVersion);
        final int rowsCount = result.length;
        // Modifying lookup indices, so last value is priority
        final String[][] newResult = new String[rowsCount][columnCount + 1];
        for (int rowIndex = 0; rowIndex < rowsCount; rowIndex++) {
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                newResult[rowIndex][columnIndex] = result[rowIndex][columnIndex];
            }
            newResult[rowIndex][columnCount] = result[rowIndex][PRIORITY_INDEX];
        }
        return newResult;
    }


    private PolicyTableRow createPolicyTableRow(
            final boolean inherited,
            List<String> indexValues,
            List<String> nonIndexValues,
            MIBTable tableMibNode,
            int mibVersion
    ) {
        final IntList indexColumns = new IntList(tableMibNode.getIndexColumns(mibVersion));
        // The row has one slot more than the column count, and the extra last slot is filled from
        // nonIndexValues.
        final String[] rowValues = new String[tableMibNode.getColumnCount(mibVersion) + 1];
        for (int i = 0, j = 0, k = 0; i < rowValues.length; i++) {
            // Positions listed as index columns take the next index value, and all others take the
            // next non-index value. For example, with index columns {0,1} and 4 columns, slots 0
            // and 1 come from indexValues and slots 2 to 4 take three non-index values.
            if (indexColumns.indexOf(i) != -1) {
                rowValues[i] = indexValues.get(j++);
            } else {
                rowValues[i] = nonIndexValues.get(k++);
            }
        }
        return new PolicyTableRow(inherited, rowValues);
    }

    private boolean isUdr(String ruleType) {
        return TYPE_UDR.equals(ruleType);
    }

}

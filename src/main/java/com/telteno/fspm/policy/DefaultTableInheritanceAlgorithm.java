/*
 * Builds a table's effective row set. The rows held for the table become PolicyTableRow objects,
 * each marked as inherited or not, and go into a TreeSet ordered by IndexValuesComparator. The
 * table's default rows for the given MIB version are then added, and the set is wrapped in a
 * PolicyTable. The two createPolicyTable variants differ only in where rows and inheritance come
 * from: one reads both from a DomainPolicies delegate, the other takes raw row maps and decides
 * inheritance by membership in the domain's own map.
 */
package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBTable;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public final class DefaultTableInheritanceAlgorithm
    implements TableInheritanceAlgorithm
{
    /**
     * Shared stateless instance; the private constructor keeps it the only one.
     */
    public static final DefaultTableInheritanceAlgorithm INSTANCE =
        new DefaultTableInheritanceAlgorithm();

    private DefaultTableInheritanceAlgorithm()
    {
    }

    @Override
    public PolicyTable createPolicyTable(final MIBTable tableMibNode,
                                         final int mibVersion,
                                         final DomainPolicies delegate)
    {
        // Rows and inheritance flags both come from the delegate; if getTableRows returns null for
        // this OID, the set starts empty before defaults are added.
        final SortedSet<PolicyTableRow> rows =
            getOverriddenRows(tableMibNode,
                              mibVersion,
                              delegate.getTableRows(tableMibNode.getOid()),
                              null,
                              delegate);
        return appendDefaultValues(tableMibNode, mibVersion, rows);
    }

    @Override
    public PolicyTable createPolicyTable(final MIBTable tableMibNode,
                                         final int mibVersion,
                                         final boolean rootDomain,
                                         final Map<List<String>, List<String>> tableRows,
                                         final Map<List<String>, List<String>> domainTableRows)
    {
        // Passing a null delegate makes isRowInherited decide inheritance from domainTableRows
        // instead.
        final SortedSet<PolicyTableRow> rows =
            getOverriddenRows(tableMibNode,
                              mibVersion,
                              tableRows,
                              domainTableRows,
                              null);
        return appendDefaultValues(tableMibNode, mibVersion, rows);
    }

    private PolicyTable appendDefaultValues(final MIBTable tableMibNode,
                                            final int mibVersion,
                                            final SortedSet<PolicyTableRow> rows)
    {
        // Default rows are added after the set rows, so when the comparator treats a default row
        // as equal to a set row, TreeSet.add keeps the set row and drops the default.
        final String[][] defaultRowValues = tableMibNode.getDefaultRowValues(mibVersion);
        if (defaultRowValues != null) {
            for (final String[] rowValues : defaultRowValues) {
                // Default rows are built directly from the raw value arrays with a true flag, not
                // through PolicyUtils.createPolicyTableRow.
                rows.add(new PolicyTableRow(true, rowValues));
            }
        }
        return new PolicyTable(rows);
    }

    private boolean isRowInherited(final MIBTable tableMibNode,
                                   final List<String> indexValues,
                                   final Map<List<String>, List<String>> domainTableRows,
                                   final DomainPolicies delegate)
    {
        // The delegate wins whenever it is present; domainTableRows is only consulted when the
        // delegate is null.
        if (delegate != null) {
            return delegate.isTableRowInherited(tableMibNode.getOid(), indexValues);
        }
        else {
            // Without a delegate, rows not set in the domain itself are inherited
            return domainTableRows == null || !domainTableRows.containsKey(indexValues);
        }
    }

    private SortedSet<PolicyTableRow> getOverriddenRows(final MIBTable tableMibNode,
                                                        final int mibVersion,
                                                        final Map<List<String>, List<String>> tableRows,
                                                        final Map<List<String>, List<String>> domainTableRows,
                                                        final DomainPolicies delegate)
    {
        // The comparator depends on the table node and version, so ordering and duplicate
        // detection follow that version's MIB definition rather than insertion order.
        final SortedSet<PolicyTableRow> rows =
            new TreeSet<PolicyTableRow>(new IndexValuesComparator(tableMibNode, mibVersion));
        if (tableRows != null) {
            for (final Map.Entry<List<String>, List<String>> entry : tableRows.entrySet()) {
                final List<String> indexValues = entry.getKey();
                final List<String> nonIndexValues = entry.getValue();
                // Example without a delegate: if domainTableRows holds only the key [1], a row
                // with index values [1] is not inherited while [2] is inherited.
                final boolean rowInherited = isRowInherited(tableMibNode,
                                                            indexValues,
                                                            domainTableRows,
                                                            delegate);
                final PolicyTableRow row =
                    PolicyUtils.createPolicyTableRow(rowInherited,
                                                     indexValues,
                                                     nonIndexValues,
                                                     tableMibNode,
                                                     mibVersion);
                rows.add(row);
            }
        }
        return rows;
    }

}

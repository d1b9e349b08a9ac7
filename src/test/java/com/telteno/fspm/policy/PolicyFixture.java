/*
 * Builds a fresh two-version MIB for each test: a root node with an integer leaf, a text leaf and
 * a small table, plus the firewall rules table at the OID that PolicyUtils names, both tables with
 * default rows. The static helpers wrap DomainPolicies so a test can store one table's rows or
 * start from the empty non-root domain.
 */
package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyRange;
import DataFellows.TelteNo.policy.impl.SnmpVarTypes;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small MIB of two versions shared by the tests.
 */
final class PolicyFixture {

    static final String ROOT_OID = "1.3.6.1.4.1.9";

    /**
     * The latest version is 2; nodes built with version 1 exist in both versions, while column 30
     * of the table exists only in 2.
     */
    final MIB mib = new MIB(2);
    final MIBNode root = new MIBNode(mib, null, ROOT_OID, 1);
    /** An integer leaf whose default "30" carries the range 1..600. */
    final MIBLeaf timeout = new MIBLeaf(mib, root, ROOT_OID + ".1", 1, SnmpVarTypes.INTEGER);
    /** A text leaf without a default. */
    final MIBLeaf name = new MIBLeaf(mib, root, ROOT_OID + ".2", 1, SnmpVarTypes.OCTET_STRING);
    /** Columns: 10 text, 20 the integer index, 30 text from version 2 on with the default "n/a". */
    final MIBTable table = new MIBTable(mib, root, ROOT_OID + ".3", 1);
    /** Columns: 10 security level and 20 priority (the index), 30 name, 40 rule type. */
    final MIBTable fwTable = new MIBTable(mib, null, PolicyUtils.CLIENT_SECURITY_FW_RULES_TABLE, 1);

    PolicyFixture() {
        // The range is attached to the default, not set as the leaf's restriction, so
        // getRestriction on the timeout stays null until a test sets one.
        timeout.setDefVal("30", new PolicyRange(false, 1, 600));
        final MIBTableEntry entry = new MIBTableEntry(mib, table, table.getOid() + ".1", 1, 20);
        new MIBLeaf(mib, entry, entry.getOid() + ".10", 1, SnmpVarTypes.OCTET_STRING);
        new MIBLeaf(mib, entry, entry.getOid() + ".20", 1, SnmpVarTypes.INTEGER);
        new MIBLeaf(mib, entry, entry.getOid() + ".30", 2, SnmpVarTypes.OCTET_STRING).setDefVal("n/a", null);
        // One value per column of the latest version, in column order 10, 20, 30;
        // getDefaultRowValues drops "new" when asked for version 1.
        table.setDefaultRowValues(new String[][] {{"default", "1", "new"}});
        final MIBTableEntry fwEntry = new MIBTableEntry(mib, fwTable, fwTable.getOid() + ".1", 1, 10, 20);
        new MIBLeaf(mib, fwEntry, fwEntry.getOid() + ".10", 1, SnmpVarTypes.INTEGER);
        new MIBLeaf(mib, fwEntry, fwEntry.getOid() + ".20", 1, SnmpVarTypes.OCTET_STRING);
        new MIBLeaf(mib, fwEntry, fwEntry.getOid() + ".30", 1, SnmpVarTypes.OCTET_STRING);
        new MIBLeaf(mib, fwEntry, fwEntry.getOid() + ".40", 1, SnmpVarTypes.INTEGER);
        // Values follow columns 10, 20, 30, 40; the second row's rule type is TYPE_UDR, and the
        // others use "1".
        fwTable.setDefaultRowValues(new String[][] {
            {"1", "5", "default rule", "1"},
            {"1", "9", "default udr", FwRulesTableInheritanceAlgorithm.TYPE_UDR},
            {"2", "7", "other level", "1"}});
    }

    /**
     * A domain that stores the rows of one table.
     */
    static DomainPolicies withRows(final boolean rootDomain,
                                   final String tableOid,
                                   final Map<List<String>, List<String>> rows,
                                   final Set<List<String>> inheritedRows) {
        // The same table OID keys both the stored rows and the set of inherited row indexes.
        return new DomainPolicies(rootDomain, false).withTableSettings(
            Collections.singletonMap(tableOid, rows),
            Collections.singletonMap(tableOid, inheritedRows));
    }

    static EffectivePolicies emptyPolicies() {
        return new EffectivePolicies(DomainPolicies.EMPTY_NON_ROOT_DOMAIN_POLICIES);
    }
}

/*
 * Tests how EffectivePolicies turns one domain's stored settings and the MIB defaults of
 * PolicyFixture into effective results. These cover leaf values and final flags with their
 * inherited state, tables merged from stored and default rows, and the firewall rules table's own
 * merge. They also cover choice restrictions built from table rows, both for a security level leaf
 * and for leaves with table-row-chooser properties. Each test builds a DomainPolicies, wraps it,
 * and compares the results with hand-built rows or SnmpVar lists.
 */
package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;
import DataFellows.TelteNo.policy.impl.SnmpVarTypes;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class EffectivePoliciesTest {

    /**
     * JUnit makes a new test instance for each test method, so the setDefVal, setProperty and
     * setRestriction calls below change only that test's fixture.
     */
    private final PolicyFixture f = new PolicyFixture();

    @Test
    public void leafSettingIsTheDomainValueElseTheMibDefaultElseNull() {
        final Map<String, String> leaves = new HashMap<String, String>();
        leaves.put(f.timeout.getOid(), "60");
        leaves.put(f.name.getOid(), "copied");
        final EffectivePolicies policies = new EffectivePolicies(new DomainPolicies(false, false)
            .withLeafSettings(leaves, Collections.singleton(f.name.getOid())));
        assertEquals("60", policies.getLeafSetting(f.timeout));
        assertFalse(policies.isLeafSettingInherited(f.timeout));
        assertTrue(policies.isLeafSettingInherited(f.name));

        final EffectivePolicies empty = EffectivePolicies.EMPTY_EFFECTIVE_POLICIES;
        // With nothing stored, the timeout falls back to its MIB default "30", and the name, which
        // has no default, gives null.
        assertEquals("30", empty.getLeafSetting(f.timeout));
        assertNull(empty.getLeafSetting(f.name));
        assertTrue(empty.isLeafSettingInherited(f.timeout));
    }

    @Test
    public void finalFlagIsTheDomainsElseTheLeafDefaultsOrTheTables() {
        // Only the name's default carries PolicyRestriction(true); the timeout's default carries a
        // PolicyRange, and with nothing stored the test expects the name final and the timeout
        // not.
        f.name.setDefVal("locked", new PolicyRestriction(true));
        f.table.setFinalByDefault(true);
        final EffectivePolicies empty = EffectivePolicies.EMPTY_EFFECTIVE_POLICIES;
        assertTrue(empty.isFinal(f.name));
        assertFalse(empty.isFinal(f.timeout));
        assertTrue(empty.isFinal(f.table));
        assertFalse(empty.isFinal(f.root));
        assertTrue(empty.isFinalInherited(f.name));

        final Map<String, Boolean> flags = new HashMap<String, Boolean>();
        flags.put(f.name.getOid(), false);
        flags.put(f.root.getOid(), true);
        final EffectivePolicies policies = new EffectivePolicies(new DomainPolicies(false, false)
            .withFinalSettings(flags, Collections.singleton(f.root.getOid())));
        // A stored flag wins over the MIB: false beats the name's final default, and the root's
        // stored true still counts as inherited because its OID is in the inherited set.
        assertFalse(policies.isFinal(f.name));
        assertTrue(policies.isFinal(f.root));
        assertFalse(policies.isFinalInherited(f.name));
        assertTrue(policies.isFinalInherited(f.root));
    }

    @Test
    public void tableHoldsStoredAndDefaultRowsInNumericIndexOrder() {
        final Map<List<String>, List<String>> rows = new HashMap<List<String>, List<String>>();
        rows.put(Arrays.asList("10"), Arrays.asList("ten"));
        rows.put(Arrays.asList("9"), Arrays.asList("nine"));
        final EffectivePolicies policies = new EffectivePolicies(PolicyFixture.withRows(
            false, f.table.getOid(), rows, Collections.singleton(Arrays.asList("9"))));
        // Rows are ordered by the index as a number (1, 9, 10), where string order would put "10"
        // before "9". The first argument here marks inheritance: the default row and row 9, which
        // is in the inherited set, are true, and row 10 is false.
        assertEquals(Arrays.asList(new PolicyTableRow(true, "default", "1"),
                                   new PolicyTableRow(true, "nine", "9"),
                                   new PolicyTableRow(false, "ten", "10")),
                     policies.getTable(f.table, 1).getRows());
        // Column 30 comes in version 2: stored rows take its default
        assertEquals(Arrays.asList(new PolicyTableRow(true, "default", "1", "new"),
                                   new PolicyTableRow(true, "nine", "9", "n/a"),
                                   new PolicyTableRow(false, "ten", "10", "n/a")),
                     policies.getTable(f.table, 2).getRows());

        // With explicit maps, rows outside the domain's own are inherited; a stored row wins over
        // the default row of the same index.
        rows.remove(Arrays.asList("10"));
        // Row 10 is gone and row 1 now overrides the default row of index 1, so two rows are
        // expected.
        rows.put(Arrays.asList("1"), Arrays.asList("mine"));
        final Map<List<String>, List<String>> domainRows =
            Collections.singletonMap(Arrays.asList("1"), Arrays.asList("mine"));
        assertEquals(Arrays.asList(new PolicyTableRow(false, "mine", "1"),
                                   new PolicyTableRow(true, "nine", "9")),
                     DefaultTableInheritanceAlgorithm.INSTANCE
                         .createPolicyTable(f.table, 1, false, rows, domainRows).getRows());
    }

    @Test
    public void firewallRulesTableKeepsOneUdrPerLevelAndInheritsDefaultsOutsideTheRoot() {
        // Stored rows carry one value more: the priority of the default row they override
        final Map<List<String>, List<String>> rows = new HashMap<List<String>, List<String>>();
        // Keys are level and priority, columns 10 and 20. The row "override" names priority 5, so
        // it stands in for the default row of level 1 and priority 5.
        rows.put(Arrays.asList("1", ".3"), Arrays.asList("udr shallow", "4", ""));
        rows.put(Arrays.asList("1", "..?"), Arrays.asList("udr deep", "4", ""));
        rows.put(Arrays.asList("1", "6"), Arrays.asList("override", "1", "5"));
        // Of the level-1 rows only "override" and "udr deep" are expected. Neither "udr shallow"
        // nor the defaults "default rule" and "default udr" appear, and "udr deep" shows the
        // priority "?".
        final List<PolicyTableRow> expected = new ArrayList<PolicyTableRow>(Arrays.asList(
            new PolicyTableRow(false, "1", "6", "override", "1", "5"),
            new PolicyTableRow(false, "1", "?", "udr deep", "4", ""),
            new PolicyTableRow(true, "2", "7", "other level", "1", "7")));
        final EffectivePolicies policies = new EffectivePolicies(PolicyFixture.withRows(
            false, f.fwTable.getOid(), rows, Collections.<List<String>>emptySet()));
        assertEquals(expected, policies.getTable(f.fwTable, 1).getRows());

        // In a root domain the same level-2 default row is the domain's own, so only its flag
        // turns false.
        expected.set(2, new PolicyTableRow(false, "2", "7", "other level", "1", "7"));
        final EffectivePolicies rootPolicies = new EffectivePolicies(PolicyFixture.withRows(
            true, f.fwTable.getOid(), rows, Collections.<List<String>>emptySet()));
        assertEquals(expected, rootPolicies.getTable(f.fwTable, 1).getRows());
    }

    @Test
    public void securityLevelLeafChoosesFilteredRowsOfTheLevelsTable() {
        final String levelsOid = "1.3.6.1.4.1.2213.25.1.30.10";
        final MIBTable levels = new MIBTable(f.mib, null, levelsOid, 1);
        final MIBTableEntry entry = new MIBTableEntry(f.mib, levels, levelsOid + ".1", 1, 10);
        for (final int columnId : new int[] {10, 20, 60, 80}) {
            new MIBLeaf(f.mib, entry, entry.getOid() + "." + columnId, 1, SnmpVarTypes.INTEGER);
        }
        // Of the three default rows only the first is expected as a choice, with column 10 as its
        // value and column 20 as its label.
        levels.setDefaultRowValues(new String[][] {
            {"1", "Office", "1", "1"}, {"2", "Home", "0", "0"}, {"3", "Custom", "2", "1"}});
        final MIBLeaf leaf = new MIBLeaf(f.mib, null, "1.3.6.1.4.1.2213.25.1.30.20", 1, SnmpVarTypes.INTEGER);

        final PolicyChoice choice = (PolicyChoice) PolicyFixture.emptyPolicies().getRestriction(leaf, 1);
        assertEquals(Arrays.asList(SnmpVar.createSnmpVar(leaf, "1", null, "Office")),
                     new ArrayList<SnmpVar>(choice.getValueToChoiceItemMap().values()));
    }

    @Test
    public void leafPropertiesChooseRowsOfTheNamedTable() {
        // The properties point the chooser at the fixture's table, taking ids from column 20, the
        // index, and labels from column 10.
        f.name.setProperty(EffectivePolicies.TABLE_ROW_CHOOSER_TABLE_OID, f.table.getOid());
        f.name.setProperty("User.tableRowChooser.idColumnId", "20");
        f.name.setProperty("User.tableRowChooser.nameColumnId", "10");
        final Map<List<String>, List<String>> rows =
            Collections.singletonMap(Arrays.asList("9"), Arrays.asList("nine"));
        final EffectivePolicies policies = new EffectivePolicies(PolicyFixture.withRows(
            false, f.table.getOid(), rows, Collections.<List<String>>emptySet()));

        final PolicyChoice choice = (PolicyChoice) policies.getRestriction(f.name, 1);
        // The expected choices are an empty value labelled " " first, then default row 1 and
        // stored row 9 in index order.
        assertEquals(Arrays.asList(SnmpVar.createSnmpVar(f.name, "", null, " "),
                                   SnmpVar.createSnmpVar(f.name, "1", null, "default"),
                                   SnmpVar.createSnmpVar(f.name, "9", null, "nine")),
                     new ArrayList<SnmpVar>(choice.getValueToChoiceItemMap().values()));

        final PolicyRestriction own = new PolicyRestriction(false);
        f.timeout.setRestriction(own);
        // A leaf without chooser properties gets its own restriction back as the same object.
        assertSame(own, policies.getRestriction(f.timeout, 1));

        f.name.setProperty("User.tableRowChooser.idColumnId", "twenty");
        // An id column that is not a number gives no restriction at all.
        assertNull(policies.getRestriction(f.name, 1));
    }
}

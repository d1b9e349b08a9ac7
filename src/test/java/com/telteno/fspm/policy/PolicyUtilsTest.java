/*
 * Exercises PolicyUtils against the fixture MIB. It covers the result of checkValueAndRestrictions
 * in each case and the extra rules for final PMS address and active protocol leaves. It also
 * covers how a value is shown as text, how a table row is named, and how a value editor's choice
 * gains a value it lacks.
 */
package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRange;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;
import DataFellows.TelteNo.policy.impl.SnmpVarTypes;

import org.junit.Test;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PolicyUtilsTest {

    private final PolicyFixture f = new PolicyFixture();

    private static ValueCheckResult check(final MIBLeaf leaf, final String value,
                                          final PolicyRestriction restriction, final boolean isFinal) {
        return PolicyUtils.checkValueAndRestrictions(leaf, value, restriction, isFinal);
    }

    @Test
    public void checkGivesEachResult() {
        final PolicyRange wide = new PolicyRange(false, 1, 1000);
        assertEquals(ValueCheckResult.VALID_VALUE, check(f.timeout, "90", wide, false));
        // The default's range 1..600 applies too
        assertEquals(ValueCheckResult.VALUE_OUT_OF_RESTRICTION, check(f.timeout, "900", wide, false));
        // A non-number in the INTEGER leaf is an invalid value even with no restriction.
        assertEquals(ValueCheckResult.INVALID_VALUE, check(f.timeout, "ninety", null, false));
        // A range on a text leaf is rejected as a restriction.
        assertEquals(ValueCheckResult.INVALID_RESTRICTION, check(f.name, "x", wide, false));
        final PolicyChoice choice = new PolicyChoice(false, new SnmpVar[] {SnmpVar.createSnmpVar(f.timeout, "1", null)});
        // A choice on the integer timeout is also rejected, though it holds the value checked.
        assertEquals(ValueCheckResult.INVALID_RESTRICTION, check(f.timeout, "1", choice, false));

        f.name.setRequired(true);
        assertEquals(ValueCheckResult.VALUE_REQUIRED_NOT_DEFINED, check(f.name, "", null, false));
        // Hiding the root stops the name from showing, since MIBNode.isShowing also asks each
        // ancestor, and the same empty value now passes.
        f.root.setVisible(false);
        assertEquals(ValueCheckResult.VALID_VALUE, check(f.name, "", null, false));
    }

    @Test
    public void finalPmsAddressAndActiveProtocolNeedTheirOwnValues() {
        final MIBLeaf pms = new MIBLeaf(f.mib, null, PolicyUtils.PMS_ADDRESS_OID, 1, SnmpVarTypes.OCTET_STRING);
        assertEquals(ValueCheckResult.INVALID_VALUE, check(pms, "ftp://pms", null, true));
        assertEquals(ValueCheckResult.INVALID_VALUE, check(pms, "http://", null, true));
        assertEquals(ValueCheckResult.VALID_VALUE, check(pms, "HTTP://pms", null, true));
        assertEquals(ValueCheckResult.VALID_VALUE, check(pms, "ftp://pms", null, false));

        final MIBLeaf protocol = new MIBLeaf(f.mib, null, PolicyUtils.ACTIVE_PROTOCOL_OID, 1, SnmpVarTypes.INTEGER);
        // A final active protocol of "1" is invalid while "2" passes; when not final, "1" passes.
        assertEquals(ValueCheckResult.INVALID_VALUE, check(protocol, "1", null, true));
        assertEquals(ValueCheckResult.VALID_VALUE, check(protocol, "2", null, true));
        assertEquals(ValueCheckResult.VALID_VALUE, check(protocol, "1", null, false));
    }

    @Test
    public void visualRepresentationShowsTimestampsChoiceLabelsAndOneLine() {
        final EffectivePolicies policies = PolicyFixture.emptyPolicies();
        final MIBLeaf stamp = new MIBLeaf(f.mib, f.root, PolicyFixture.ROOT_OID + ".5", 1, SnmpVarTypes.TIMETICKS);
        stamp.setTimestamp(true);
        // The timestamp is in seconds: "60" becomes the Date of 60000 milliseconds, in the default
        // locale's full date and short time, and "0" shows as empty.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(new Date(60000L)),
                     PolicyUtils.getValueVisualRepresentation(stamp, "60", policies, 1));
        assertEquals("", PolicyUtils.getValueVisualRepresentation(stamp, "0", policies, 1));

        f.timeout.setRestriction(new PolicyChoice(false, new SnmpVar[] {SnmpVar.createSnmpVar(f.timeout, "1", null, "On")}));
        assertEquals("On", PolicyUtils.getValueVisualRepresentation(f.timeout, "1", policies, 1));
        // A value missing from the choice is shown as it is.
        assertEquals("7", PolicyUtils.getValueVisualRepresentation(f.timeout, "7", policies, 1));

        f.name.setMultilineRepresentation(true);
        // CR LF and a lone LF each become one space.
        assertEquals("a b c", PolicyUtils.getValueVisualRepresentation(f.name, "a\r\nb\nc", policies, 1));
    }

    @Test
    public void rowNameJoinsTheIndexValuesAsShown() {
        // Position 0 of the firewall table at version 1 is column 10, the security level.
        final MIBLeaf level = f.fwTable.getColumnNode(0, 1);
        level.setRestriction(new PolicyChoice(false, new SnmpVar[] {SnmpVar.createSnmpVar(level, "1", null, "Office")}));
        // The name joins the index values, level then priority, with ", ", showing the level by
        // its choice label.
        assertEquals("Office, 6", PolicyUtils.createPolicyTableRowName(
            new PolicyTableRow("1", "6", "rule", "1", "5"), PolicyFixture.emptyPolicies(), f.fwTable, 1));
    }

    @Test
    public void editorValueMissingFromTheChoiceIsAddedWithTheLeafsLabel() {
        final SnmpVar on = SnmpVar.createSnmpVar(f.timeout, "1", null, "On");
        final SnmpVar off = SnmpVar.createSnmpVar(f.timeout, "2", null, "Off");
        f.timeout.setRestriction(new PolicyChoice(false, new SnmpVar[] {on, off}));
        final PolicyChoice offered = new PolicyChoice(false, new SnmpVar[] {on});

        // Value "2" is missing from the offered choice, so the editor gets a new choice holding
        // the leaf's own items On and Off.
        final SnmpVar edited = PolicyUtils.createSnmpVarForValueEditor(f.timeout, "2", offered);
        assertEquals("2", edited.getValue());
        assertEquals(Arrays.asList(on, off), new ArrayList<SnmpVar>(
            ((PolicyChoice) edited.getPolicyRestriction()).getValueToChoiceItemMap().values()));
        // A value that the offered choice already holds keeps that very restriction.
        assertSame(offered, PolicyUtils.createSnmpVarForValueEditor(f.timeout, "1", offered).getPolicyRestriction());
    }
}

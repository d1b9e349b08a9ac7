/*
 * Stand-in for the maker's policy value types, written from this module's callers.
 */
package DataFellows.TelteNo.policy.impl;

import DataFellows.TelteNo.mib.MIBLeaf;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;

/**
 * A value of a MIB leaf, with the restriction it carries and an optional label.
 */
public final class SnmpVar {

    private final MIBLeaf leaf;
    private final String value;
    private final PolicyRestriction restriction;
    private final String label;

    private SnmpVar(MIBLeaf leaf, String value, PolicyRestriction restriction, String label) {
        this.leaf = leaf;
        this.value = value;
        this.restriction = restriction;
        this.label = label;
    }

    public static SnmpVar createSnmpVar(MIBLeaf leaf, String value, PolicyRestriction restriction) {
        return createSnmpVar(leaf, value, restriction, null);
    }

    public static SnmpVar createSnmpVar(MIBLeaf leaf, String value, PolicyRestriction restriction,
                                        String label) {
        return new SnmpVar(leaf, value, restriction, label);
    }

    public String getValue() {
        return value;
    }

    public PolicyRestriction getPolicyRestriction() {
        return restriction;
    }

    /**
     * Whether the value suits the leaf's type: an integer type needs a number. The restriction is
     * not checked here.
     */
    public boolean isValid() {
        if (SnmpVarTypes.isIntegerType(leaf.getType())) {
            try {
                LongUtils.parseLong(value);
            } catch (FNumberFormatException e) {
                return false;
            }
        }
        return value != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof SnmpVar) {
            final SnmpVar that = (SnmpVar) o;
            return equal(value, that.value) && equal(label, that.label);
        }
        return false;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    /**
     * @return the label, or the value where there is none
     */
    @Override
    public String toString() {
        return label != null ? label : value;
    }
}

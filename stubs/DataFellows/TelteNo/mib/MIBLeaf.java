/*
 * Stand-in for the maker's MIB model, written from this module's callers.
 */
package DataFellows.TelteNo.mib;

import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

/**
 * A MIB leaf: a value of one SNMP type, also a column when its parent is a table entry.
 */
public class MIBLeaf extends MIBNode {

    private final int type;
    private SnmpVar defVal;
    private PolicyRestriction restriction;
    private boolean required;
    private boolean timestamp;
    private boolean multilineRepresentation;

    public MIBLeaf(MIB mib, MIBNode parent, String oid, int version, int type) {
        super(mib, parent, oid, version);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public SnmpVar getDefVal() {
        return defVal;
    }

    /**
     * Sets the default value and the restriction it carries; a null value removes the default.
     */
    public void setDefVal(String value, PolicyRestriction defaultRestriction) {
        defVal = value == null ? null : SnmpVar.createSnmpVar(this, value, defaultRestriction);
    }

    public String getDefaultValue() {
        return defVal == null ? null : defVal.getValue();
    }

    public PolicyRestriction getRestriction() {
        return restriction;
    }

    public void setRestriction(PolicyRestriction restriction) {
        this.restriction = restriction;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isTimestamp() {
        return timestamp;
    }

    public void setTimestamp(boolean timestamp) {
        this.timestamp = timestamp;
    }

    public boolean hasMultilineRepresentation() {
        return multilineRepresentation;
    }

    public void setMultilineRepresentation(boolean multilineRepresentation) {
        this.multilineRepresentation = multilineRepresentation;
    }

    public String getValueVisualRepresentation(String value) {
        return value;
    }
}

/*
 * Stand-in for the maker's policy value types, written from this module's callers.
 */
package DataFellows.TelteNo.policy.impl;

/**
 * A plain restriction: it allows every value and suits every type. Subclasses narrow it.
 */
public class PolicyRestriction {

    private final boolean isFinal;

    public PolicyRestriction(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public boolean isFinal() {
        return isFinal;
    }

    /**
     * Whether the restriction suits a value of that SNMP type.
     */
    public boolean isCorrect(int type) {
        return true;
    }

    public boolean isAcceptable(String value) {
        return true;
    }

    /**
     * @return what both allow; null when both are null, the other when one is
     */
    public static PolicyRestriction getIntersection(final PolicyRestriction a, final PolicyRestriction b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new PolicyRestriction(a.isFinal() || b.isFinal()) {
            @Override
            public boolean isCorrect(int type) {
                return a.isCorrect(type) && b.isCorrect(type);
            }

            @Override
            public boolean isAcceptable(String value) {
                return a.isAcceptable(value) && b.isAcceptable(value);
            }
        };
    }
}

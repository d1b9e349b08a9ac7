/*
 * Stand-in for the maker's policy value types, written from this module's callers.
 */
package DataFellows.TelteNo.policy.impl;

/**
 * SNMP type codes.
 */
public final class SnmpVarTypes {

    public static final int INTEGER = 2;
    public static final int OCTET_STRING = 4;
    public static final int COUNTER = 65;
    public static final int GAUGE = 66;
    public static final int TIMETICKS = 67;

    private SnmpVarTypes() {
    }

    public static boolean isIntegerType(int type) {
        return type == INTEGER || type == COUNTER || type == GAUGE || type == TIMETICKS;
    }
}

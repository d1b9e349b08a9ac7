/*
 * Stand-in for the maker's policy value types, written from this module's callers.
 */
package DataFellows.TelteNo.policy.impl;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;

/**
 * A restriction to the numbers from min to max; it suits integer types only.
 */
public class PolicyRange extends PolicyRestriction {

    private final long min;
    private final long max;

    public PolicyRange(boolean isFinal, long min, long max) {
        super(isFinal);
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean isCorrect(int type) {
        return SnmpVarTypes.isIntegerType(type);
    }

    @Override
    public boolean isAcceptable(String value) {
        try {
            final long number = LongUtils.parseLong(value);
            return number >= min && number <= max;
        } catch (FNumberFormatException e) {
            return false;
        }
    }
}

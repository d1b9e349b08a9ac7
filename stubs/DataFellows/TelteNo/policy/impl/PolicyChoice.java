/*
 * Stand-in for the maker's policy value types, written from this module's callers.
 */
package DataFellows.TelteNo.policy.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A restriction to the values of its items.
 */
public class PolicyChoice extends PolicyRestriction {

    private final Map<String, SnmpVar> valueToChoiceItemMap = new LinkedHashMap<String, SnmpVar>();

    public PolicyChoice(boolean isFinal, SnmpVar[] items) {
        super(isFinal);
        for (final SnmpVar item : items) {
            valueToChoiceItemMap.put(item.getValue(), item);
        }
    }

    public PolicyChoice(SnmpVar[] items, boolean isFinal) {
        this(isFinal, items);
    }

    /**
     * @return value to item, in item order
     */
    public Map<String, SnmpVar> getValueToChoiceItemMap() {
        return valueToChoiceItemMap;
    }

    @Override
    public boolean isAcceptable(String value) {
        return valueToChoiceItemMap.containsKey(value);
    }
}

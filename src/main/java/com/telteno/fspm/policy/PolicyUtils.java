/*
 * Validates policy values against MIB leaf metadata and restrictions, turns raw values into
 * display strings, and builds table rows and their names. checkValueAndRestrictions runs a fixed
 * sequence of checks, relying on isRequired and checkRestriction, and returns the first failing
 * ValueCheckResult. Display strings flow from the EffectivePolicies overload of
 * getValueVisualRepresentation into the restriction-based one, which extends choice lists through
 * addValueToChoiceIfNeeded, as createSnmpVarForValueEditor also does. createPolicyTableRowName
 * reuses that display path for each index value. The only shared state is one static DateFormat
 * used for every timestamp.
 */
package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRange;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.IntList;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Different policy-related methods are assembled here.
 */
public abstract class PolicyUtils {
    public static final String CLIENT_SECURITY_FW_RULES_TABLE = "1.3.6.1.4.1.2213.25.1.10";
    public static final String LINUX_SECURITY_FW_RULES_TABLE ="1.3.6.1.4.1.2213.45.1.60.20";

    public static final String ACTIVE_PROTOCOL_OID = "1.3.6.1.4.1.2213.11.1.14.2";
    public static final String PMS_ADDRESS_OID = "1.3.6.1.4.1.2213.11.1.14.4.2.1";

    public static final char LEVEL_CHAR = '.';
    /**
     * Full date with short time in the default locale; this one instance formats every timestamp.
     */
    private static final DateFormat timestampValueFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,  DateFormat.SHORT);

    /**
     * Checks run in a fixed order and the first failure is returned; isFinal only enables the
     * extra checks on the two OIDs at the end.
     */
    public static ValueCheckResult checkValueAndRestrictions(MIBLeaf leafMibNode, String value,
                                                             PolicyRestriction restriction,  boolean isFinal) {
        int type = leafMibNode.getType();
        // A given restriction must fit the leaf's type before the value itself is examined.
        if (restriction != null && !restriction.isCorrect(type))
            return ValueCheckResult.INVALID_RESTRICTION;        
        SnmpVar defaultValue = leafMibNode.getDefVal();
        PolicyRestriction defaultRestriction = defaultValue == null ? null : defaultValue.getPolicyRestriction();
        // An empty value fails only for visible required leaves; otherwise the combined given and
        // default restriction must still fit the type.
        if (StringUtils.isNullOrEmpty(value))
            if (isRequired(leafMibNode))
                return ValueCheckResult.VALUE_REQUIRED_NOT_DEFINED;
            else{
                PolicyRestriction intersection = PolicyRestriction.getIntersection(restriction, defaultRestriction);
                if(intersection != null && !intersection.isCorrect(type))
                    return ValueCheckResult.INVALID_RESTRICTION;                
            }
        // Only null skips this; an empty string is still parsed into an SnmpVar and must be valid.
        if (value != null && !SnmpVar.createSnmpVar(leafMibNode, value , restriction).isValid())
            return ValueCheckResult.INVALID_VALUE;
        if (restriction instanceof PolicyChoice || restriction instanceof PolicyRange) {            
           if(defaultValue != null){
                // If the default carries a specific restriction subclass, it must be exactly the
                // same class as the given one, so a PolicyChoice against a PolicyRange default
                // yields INVALID_RESTRICTION.
                if(defaultRestriction != null && defaultRestriction.getClass() != PolicyRestriction.class){
                    if(defaultRestriction.getClass() != restriction.getClass())
                         return ValueCheckResult.INVALID_RESTRICTION;
                    else{
                        if(defaultRestriction instanceof PolicyChoice || defaultRestriction instanceof PolicyRange){
                             // The value must satisfy both the given restriction and the default's
                             // restriction.
                             ValueCheckResult checkResult = checkRestriction(value, restriction);
                             if(checkResult != ValueCheckResult.VALID_VALUE)
                                 return checkResult;                              
                            checkResult = checkRestriction(value, defaultRestriction);
                             if(checkResult != ValueCheckResult.VALID_VALUE)
                                 return checkResult;
                        }
                    }
                }else{
                    ValueCheckResult checkResult = checkRestriction(value, restriction);
                     if(checkResult != ValueCheckResult.VALID_VALUE)
                         return checkResult;
                }
           }else{
                ValueCheckResult checkResult = checkRestriction(value, restriction);
                 if(checkResult != ValueCheckResult.VALID_VALUE)
                     return checkResult;
           }
        } else {
            // Also reached with a null restriction, which checkRestriction accepts.
            ValueCheckResult checkResult = checkRestriction(value, restriction);
            if(checkResult != ValueCheckResult.VALID_VALUE)
                return checkResult;
        }
        // These two OID checks apply only when isFinal is true; for the active protocol only the
        // string "2" passes.
        if (leafMibNode.getOid().equals(PMS_ADDRESS_OID))
            if(isFinal && !isPmsAddressValid(value)){
                return ValueCheckResult.INVALID_VALUE;
            }
        if (leafMibNode.getOid().equals(ACTIVE_PROTOCOL_OID))
            if(isFinal && !"2".equals(value)){
                 return ValueCheckResult.INVALID_VALUE;
            }
        return ValueCheckResult.VALID_VALUE;
    }

    private static boolean isPmsAddressValid(String value) {
        return value != null && StringUtils.toLowerCase(value).startsWith("http://") && value.trim().length() > 7;
    }

    /**
     * A required leaf counts only when shown: a table column needs its table showing and itself
     * visible, and any other leaf needs to be showing.
     */
    private static boolean isRequired(MIBLeaf node) {
        if (node.isRequired())
            if (node.getParent() instanceof MIBTableEntry) {
                // Assumes the entry's parent is a MIBTable; the cast throws otherwise.
                MIBTable parentTable = (MIBTable)node.getParent().getParent();
                if (parentTable.isShowing() && node.isVisible())
                    return true;
            } else
                if (node.isShowing())
                    return true;
        return false;
    }

    /**
     * A null value or null restriction always passes.
     */
    public static ValueCheckResult checkRestriction(String value, PolicyRestriction restriction) {
        if (value != null && restriction != null)
            if (!restriction.isAcceptable(value))
                return ValueCheckResult.VALUE_OUT_OF_RESTRICTION;
        return ValueCheckResult.VALID_VALUE;
    }


    /**
     * Columns are filled left to right: index columns take indexValues in order, other columns
     * take nonIndexValues in order, and once those run out the column's default fills in. With 4
     * columns, index column {0}, indexValues ["a"] and nonIndexValues ["x"], the row is ["a", "x",
     * default2, default3]. indexValues must cover every index column or get throws.
     */
    public static PolicyTableRow createPolicyTableRow (boolean inherited, List<String> indexValues,
                                                       List<String> nonIndexValues, MIBTable tableMibNode,
                                                       int mibVersion)
    {
        IntList indexColumns = new IntList(tableMibNode.getIndexColumns(mibVersion));

        int columnCount = tableMibNode.getColumnCount(mibVersion);
        String[] rowValues = new String[columnCount];
        int j = 0;
        int k = 0;
        for (int i = 0; i < rowValues.length; i++)
            if (indexColumns.indexOf(i) != -1)
                rowValues[i] = indexValues.get(j++);
            else if (k < nonIndexValues.size())
                rowValues[i] = nonIndexValues.get(k++);
            else
                rowValues[i] =  tableMibNode.getColumnNode(i, mibVersion).getDefaultValue();
        return new PolicyTableRow(inherited, rowValues);
    }

    public static boolean isFwRulesTable(String tableOid) {
        return CLIENT_SECURITY_FW_RULES_TABLE.equals(tableOid)
                || LINUX_SECURITY_FW_RULES_TABLE.equals(tableOid);
    }

    /**
     * Resolves the effective restriction for this MIB version, then formats with it.
     */
    public static String getValueVisualRepresentation(MIBLeaf leafMibNode, String value, EffectivePolicies policies,
                                                      int mibVersion)
    {
        PolicyRestriction policyRestriction = policies.getRestriction(leafMibNode, mibVersion);
        return getValueVisualRepresentation(leafMibNode, value, policyRestriction);
    }


    public static String getValueVisualRepresentation(MIBLeaf leafMibNode, String value, PolicyRestriction policyRestriction )
    {
        if (StringUtils.isNullOrEmpty(value))
            return "";
        else if (leafMibNode.isTimestamp())
            return getTimestampVisualRepresentation(value);
        else {
            // Without an explicit restriction the leaf's own restriction is used.
            if (policyRestriction == null)
                policyRestriction = leafMibNode.getRestriction();

            if (policyRestriction == null || !(policyRestriction instanceof PolicyChoice)) {
                // Non-choice values go through the leaf's own conversion, then the SnmpVar string
                // form.
                value = leafMibNode.getValueVisualRepresentation(value);
                value = SnmpVar.createSnmpVar(leafMibNode, value, policyRestriction).toString();
            } else {
                // The choice is first extended so the value is a key; if the lookup still yields
                // nothing, the raw value is kept.
                PolicyChoice choice = addValueToChoiceIfNeeded(leafMibNode, value, (PolicyChoice)policyRestriction);
                SnmpVar choiceValue = choice.getValueToChoiceItemMap().get(value);
                if (choiceValue != null)
                    value = choiceValue.toString();
            }
            // Multiline values are collapsed so the result fits on one line.
            if (!StringUtils.isNullOrEmpty(value) && leafMibNode.hasMultilineRepresentation())
                value = StringUtils.convertToSingleLine(value);
        }
        return value;
    }

    private static String getTimestampVisualRepresentation(String value) {
        // The value is taken as seconds: "60" becomes 60000 ms, one minute past the epoch. "0" and
        // unparsable text both give an empty string.
        if (!value.equals("0"))
            try {
                long ms = LongUtils.parseLong(value) * 1000;
                return timestampValueFormat.format(new Date(ms));
            } catch (FNumberFormatException e) {
                return "";
            }
        else
            return "";
    }

    /**
     * Lets an editor show the current value even when it is not among the restriction's choices.
     */
    public static SnmpVar createSnmpVarForValueEditor(MIBLeaf leafMibNode, String value, PolicyRestriction restriction)
    {
        if (restriction instanceof PolicyChoice)
            restriction = addValueToChoiceIfNeeded(leafMibNode, value, (PolicyChoice)restriction);
        return SnmpVar.createSnmpVar(leafMibNode, value, restriction);
    }

    /**
     * Returns the given choice unchanged when the value is already a key. Otherwise it returns a
     * new PolicyChoice with the existing items plus one for the value, leaving the original
     * untouched.
     */
    private static PolicyChoice addValueToChoiceIfNeeded(MIBLeaf leafMibNode, String value, PolicyChoice policyRestriction) {
        Map<String, SnmpVar> valuesToChoicesMapInCurrentMibVersion = policyRestriction.getValueToChoiceItemMap();
        if (valuesToChoicesMapInCurrentMibVersion.containsKey(value))
            return policyRestriction;
        else {
            List<SnmpVar> choices = new ArrayList<SnmpVar>(valuesToChoicesMapInCurrentMibVersion.values());
            // The same OID looked up in the latest MIB version may offer a proper item for a value
            // the current version lacks.
            MIBLeaf thisLeafInLatestMib =  (MIBLeaf)leafMibNode.getMib().getNode(leafMibNode.getOid(), leafMibNode.getMib().getLatestVersion());
            SnmpVar addChoice = null;
            PolicyRestriction restriction = thisLeafInLatestMib.getRestriction();
            if (restriction != null) {
                // Assumes the latest version's restriction is a PolicyChoice; the cast throws
                // otherwise.
                Map<String, SnmpVar> valuesToChoicesMapInLatestMibVersion = ((PolicyChoice)restriction).getValueToChoiceItemMap();
                if (valuesToChoicesMapInLatestMibVersion.containsKey(value))
                    addChoice = valuesToChoicesMapInLatestMibVersion.get(value);
            }
            if (addChoice == null)
                addChoice = SnmpVar.createSnmpVar(leafMibNode, value, null, StringUtils.isNullOrEmpty(value) ? " " : null);
            choices.add(addChoice);
            return new PolicyChoice(choices.toArray(new SnmpVar[choices.size()]), false);
        }
    }

    /**
     * Joins the rendered index values with ", ", so index values "1" and "abc" give "1, abc" once
     * each is formatted. Both branches render identically and differ only by the separator. The
     * counter i keeps each value paired with its own index column.
     */
    public static String createPolicyTableRowName(PolicyTableRow policyTableRow, final EffectivePolicies policies,
                                                  MIBTable tableMibNode, int mibVersion)
    {
        int[] indexColumns = tableMibNode.getIndexColumns(mibVersion);
        List<String> indexValues = policyTableRow.getIndexValues(indexColumns);
        StringBuilder rowNameBuilder = new StringBuilder();
        int i = 0;
        for (String indexValue : indexValues)
            if (rowNameBuilder.length() > 0) {
                rowNameBuilder.append(", ");
                final MIBLeaf columnNode = tableMibNode.getColumnNode(indexColumns[i++], mibVersion);
                rowNameBuilder.append(getValueVisualRepresentation(columnNode, indexValue, policies, mibVersion));
            } else {
                final MIBLeaf columnNode = tableMibNode.getColumnNode(indexColumns[i++], mibVersion);
                rowNameBuilder.append(getValueVisualRepresentation(columnNode, indexValue, policies, mibVersion));
            }
        return rowNameBuilder.toString();
    }
}

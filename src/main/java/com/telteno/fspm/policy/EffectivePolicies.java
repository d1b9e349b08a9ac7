/*
 * Answers effective policy questions for one domain by reading a DomainPolicies delegate and
 * falling back to MIB defaults when the domain holds no value. Leaf values fall back to the leaf's
 * default SnmpVar, and final flags fall back to that default's restriction or the table's
 * final-by-default flag. Tables are built by a TableInheritanceAlgorithm chosen by table OID and
 * are cached per OID and MIB version in this instance. For leaves whose allowed values come from
 * another table, getTableRowChooserProperties supplies the table OID, id and name columns and row
 * filters. getRestriction then turns the matching rows of that table's effective PolicyTable into
 * a PolicyChoice.
 */
package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FCollections;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EffectivePolicies
{
    /**
     * Wraps the empty non-root DomainPolicies constant; toString recognises this instance by
     * identity.
     */
    public static final EffectivePolicies EMPTY_EFFECTIVE_POLICIES =
        new EffectivePolicies(DomainPolicies.EMPTY_NON_ROOT_DOMAIN_POLICIES);

    /**
     * These short OIDs are compared with a leaf's short OID in getTableRowChooserProperties to
     * pick hard-coded chooser settings.
     */
    private static final String INTERNET_SHIELD_DEFAULT_SECURITY_LEVEL =
        "2213.25.1.30.20";
    private static final String INTERNET_SHIELD_ACTIVE_SECURITY_LEVEL =
        "2213.25.1.30.30";

    private static final String INTERNET_SHIELD_AUTOSELECT_SECURITY_LEVEL =
        "2213.25.1.30.40.1.20";

    private static final String INTERNET_SHIELD_STATUS_ACTIVE_SECURITY_LEVEL =
        "2213.25.2.50.10";

    private static final String LINUX_SECURITY_MINIMUM_SECURITY_LEVEL =
        "2213.45.1.60.40.30";
    private static final String LINUX_SECURITY_ACTIVE_SECURITY_LEVEL =
        "2213.45.1.60.40.40";

    private static final String LINUX_SECURITY_STATUS_ACTIVE_SECURITY_LEVEL =
        "2213.45.2.60.40.50";


    /**
     * Property prefix for controlling how table row entries for choice lists are
     * determined.
     */
    private static final String TABLE_ROW_CHOOSER = "User.tableRowChooser.";

    /**
     * Property prefix for controlling how table row entries should be filtered.
     */
    private static final String TABLE_ROW_CHOOSER_FIELD_REGEX =
        TABLE_ROW_CHOOSER + "rowFilter.fieldRegex.";

    /**
     * Public so other code can read the chooser table OID from a property map built here.
     */
    public static final String TABLE_ROW_CHOOSER_TABLE_OID =
        TABLE_ROW_CHOOSER + "tableOid";

    private static final String TABLE_ROW_CHOOSER_ID_COLUMN_ID =
        TABLE_ROW_CHOOSER + "idColumnId";

    private static final String TABLE_ROW_CHOOSER_NAME_COLUMN_ID =
        TABLE_ROW_CHOOSER + "nameColumnId";

    /**
     * Only the presence of this key is tested, so any value, even "false", suppresses the empty
     * choice.
     */
    private static final String TABLE_ROW_CHOOSER_TREAT_AS_REQUIRED =
        TABLE_ROW_CHOOSER + "mandatoryRequired";

    /**
     * Field pattern for row filter field specifier.
     * Group 1 is column number.
     */
    private static final Pattern ROW_FILTER_FIELD_REGEX_PROP_PATTERN =
        Pattern.compile(TABLE_ROW_CHOOSER_FIELD_REGEX + "(\\d+)");

    /** Matches table row chooser property names */
    private static final Pattern PROP_FILTER_REGEX_PATTERN =
        Pattern.compile(TABLE_ROW_CHOOSER + ".*");

    /** Delegated objects **/
    private final DomainPolicies delegate;
    /**
     * Keyed by table OID plus "@" plus MIB version. Entries are never removed; the delegate field
     * is final and DomainPolicies has no setters.
     */
    private final Map<String, PolicyTable> policyTableCache =
        new HashMap<String, PolicyTable>();

    public EffectivePolicies(final DomainPolicies domainPolicies)
    {
        AssertUtils.checkParamIsNotNull(domainPolicies);
        delegate = domainPolicies;
    }

    public String getLeafSetting(final MIBLeaf leafMibNode)
    {
        // The domain's value comes first, then the MIB default's value, else null; an empty string
        // set in the domain is returned as is and not replaced by the default.
        final String value = delegate.getLeafSetting(leafMibNode.getOid());
        if (value != null) {
            return value;
        }
        else {
            final SnmpVar mibDefault = leafMibNode.getDefVal();
            if (mibDefault != null) {
                return mibDefault.getValue();
            }
            else {
                return null;
            }
        }
    }

    public boolean isLeafSettingInherited(final MIBLeaf leafMibNode)
    {
        return delegate.isLeafSettingInherited(leafMibNode.getOid());
    }

    public boolean isFinal(final MIBNode mibNode)
    {
        // A non-null domain flag, true or false, overrides every MIB default.
        final Boolean value = delegate.getFinal(mibNode.getOid());
        if (value != null) {
            return value;
        }
        else if (mibNode instanceof MIBLeaf) {
            final MIBLeaf leafMibNode = (MIBLeaf) mibNode;
            final SnmpVar defaultValue = leafMibNode.getDefVal();
            // For a leaf, the default counts as final only when it exists, carries a restriction,
            // and that restriction reports final.
            return defaultValue != null &&
                   defaultValue.getPolicyRestriction() != null &&
                   defaultValue.getPolicyRestriction().isFinal();
        }
        else if (mibNode instanceof MIBTable) {
            final MIBTable tableMibNode = (MIBTable) mibNode;
            return tableMibNode.isFinalByDefault();
        }
        else {
            return false;
        }
    }

    public boolean isFinalInherited(final MIBNode mibNode)
    {
        return delegate.isFinalInherited(mibNode.getOid());
    }

    public PolicyTable getTable(final MIBTable tableMibNode,
                                final int mibVersion)
    {
        // Example: a table with OID "1.2.3" at MIB version 5 is cached under "1.2.3@5", so each
        // version of the same table gets its own entry.
        final String cacheKey = tableMibNode.getOid() + "@" + mibVersion;
        PolicyTable table = policyTableCache.get(cacheKey);
        if (table == null) {
            final TableInheritanceAlgorithm tableInheritanceAlgorithm =
                getTableInheritanceAlgorithm(tableMibNode);
            table = tableInheritanceAlgorithm.createPolicyTable(tableMibNode,
                                                                mibVersion,
                                                                delegate);
            policyTableCache.put(cacheKey, table);
        }
        return table;
    }

    public TableInheritanceAlgorithm getTableInheritanceAlgorithm(final MIBTable tableMibNode)
    {
        // Tables that PolicyUtils.isFwRulesTable accepts get FwRulesTableInheritanceAlgorithm;
        // every other table uses the default algorithm.
        if (PolicyUtils.isFwRulesTable(tableMibNode.getOid())) {
            return FwRulesTableInheritanceAlgorithm.INSTANCE;
        }
        else {
            return DefaultTableInheritanceAlgorithm.INSTANCE;
        }
    }

    public PolicyRestriction getRestriction(final MIBLeaf leafMibNode,
                                            final int mibVersion)
    {
        // A null map means the leaf lacks complete chooser settings and keeps its own MIB
        // restriction.
        final Map<String, String> tableRowChooserProperties =
            getTableRowChooserProperties(leafMibNode);
        if (tableRowChooserProperties != null) {
            final String tableOid =
                tableRowChooserProperties.get(TABLE_ROW_CHOOSER_TABLE_OID);
            // The node found for the chooser table OID is cast to MIBTable, so the OID must name a
            // table in that MIB version.
            final MIBTable tableMibNode =
                (MIBTable) leafMibNode.getMib().getNode(tableOid, mibVersion);
            // Going through getTable means choices reflect the domain's effective rows plus
            // default rows, and reuse the cache.
            final PolicyTable table = getTable(tableMibNode, mibVersion);
            return getRestriction(leafMibNode,
                                  tableMibNode.getEntry(mibVersion),
                                  mibVersion,
                                  table,
                                  tableRowChooserProperties);
        }
        else {
            return leafMibNode.getRestriction();
        }
    }

    public static PolicyRestriction getRestriction(final MIBLeaf leafMibNode,
                                                   final MIBTableEntry tableEntryMibNode,
                                                   final int mibVersion,
                                                   final PolicyTable table,
                                                   final Map<String, String> tableRowChooserProperties)
    {
        // Column numbers from the properties become positions in each row's value array through
        // MIBTableEntry.indexOf.
        final int idFieldIndex =
            getIdColumnId(tableEntryMibNode, mibVersion, tableRowChooserProperties);
        final int nameFieldIndex =
            getNameColumnId(tableEntryMibNode, mibVersion, tableRowChooserProperties);
        // A negative id position, such as from an id column that does not parse, gives no choice
        // list and a null result.
        if (idFieldIndex >= 0) {
            // LinkedHashSet keeps the empty choice first, followed by the rows in PolicyTable
            // order.
            final Set<SnmpVar> choices =
                new LinkedHashSet<SnmpVar>(FCollections.getHashMapCapacity(table.getRows().size()));
            if (tableRowChooserProperties.get(TABLE_ROW_CHOOSER_TREAT_AS_REQUIRED) != null ||
                leafMibNode.isRequired()) {
                // Don't add empty value if MIB node is mandatory
            }
            else {
                // Add empty choice as value
                choices.add(SnmpVar.createSnmpVar(leafMibNode, "", null, " "));
            }
            for (final PolicyTableRow row : table.getRows()) {
                final String[] values = row.valuesToArray();
                if (rowMatches(values, tableRowChooserProperties, tableEntryMibNode, mibVersion)) {
                    // An empty name becomes null, and if the id is also empty the label " " is
                    // used instead. Example: id "" with name "" gives " ", while id "3" with name
                    // "" gives a null label.
                    final String id = values[idFieldIndex];
                    final String name = StringUtils.normalizeEmptyToNull(values[nameFieldIndex]);
                    choices.add(SnmpVar.createSnmpVar(
                        leafMibNode,
                        id,
                        null,
                        (name == null && StringUtils.isNullOrEmpty(id))
                      ? " "
                      : name));
                }
            }
            return new PolicyChoice(false, choices.toArray(new SnmpVar[choices.size()]));
        }
        return null;
    }

    private static boolean rowMatches(final String[] values,
                                      final Map<String, String> tableRowChooserProperties,
                                      final MIBTableEntry tableEntryMibNode,
                                      final int mibVersion)
    {
        // A row must satisfy every field-regex property; other chooser properties do not match the
        // pattern and are skipped.
        for (final Map.Entry<String, String> entry : tableRowChooserProperties.entrySet()) {
            try {
                final String propertyName = entry.getKey();
                final Matcher matcher = ROW_FILTER_FIELD_REGEX_PROP_PATTERN.matcher(propertyName);
                if (matcher.matches()) {
                    // Example: property "User.tableRowChooser.rowFilter.fieldRegex.80" with value
                    // "1" requires the column 80 value to be exactly "1", because String.matches
                    // tests the whole string.
                    final int columnId = IntegerUtils.parseInt(matcher.group(1));
                    final int fieldIndex = tableEntryMibNode.indexOf(columnId, mibVersion);
                    if (!values[fieldIndex].matches(entry.getValue())) {
                        return false;
                    }
                }
            }
            catch (FNumberFormatException ignore) {
                // A column number that does not parse rejects the row instead of skipping that
                // filter.
                return false;
            }
        }
        return true;
    }

    private static int getIdColumnId(final MIBTableEntry tableMibEntry,
                                     final int mibVersion,
                                     final Map<String, String> tableRowChooserProperties)
    {
        try {
            final int columnId =
                IntegerUtils.parseInt(tableRowChooserProperties.get(TABLE_ROW_CHOOSER_ID_COLUMN_ID));
            return tableMibEntry.indexOf(columnId, mibVersion);
        }
        catch (FNumberFormatException ignore) {
            // -1 tells getRestriction that no choice list can be built.
            return -1;
        }
    }

    private static int getNameColumnId(final MIBTableEntry tableMibEntry,
                                       final int mibVersion,
                                       final Map<String, String> tableRowChooserProperties)
    {
        try {
            final String nameId = tableRowChooserProperties.get(TABLE_ROW_CHOOSER_NAME_COLUMN_ID);
            // When the name column is missing, empty or does not parse, the id column also serves
            // as the label column.
            if (!StringUtils.isNullOrEmpty(nameId)) {
                final int columnId = IntegerUtils.parseInt(nameId);
                return tableMibEntry.indexOf(columnId, mibVersion);
            }
        }
        catch (FNumberFormatException ignore) {
            // go to default section
        }
        return getIdColumnId(tableMibEntry, mibVersion, tableRowChooserProperties);
    }

    /**
     * Some table row chooser settings are hard coded for known leaves;
     * others are read from the leaf properties.
     * @param leafMibNode leaf we want to fetch properties from
     * @return map of properties, or null if leaf has no table row chooser data
     */
    public static Map<String, String> getTableRowChooserProperties(final MIBLeaf leafMibNode)
    {
        Map<String, String> result = new HashMap<String, String>(32);
        final String oid = leafMibNode.getShortOid();
        if (!StringUtils.isNullOrEmpty(oid)) {
            // Hard-coded leaves return a complete map at once and never read their own properties;
            // the two groups differ only in table OID and in which leaves get the extra filters.
            if (INTERNET_SHIELD_DEFAULT_SECURITY_LEVEL.equals(oid) ||
                INTERNET_SHIELD_ACTIVE_SECURITY_LEVEL.equals(oid) ||
                INTERNET_SHIELD_AUTOSELECT_SECURITY_LEVEL.equals(oid) ||
                INTERNET_SHIELD_STATUS_ACTIVE_SECURITY_LEVEL.equals(oid)) {
                result.put(TABLE_ROW_CHOOSER_TABLE_OID, "1.3.6.1.4.1.2213.25.1.30.10");
                result.put(TABLE_ROW_CHOOSER_ID_COLUMN_ID, "10");
                result.put(TABLE_ROW_CHOOSER_NAME_COLUMN_ID, "20");
                // Only this leaf also requires column 80 to equal "1"; the second group does the
                // same for LINUX_SECURITY_MINIMUM_SECURITY_LEVEL.
                if (INTERNET_SHIELD_DEFAULT_SECURITY_LEVEL.equals(oid)) {
                    result.put(TABLE_ROW_CHOOSER_FIELD_REGEX + "80", "1");
                }
                // Every hard-coded leaf except the status one limits column 60 to "0" or "1".
                if (!INTERNET_SHIELD_STATUS_ACTIVE_SECURITY_LEVEL.equals(oid)) {
                    result.put(TABLE_ROW_CHOOSER_FIELD_REGEX + "60", "[0-1]");
                }
                result.put(TABLE_ROW_CHOOSER_TREAT_AS_REQUIRED, "true");
                return result;
            } else if (LINUX_SECURITY_MINIMUM_SECURITY_LEVEL.equals(oid) ||
                LINUX_SECURITY_ACTIVE_SECURITY_LEVEL.equals(oid) ||
                LINUX_SECURITY_STATUS_ACTIVE_SECURITY_LEVEL.equals(oid)) {
                result.put(TABLE_ROW_CHOOSER_TABLE_OID, "1.3.6.1.4.1.2213.45.1.60.40.10");
                result.put(TABLE_ROW_CHOOSER_ID_COLUMN_ID, "10");
                result.put(TABLE_ROW_CHOOSER_NAME_COLUMN_ID, "20");
                if (LINUX_SECURITY_MINIMUM_SECURITY_LEVEL.equals(oid)) {
                    result.put(TABLE_ROW_CHOOSER_FIELD_REGEX + "80", "1");
                }
                if (!LINUX_SECURITY_STATUS_ACTIVE_SECURITY_LEVEL.equals(oid)) {
                    result.put(TABLE_ROW_CHOOSER_FIELD_REGEX + "60", "[0-1]");
                }
                result.put(TABLE_ROW_CHOOSER_TREAT_AS_REQUIRED, "true");
                return result;
            }
        }

        // Read table row chooser properties defined on the leaf
        final Enumeration<String> e = leafMibNode.enumerateProperties();
        // Copies every leaf property whose name starts with the chooser prefix, so table, columns
        // and filters can be set per leaf.
        while (e.hasMoreElements()) {
            final String propName = e.nextElement();
            if (PROP_FILTER_REGEX_PATTERN.matcher(propName).matches()) {
                result.put(propName, (String) leafMibNode.getProperty(propName));
            }
        }
        // Without both a table OID and an id column the properties cannot drive a choice list, so
        // null is returned.
        if (result.size() == 0 ||
            !result.containsKey(TABLE_ROW_CHOOSER_TABLE_OID) ||
            !result.containsKey(TABLE_ROW_CHOOSER_ID_COLUMN_ID)) {
            result = null;
        }
        return result;
    }

    @Override
    public String toString()
    {
        if (this == EMPTY_EFFECTIVE_POLICIES) {
            return "EffectivePolicyValues.EMPTY_EFFECTIVE_POLICY_VALUES";
        }
        else {
            return "EffectivePolicyValues [delegate=" + delegate + ']';
        }
    }

}

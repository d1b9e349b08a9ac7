/*
 * Holds one domain's policy values: leaf settings, final flags and table rows keyed by OID, each
 * paired with a record of which entries were inherited rather than set in the domain. New states
 * come from the with* methods, which copy every collection into a fresh instance and replace one
 * pair, so no method alters an existing instance's collections. Lookups treat an OID with no entry
 * as inherited. Equality covers all eight fields, which lets readResolve map deserialized empty
 * non-root instances onto the shared constant.
 */
package com.telteno.fspm.policy;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Domain policy value set.
 */
public final class DomainPolicies
    implements Serializable
{
    /**
     * Shared empty instance, neither root nor distributed; readResolve returns it for any
     * deserialized instance equal to it.
     */
    public static final DomainPolicies EMPTY_NON_ROOT_DOMAIN_POLICIES =
        new DomainPolicies(false, false);

    private static final long serialVersionUID = -6415879613525067610L;

    private Map<String, String> leafSettings;
    private Set<String> inheritedLeafSettings;
    private Map<String, Boolean> finalSettings;
    private Set<String> inheritedFinalSettings;
    /**
     * The outer key is the table OID; each inner map goes from a row's index values to its
     * non-index values.
     */
    private Map<String, Map<List<String>, List<String>>> tableRows;
    /**
     * For each table OID, the index value lists of rows that were inherited.
     */
    private Map<String, Set<List<String>>> inheritedTableRows;
    private final boolean rootDomain;
    private final boolean distributed;

    public DomainPolicies withLeafSettings(
            final Map<String, String> leafSettings,
            final Set<String> inheritedLeafSettings) {
        // Root and distributed flags carry over and only the leaf pair is replaced. The HashMap
        // and HashSet copy constructors throw NullPointerException on null arguments and copy only
        // the top level, so the inner row maps of tableRows stay shared with this instance.
        final DomainPolicies newPolicies = new DomainPolicies(rootDomain, distributed);

        newPolicies.leafSettings = new HashMap<String, String>(leafSettings);
        newPolicies.inheritedLeafSettings = new HashSet<String>(inheritedLeafSettings);
        newPolicies.finalSettings = new HashMap<String, Boolean>(finalSettings);
        newPolicies.inheritedFinalSettings = new HashSet<String>(inheritedFinalSettings);
        newPolicies.tableRows = new HashMap<String, Map<List<String>, List<String>>>(tableRows);
        newPolicies.inheritedTableRows = new HashMap<String, Set<List<String>>>(inheritedTableRows);

        return newPolicies;
    }

    public DomainPolicies withFinalSettings(
            final Map<String, Boolean> finalSettings,
            final Set<String> inheritedFinalSettings) {
        // Copies the same way as withLeafSettings, but replaces the final-flag pair.
        final DomainPolicies newPolicies = new DomainPolicies(rootDomain, distributed);

        newPolicies.leafSettings = new HashMap<String, String>(leafSettings);
        newPolicies.inheritedLeafSettings = new HashSet<String>(inheritedLeafSettings);
        newPolicies.finalSettings = new HashMap<String, Boolean>(finalSettings);
        newPolicies.inheritedFinalSettings = new HashSet<String>(inheritedFinalSettings);
        newPolicies.tableRows = new HashMap<String, Map<List<String>, List<String>>>(tableRows);
        newPolicies.inheritedTableRows = new HashMap<String, Set<List<String>>>(inheritedTableRows);

        return newPolicies;
    }

    public DomainPolicies withTableSettings(
            final Map<String, Map<List<String>, List<String>>> tableRows,
            final Map<String, Set<List<String>>> inheritedTableRows) {
        // Copies the same way as withLeafSettings, but replaces the table-row pair; the per-table
        // inner maps passed in are stored without duplication.
        final DomainPolicies newPolicies = new DomainPolicies(rootDomain, distributed);

        newPolicies.leafSettings = new HashMap<String, String>(leafSettings);
        newPolicies.inheritedLeafSettings = new HashSet<String>(inheritedLeafSettings);
        newPolicies.finalSettings = new HashMap<String, Boolean>(finalSettings);
        newPolicies.inheritedFinalSettings = new HashSet<String>(inheritedFinalSettings);
        newPolicies.tableRows = new HashMap<String, Map<List<String>, List<String>>>(tableRows);
        newPolicies.inheritedTableRows = new HashMap<String, Set<List<String>>>(inheritedTableRows);

        return newPolicies;
    }

    public DomainPolicies(final boolean rootDomain, final boolean distributed)
    {
        this.rootDomain = rootDomain;
        this.distributed = distributed;
        // Starts with immutable empty collections, so a fresh instance answers every lookup as
        // absent and inherited until a with* method supplies data.
        this.leafSettings = Collections.emptyMap();
        this.inheritedLeafSettings = Collections.emptySet();
        this.finalSettings = Collections.emptyMap();
        this.inheritedFinalSettings = Collections.emptySet();
        this.tableRows = Collections.emptyMap();
        this.inheritedTableRows = Collections.emptyMap();
    }

    public boolean isRootDomain()
    {
        return rootDomain;
    }

    public boolean isDistributed() {
        return distributed;
    }

    public String getLeafSetting(final String oid)
    {
        return leafSettings.get(oid);
    }

    public boolean isLeafSettingInherited(final String oid)
    {
        // Inherited when no value is set, or when a value is present but listed as inherited; e.g.
        // with leafSettings {a=1} and inheritedLeafSettings {a}, both a and any unset OID report
        // true.
        return !leafSettings.containsKey(oid) || inheritedLeafSettings.contains(oid);
    }

    public Boolean getFinal(final String oid)
    {
        return finalSettings.get(oid);
    }

    public boolean isFinalInherited(final String oid)
    {
        // Applies the same rule as isLeafSettingInherited to final flags.
        return !finalSettings.containsKey(oid) || inheritedFinalSettings.contains(oid);
    }

    public Map<List<String>, List<String>> getTableRows(final String oid)
    {
        return tableRows.get(oid);
    }

    public boolean isTableRowInherited(final String oid,
                                       final List<String> indexes)
    {
        final Map<List<String>, List<String>> tableRows = this.tableRows.get(oid);
        final Set<List<String>> inheritedRows = this.inheritedTableRows.get(oid);
        // A row counts as inherited when its table has no rows, its index values are absent, or
        // they are in the inherited set; e.g. rows {[1],[2]} with inherited {[2]} give false only
        // for [1].
        return tableRows == null ||
               !tableRows.containsKey(indexes) ||
               (inheritedRows != null && inheritedRows.contains(indexes));
    }

    protected Object readResolve() {
        // Map and Set equality is by content, so an instance holding empty HashMaps from with*
        // calls also equals the constant and is replaced by it.
        if (EMPTY_NON_ROOT_DOMAIN_POLICIES.equals(this)) {
            return EMPTY_NON_ROOT_DOMAIN_POLICIES;
        } else {
            return this;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final DomainPolicies that = (DomainPolicies) o;

        return rootDomain == that.rootDomain && distributed == that.distributed &&
               finalSettings.equals(that.finalSettings) &&
               inheritedFinalSettings.equals(that.inheritedFinalSettings) &&
               leafSettings.equals(that.leafSettings) &&
               inheritedLeafSettings.equals(that.inheritedLeafSettings) &&
               tableRows.equals(that.tableRows) &&
               inheritedTableRows.equals(that.inheritedTableRows);

    }

    @Override
    public int hashCode() {
        // Mixes the same eight fields that equals compares, so equal instances get equal hash
        // codes.
        int result = leafSettings.hashCode();
        result = 31 * result + inheritedLeafSettings.hashCode();
        result = 31 * result + finalSettings.hashCode();
        result = 31 * result + inheritedFinalSettings.hashCode();
        result = 31 * result + tableRows.hashCode();
        result = 31 * result + inheritedTableRows.hashCode();
        result = 31 * result + (rootDomain ? 1 : 0);
        result = 31 * result + (distributed ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DomainPolicyValues{" + "leafSettings=" + leafSettings +
            ", leafSettingsInheritedFrom=" + inheritedLeafSettings +
            ", finalSettings=" + finalSettings +
            ", finalSettingsInheritedFrom=" + inheritedFinalSettings +
            ", tableRowSettings=" + tableRows +
            ", tableRowSettingsInheritedFrom=" + inheritedTableRows +
            ", rootDomain=" + rootDomain + '}';
    }

}

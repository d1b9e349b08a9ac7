package com.telteno.fspm.policy;

import DataFellows.TelteNo.mib.MIBTable;

import java.util.List;
import java.util.Map;

/*
* An interface for different table inheritance algorithms
*/
public interface TableInheritanceAlgorithm {
    /**
     * Builds the table for the given MIB version from the domain's policies.
     */
    PolicyTable createPolicyTable(MIBTable tableMibNode, int mibVersion, DomainPolicies domainPolicies);
    /**
     * Builds the table from explicitly given inherited and local values.
     */
    PolicyTable createPolicyTable(MIBTable tableMibNode, int mibVersion, boolean inherited,
                                  Map<List<String>, List<String>> inheritedValues,
                                  Map<List<String>, List<String>> localValues);
}

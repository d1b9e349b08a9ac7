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
     * Builds the table from explicitly given rows and the rows set in the domain itself.
     */
    PolicyTable createPolicyTable(MIBTable tableMibNode, int mibVersion, boolean rootDomain,
                                  Map<List<String>, List<String>> tableRows,
                                  Map<List<String>, List<String>> domainTableRows);
}

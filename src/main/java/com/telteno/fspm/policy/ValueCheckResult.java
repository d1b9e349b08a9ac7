package com.telteno.fspm.policy;

/**
 * Possible results of checking a value set for a policy.
 */
public enum ValueCheckResult {
    /**
     * The only success result; every other constant reports a failed check.
     */
    VALID_VALUE,
    INVALID_VALUE,
    VALUE_REQUIRED_NOT_DEFINED,
    VALUE_OUT_OF_RESTRICTION,
    INVALID_RESTRICTION
}

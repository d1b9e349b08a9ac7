/*
 * Checks two rules of DomainPolicies. Each with-method returns a new value that keeps the old
 * value's other settings and replaces only its own kind. Java serialization gives back the shared
 * empty non-root constant as that very object, while other values come back equal but distinct.
 */
package com.telteno.fspm.policy;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DomainPoliciesTest {

    @Test
    public void withMethodsReturnNewValuesAndLeaveTheOldOneAsItWas() {
        final Set<String> none = Collections.emptySet();
        // The first argument is the root flag, as the isRootDomain assertion below shows; it
        // survives the three with-calls that follow.
        final DomainPolicies empty = new DomainPolicies(true, false);
        final DomainPolicies leaves = empty.withLeafSettings(Collections.singletonMap("1.1", "a"), none);
        final DomainPolicies flags = leaves.withFinalSettings(Collections.singletonMap("1.1", true), none);
        final Map<List<String>, List<String>> rows =
            Collections.singletonMap(Arrays.asList("1"), Arrays.asList("x"));
        final DomainPolicies all = flags.withTableSettings(Collections.singletonMap("1.2", rows),
                                                           Collections.<String, Set<List<String>>>emptyMap());
        // Each earlier value still lacks what a later call added: empty has no leaf, leaves has no
        // final flag and flags has no rows.
        assertNull(empty.getLeafSetting("1.1"));
        assertNull(leaves.getFinal("1.1"));
        assertNull(flags.getTableRows("1.2"));
        assertEquals("a", all.getLeafSetting("1.1"));
        assertEquals(Boolean.TRUE, all.getFinal("1.1"));
        // The row is not inherited, because the second map given to withTableSettings is empty.
        assertFalse(all.isTableRowInherited("1.2", Arrays.asList("1")));
        assertTrue(all.isRootDomain());

        final DomainPolicies changed = all.withLeafSettings(Collections.singletonMap("1.1", "b"), none);
        assertEquals("a", all.getLeafSetting("1.1"));
        // Swapping the leaf settings keeps the final flags and table rows carried over from all.
        assertEquals(Boolean.TRUE, changed.getFinal("1.1"));
        assertEquals(rows, changed.getTableRows("1.2"));
    }

    @Test
    public void emptyNonRootPoliciesStayOneObjectAcrossSerialization() throws Exception {
        assertSame(DomainPolicies.EMPTY_NON_ROOT_DOMAIN_POLICIES,
                   readBack(DomainPolicies.EMPTY_NON_ROOT_DOMAIN_POLICIES));
        final DomainPolicies root = new DomainPolicies(true, false);
        final Object rootReadBack = readBack(root);
        assertEquals(root, rootReadBack);
        assertNotSame(DomainPolicies.EMPTY_NON_ROOT_DOMAIN_POLICIES, rootReadBack);
    }

    /**
     * Round-trips the value through Java serialization in memory; closing the output stream first
     * flushes every byte before it is read back.
     */
    private static Object readBack(final DomainPolicies policies) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(policies);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}

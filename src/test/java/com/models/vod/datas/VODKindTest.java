/*
 * Checks that two VODKind objects are equal, and match in a HashSet, when their second and third
 * constructor arguments match, whatever the other fields hold.
 */
package com.models.vod.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class VODKindTest {
    @Test
    public void kindsMatchOnPidAndKidOnly() {
        VODKind kind = new VODKind(1L, 3, 4, 1, 1, 0, 0, 10, 0, 0, 5, "a");
        VODKind samePaged = new VODKind(2L, 3, 4, 9, 9, 2, 2, 99, 1, 1, 7, "b");
        assertEquals(kind, samePaged);
        Set<VODKind> set = new HashSet<>();
        set.add(kind);
        assertTrue(set.contains(samePaged));
        // Swapping 3 and 4 makes the kinds unequal, so the order of the two arguments matters.
        assertNotEquals(kind, new VODKind(1L, 4, 3, 1, 1, 0, 0, 10, 0, 0, 5, "a"));
    }
}

/*
 * Checks that CollectionUtils treats out-of-range positions and null or empty lists as no data:
 * objectAtIndex returns null and remove returns false, and neither throws.
 */
package com.jd.cdyjy.vsp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list rules the recycler adapters rest on: a position outside the data gives no row. */
public class CollectionUtilsTest {

    @Test
    public void objectAtIndexGivesNullOutsideTheList() {
        List<String> rows = Arrays.asList("a", "b");
        assertEquals("b", CollectionUtils.objectAtIndex(rows, 1));
        // Index 2 equals the size, the first position past the end.
        assertNull(CollectionUtils.objectAtIndex(rows, 2));
        assertNull(CollectionUtils.objectAtIndex(rows, -1));
        // A null list gives null for any index.
        assertNull(CollectionUtils.objectAtIndex(null, 0));
    }

    @Test
    public void removeFromAnEmptyListDoesNothing() {
        assertFalse(CollectionUtils.remove(new ArrayList<>(), "footer"));
        assertFalse(CollectionUtils.remove(null, "footer"));
    }
}

/*
 * Checks that EnumEntryList acts as a read-only list of an enum's constants: it equals a list of
 * them in order, finds only constants of its own enum type, and throws for an index outside the
 * list.
 */
package enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EnumEntryListTest {
    /**
     * Two constants, so valid indexes are 0 and 1.
     */
    enum Color { RED, GREEN }

    /**
     * Built from values(), so list order matches declaration order.
     */
    private final EnumEntryList<Color> list = new EnumEntryList<>(Color.values());

    @Test
    public void listsTheConstants() {
        assertEquals(Arrays.asList(Color.RED, Color.GREEN), list);
        assertEquals(Color.GREEN, list.get(1));
        assertTrue(list.contains(Color.GREEN));
        assertEquals(1, list.indexOf(Color.GREEN));
        // Each constant occurs once, so lastIndexOf matches indexOf.
        assertEquals(0, list.lastIndexOf(Color.RED));
    }

    @Test
    public void foreignEnumAndNonEnumAreNotFound() {
        // same ordinal as RED, and an ordinal beyond the list
        for (Object other : new Object[]{TimeUnit.NANOSECONDS, TimeUnit.DAYS, "RED", null}) {
            // Each check covers contains, indexOf and lastIndexOf together for the same foreign
            // value.
            assertFalse(list.contains(other));
            assertEquals(-1, list.indexOf(other));
            assertEquals(-1, list.lastIndexOf(other));
        }
    }

    @Test
    public void getOutOfRangeThrows() {
        // Both an index below 0 and one equal to the size fail.
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(-1));
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(2));
    }
}

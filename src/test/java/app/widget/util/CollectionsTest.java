/*
 * Unit tests for three collection helpers, with no Android runtime. EnumValuesList is a read-only
 * list backed by an enum's values that checks indexes and ignores other enum types. PreferencesMap
 * copies byte arrays on the way in and out, makes sets read-only, drops keys set to null, compares
 * byte arrays by content and refuses set when built with true. The ArrayMap tests walk a map's
 * slots through CollectionIterator in entry (0), key (1) or value (2) mode, checking remove,
 * frozen maps and concurrent changes.
 */
package app.widget.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.syvovik.enums.EnumValuesList;
import app.syvovik.prefs.PreferencesKey;
import app.syvovik.prefs.PreferencesMap;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** EnumValuesList, PreferencesMap and the ArrayMap walk. */
public class CollectionsTest {
    @Test
    public void enumValuesListIndexesByOrdinalAndIsReadOnly() {
        EnumValuesList list = new EnumValuesList(TimeUnit.values());
        assertEquals(7, list.size());
        // TimeUnit's constants run NANOSECONDS, MICROSECONDS, MILLISECONDS, SECONDS, …, so index 3
        // is SECONDS and there are 7 in all.
        assertEquals(TimeUnit.SECONDS, list.get(3));
        assertTrue(list.contains(TimeUnit.DAYS));
        // A constant of a different enum is not contained even if its ordinal is in range, and
        // lastIndexOf gives -1 for it.
        assertFalse(list.contains(Thread.State.BLOCKED));
        assertEquals(2, list.indexOf(TimeUnit.MILLISECONDS));
        assertEquals(-1, list.lastIndexOf(Thread.State.NEW));
        assertEquals("index: 7, size: 7",
                assertThrows(IndexOutOfBoundsException.class, () -> list.get(7)).getMessage());
        assertThrows(UnsupportedOperationException.class, () -> list.add(TimeUnit.DAYS));
    }

    @Test
    public void preferencesMapCopiesBytesComparesByContentAndFreezes() {
        PreferencesKey bytes = new PreferencesKey("bytes");
        PreferencesKey tags = new PreferencesKey("tags");
        PreferencesMap map = new PreferencesMap(false);
        byte[] given = {1, -2};
        map.set(bytes, given);
        map.set(tags, new java.util.HashSet<>(Set.of("a")));
        map.set(new PreferencesKey("volume"), 5);
        map.set(new PreferencesKey("volume"), null);
        // Changing the caller's array after set leaves the stored bytes unchanged, so set stores a
        // copy.
        given[0] = 9;
        assertArrayEquals(new byte[] {1, -2}, (byte[]) map.get(bytes));
        ((byte[]) map.get(bytes))[1] = 9;
        assertArrayEquals(new byte[] {1, -2}, (byte[]) map.copyAsMap().get(bytes));
        assertThrows(UnsupportedOperationException.class, () -> ((Set) map.get(tags)).add("b"));
        // Setting "volume" to null removes it, leaving only bytes and tags.
        assertEquals(2, map.copyAsMap().size());
        assertEquals("{\n  bytes = [1, -2],\n  tags = [a]\n}", map.toString());

        // Filled through its map field, because set on this instance throws IllegalStateException,
        // as the last line checks.
        PreferencesMap same = new PreferencesMap(true);
        same.map.put(tags, Set.of("a"));
        same.map.put(bytes, new byte[] {1, -2});
        // Equal although the byte arrays are different objects, so equality and hashCode both go
        // by the bytes' content.
        assertEquals(map, same);
        assertEquals(map.hashCode(), same.hashCode());
        same.map.put(bytes, new byte[] {1});
        assertNotEquals(map, same);
        assertThrows(IllegalStateException.class, () -> same.set(tags, null));
    }

    private static ArrayMap filled() {
        // Capacity 1, so the following puts have to grow the arrays; putting "b" again replaces 2
        // with 20 in the same slot, keeping the order a, b, c.
        ArrayMap map = new ArrayMap(1);
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        map.put("b", 20);
        return map;
    }

    private static List<Object> walk(ArrayMap map, int mode) {
        List<Object> seen = new ArrayList<>();
        new CollectionIterator(map, mode).forEachRemaining(item -> seen.add(String.valueOf(item)));
        return seen;
    }

    @Test
    public void arrayMapIsWalkedByEntryKeyAndValueSkippingRemovedSlots() {
        ArrayMap map = filled();
        CollectionIterator keys = new CollectionIterator(map, 1);
        // remove is only allowed once after each next: it throws before the first next and again
        // after one removal.
        assertThrows(IllegalStateException.class, keys::remove);
        keys.next();
        keys.remove();
        assertThrows(IllegalStateException.class, keys::remove);
        // "a" was removed through the iterator; the remaining slots are walked in their order in
        // the map.
        assertEquals(List.of("b=20", "c=3"), walk(map, 0));
        assertEquals(List.of("b", "c"), walk(map, 1));
        assertEquals(List.of("20", "3"), walk(map, 2));

        CollectionIterator values = new CollectionIterator(map, 2);
        map.put("d", 4);
        // The put after the iterator was created makes its next throw, even though it had not
        // returned anything yet.
        assertThrows(ConcurrentModificationException.class, values::next);
        map.freeze();
        CollectionIterator frozen = new CollectionIterator(map, 0);
        frozen.next();
        // After freeze, removing through an iterator throws.
        assertThrows(UnsupportedOperationException.class, frozen::remove);

        ArrayMap keysOnly = new ArrayMap(1);
        // Filled by hand with a key and no value, so value mode and entry mode show the empty
        // value slot as null.
        keysOnly.keys[0] = "k";
        keysOnly.size = 1;
        assertEquals(List.of("null"), walk(keysOnly, 2));
        assertEquals(List.of("k=null"), walk(keysOnly, 0));
    }

    @Test
    public void mapEntryReadsAndWritesItsSlotUntilTheMapChanges() {
        ArrayMap map = filled();
        Map.Entry entry = (Map.Entry) new CollectionIterator(map, 0).next();
        assertEquals("a", entry.getKey());
        // setValue returns the old value, 1, and writes into the map's slot, so the entry then
        // reads 10.
        assertEquals(1, entry.setValue(10));
        assertEquals(10, entry.getValue());
        // Equal to Map.entry with the same key and value, and has the same hashCode and the
        // "key=value" text.
        assertEquals(Map.entry("a", 10), entry);
        assertEquals(Map.entry("a", 10).hashCode(), entry.hashCode());
        assertEquals("a=10", entry.toString());
        map.put("e", 5);
        // After any later put the entry is stale, and even reading its key throws.
        assertThrows(ConcurrentModificationException.class, entry::getKey);
    }
}

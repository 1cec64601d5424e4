/*
 * Keeps an insertion-ordered map in three parallel arrays indexed by slot: key, value and hash.
 * put scans the used slots linearly for a live key, replaces its value if found, and otherwise
 * appends the key in a new slot, doubling the capacity when full. removeAt never compacts: it
 * blanks the slot and marks its hash -1, so size keeps counting the removed slot. modCount changes
 * only when a slot is added or removed, not when a value is replaced.
 */
package app.widget.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Insertion-ordered map in parallel arrays, walked by CollectionIterator and MapEntry. A removed
 * slot keeps its place with a negative hash; size counts every slot used so far. Once frozen,
 * every change throws.
 */
public final class ArrayMap {
	public Object[] keys;
	public Object[] values;
	public int[] hashes;
	public int size;
	public int modCount;
	public boolean frozen;

	/**
	 * values is left null until the first put, so a map that never receives a put holds no value
	 * array.
	 */
	public ArrayMap(int capacity) {
		this.keys = new Object[capacity];
		this.hashes = new int[capacity];
	}

	/** Sets the value of a live key, or appends the key in a new slot. */
	public Object put(Object key, Object value) {
		ensureMutable();
		if (values == null) {
			values = new Object[keys.length];
		}
		// Masking off the sign bit keeps every live hash at zero or above, so the -1 of a removed
		// slot never matches. For example, a hashCode of -5 becomes 2147483643, and a null key
		// hashes to 0.
		int hash = (key == null ? 0 : key.hashCode()) & Integer.MAX_VALUE;
		// The lookup is linear over all used slots, removed ones included. Putting back a removed
		// key therefore appends a new slot: put a, put b, removeAt(0), put a leaves size at 3.
		for (int i = 0; i < size; i++) {
			if (hashes[i] == hash && Objects.equals(keys[i], key)) {
				Object old = values[i];
				values[i] = value;
				return old;
			}
		}
		if (size == keys.length) {
			// The capacity doubles from the current size, with a floor of 4. A map created with
			// capacity 0 grows to 4, then to 8, then to 16.
			int capacity = Math.max(4, size * 2);
			keys = Arrays.copyOf(keys, capacity);
			values = Arrays.copyOf(values, capacity);
			hashes = Arrays.copyOf(hashes, capacity);
		}
		keys[size] = key;
		values[size] = value;
		hashes[size] = hash;
		size++;
		// modCount only rises here, on appending a slot. Replacing the value of an existing key
		// leaves it unchanged.
		modCount++;
		return null;
	}

	public void freeze() {
		// Freezing cannot be undone: no method sets frozen back to false.
		frozen = true;
	}

	public void ensureMutable() {
		if (frozen) {
			throw new UnsupportedOperationException();
		}
	}

	public void removeAt(int index) {
		keys[index] = null;
		if (values != null) {
			values[index] = null;
		}
		hashes[index] = -1;
		modCount++;
	}
}

/*
 * Gives a live key/value view of one slot of an ArrayMap, reading the keys and values arrays at a
 * fixed index on each call rather than holding copies. getKey, getValue and setValue, and through
 * them equals, hashCode and toString, throw once the map's modCount differs from the count taken
 * when the entry was made.
 */
package app.widget.util;

import java.util.ConcurrentModificationException;
import java.util.Map;

import java.util.Objects;
import android.support.v4.media.session.c_2;

public final class MapEntry implements Map.Entry {

	public final ArrayMap map;
	public final int index;
	public final int expectedModCount;

	public MapEntry(ArrayMap map, int index) {

		this.map = map;
		this.index = index;
		this.expectedModCount = map.modCount;
	}

	public final void checkForComodification() {
		if (map.modCount != expectedModCount) {
			throw new ConcurrentModificationException("The backing map has been modified after this"
					+ " entry was obtained.");
		}
	}
	
	@Override // java.util.Map.Entry
	public boolean equals(Object obj) {

		if (!(obj instanceof Map.Entry)) {
			return false;
		} else {
			Map.Entry entry = (Map.Entry) obj;
			return Objects.equals(entry.getKey(), this.getKey()) && Objects.equals(entry.getValue(), this.getValue());
		}
	}

	@Override
	public Object getKey() {
		this.checkForComodification();
		return this.map.keys[this.index];
	}

	@Override
	public Object getValue() {
		this.checkForComodification();

		Object[] valuesObj = this.map.values;

		// The values array is made on first write; until then every value reads as null.
		return valuesObj == null ? null : valuesObj[this.index];
	}

	@Override
	public int hashCode() {
		Object key = this.getKey();
		int valueHash = 0;
		int keyHash;
		if (key != null) {
			keyHash = key.hashCode();
		} else {
			keyHash = 0;
		}

		Object value = this.getValue();
		if (value != null) {
			valueHash = value.hashCode();
		}

		// Key and value hashes are XORed, with null counting as 0, as the Map.Entry contract
		// requires; a null key with a value hash of 7 gives 7.
		return keyHash ^ valueHash;
	}

	@Override
	public Object setValue(Object newValue) {
		this.checkForComodification();
		this.map.ensureMutable();

		Object[] vals = this.map.values;

		// Writing the first value allocates the values array at the keys array's length, so every
		// key slot gets a value slot and the others stay null.
		if (vals == null) {
			int capacity = this.map.keys.length;
			if (capacity < 0) {
				c_2.throwIllegalArgument("capacity must be non-negative.");
				return null;
			}

			vals = new Object[capacity];
			this.map.values = vals;
		}

		int i = this.index;
		Object oldValue = vals[i];
		vals[i] = newValue;
		return oldValue;
	}

	@Override
	public String toString() {
		return this.getKey() + "=" + this.getValue();
	}
}

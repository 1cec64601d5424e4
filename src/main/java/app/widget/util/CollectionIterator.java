/*
 * Walks an ArrayMap's parallel arrays by slot index and, depending on mode, yields an entry view,
 * the key or the value, skipping any slot whose hash is negative. The cursor always rests on the
 * next live slot or at size, so hasNext only has to compare it with size. next and remove first
 * compare the map's modCount with the count this iterator last recorded.
 */
package app.widget.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import android.support.v4.media.session.c_2;

public final class CollectionIterator implements Iterator {

	public final ArrayMap map;
	public int cursor;
	public int lastIndex;
	/**
	 * Taken at construction and refreshed after this iterator's own remove, so the iterator keeps
	 * working; any other change to the map makes the next call throw.
	 */
	public int expectedModCount;
	
	public final int mode; // 0: entries, 1: keys, otherwise values

		public CollectionIterator(ArrayMap map, int mode) {

			this.mode = mode;

			this.map = map;
			// -1 means nothing may be removed; it is also reset after each remove, so every remove
			// needs a fresh next call.
			this.lastIndex = -1;
			this.expectedModCount = map.modCount;

			// Moves past removed slots at the head; for example, hashes {-1, 5} leave the cursor
			// at 1 before the first hasNext.
			skipRemovedSlots();
		}

	@Override
	public void remove() {

		checkForComodification();

		if (this.lastIndex != -1) {

			map.ensureMutable();
			map.removeAt(this.lastIndex);

			this.lastIndex = -1;
			this.expectedModCount = map.modCount;

		} else {
			c_2.throwIllegalStateMessage("Call next() before "
					+ "removing element from the iterator.");
		}
	}

	@Override
	public boolean hasNext() {
		return this.cursor < map.size;
	}

	public final void checkForComodification() {
		if (map.modCount != this.expectedModCount) {
			throw new ConcurrentModificationException();
		}
	}
	
	// Skip slots of removed entries.
			public final void skipRemovedSlots() {

		while ((this.cursor < map.size) && (map.hashes[this.cursor] < 0)) {
			this.cursor++;
		}
	}

	@Override // java.util.Iterator
	public Object next() {

		switch (this.mode) {

			case 0:

				checkForComodification();

				int entryIndex = cursor;

				if (entryIndex >= map.size) {
					throw new NoSuchElementException();
				}

				cursor = entryIndex + 1;
				lastIndex = entryIndex;

				MapEntry entry = new MapEntry(map, entryIndex);

				skipRemovedSlots();
				
				return entry;

			case 1:

				checkForComodification();

				int keyIndex = cursor;

				if (keyIndex >= map.size) {
					throw new NoSuchElementException();
				}

				cursor = keyIndex + 1;
				lastIndex = keyIndex;

				Object key = map.keys[keyIndex];
				skipRemovedSlots();
				
				return key;

			default: //case 2:

				checkForComodification();

				int valueIndex = cursor;

				if (valueIndex >= map.size) {
					throw new NoSuchElementException();
				}

				cursor = valueIndex + 1;
				lastIndex = valueIndex;

				Object value = map.values == null ? null : map.values[lastIndex];
				skipRemovedSlots();
				
				return value;
		}
	}
}

/*
 * Presents an array of enum constants as a read-only list, using each constant's ordinal as its
 * index so that lookups take constant time. This relies on the array being ordered by ordinal, as
 * an enum's values() array is. The contains, indexOf and lastIndexOf methods each check the slot
 * at the ordinal and compare by identity.
 */
package app.syvovik.enums;

import android.support.v4.media.l_2;

import java.io.Serializable;

import collections.AbstractImmutableList;

public final class EnumValuesList extends AbstractImmutableList implements EnumIndexedList, Serializable {
    /**
     * Stored as passed without a copy, so any change to the array shows through the list.
     */
    public final Enum[] values;

    public EnumValuesList(Enum[] enumArr) {
        super(0);
        this.values = enumArr;
    }

    @Override
    public final int getSize() {
        return this.values.length;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum constant = (Enum) obj;
        int ordinal = constant.ordinal();
        Enum[] enumArr = this.values;
        enumArr.getClass();
        // Example: a constant with ordinal 2 is found only if values[2] is that same constant; an
        // out-of-range ordinal gives null, which never equals the non-null constant, so the result
        // is false.
        return (ordinal < 0 || ordinal >= enumArr.length ? null : enumArr[ordinal]) == constant;
    }

    @Override
    public final Object get(int i) {
        Enum[] enumArr = this.values;
        int length = enumArr.length;
        if (i < 0 || i >= length) {
            // The explicit check lets the message report both the index and the size.
            throw new IndexOutOfBoundsException(l_2.joinStringIntStringInt("index: ", i, ", size: ", length));
        }
        return enumArr[i];
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum constant = (Enum) obj;
        int ordinal = constant.ordinal();
        Enum[] enumArr = this.values;
        enumArr.getClass();
        if ((ordinal < 0 || ordinal >= enumArr.length ? null : enumArr[ordinal]) == constant) {
            return ordinal;
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum constant = (Enum) obj;
        int ordinal = constant.ordinal();
        Enum[] enumArr = this.values;
        enumArr.getClass();
        // Ordinals are unique within an enum, so the last index equals the first.
        if ((ordinal < 0 || ordinal >= enumArr.length ? null : enumArr[ordinal]) == constant) {
            return ordinal;
        }
        return -1;
    }
}

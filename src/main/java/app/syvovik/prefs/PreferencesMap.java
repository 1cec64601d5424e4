/*
 * Holds preference values in insertion order behind a freeze flag. The set method checks the flag,
 * removes the key on null and stores copies of byte arrays and sets; get and copyAsMap hand out
 * copies of byte arrays, so callers never share the stored arrays. Equality and hashing compare
 * byte arrays by content, and toString renders each line through EntryFormatter.
 */
package app.syvovik.prefs;

import android.support.v4.media.m_2;

import android.support.v4.media.session.c_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import java.util.Objects;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.collections.MapsKt;

public final class PreferencesMap {
    public final LinkedHashMap map;
    /**
     * Freeze flag, an AtomicBoolean kept in the holder field of an m_2; this class sets it only at
     * construction and otherwise only reads it.
     */
    public final m_2 frozen;

    public PreferencesMap(LinkedHashMap map, boolean frozen) {
        this.map = map;
        m_2 flagHolder = new m_2();
        flagHolder.holder = new AtomicBoolean(frozen);
        this.frozen = flagHolder;
    }

    public PreferencesMap(boolean frozen) {
        this(new LinkedHashMap(), frozen);
    }

    public final Map copyAsMap() {
        Set entrySet = this.map.entrySet();
        entrySet.getClass();
        // Capacity comes from MapsKt.mapCapacity for the entry count, with a floor of 16.
        int capacityFor = MapsKt.mapCapacity(entrySet.size());
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacityFor < 16 ? 16 : capacityFor);
        for (Map.Entry entry : (Set<Map.Entry>) entrySet) {
            Object value = entry.getValue();
            // Only byte arrays are copied; all other values, including sets, are passed through as
            // stored.
            Pair pair = value instanceof byte[] ? new Pair(entry.getKey(), Arrays.copyOf((byte[]) value, ((byte[]) value).length)) : new Pair(entry.getKey(), entry.getValue());
            linkedHashMap.put(pair.getFirst(), pair.getSecond());
        }
        // The view cannot be modified, and because it wraps a fresh map, later writes to this
        // PreferencesMap do not show in it.
        Map unmodifiableMap = Collections.unmodifiableMap(linkedHashMap);
        unmodifiableMap.getClass();
        return unmodifiableMap;
    }

    public final void checkMutable() {
        // Nothing happens while the flag is false; once true, every mutation first calls
        // c_2.throwIllegalStateMessage with this message.
        if (!((AtomicBoolean) this.frozen.holder).get()) {
            return;
        }
        c_2.throwIllegalStateMessage("Do mutate preferences once returned to DataStore.");
    }

    public final Object get(PreferencesKey preferencesKey) {
        preferencesKey.getClass();
        Object obj = this.map.get(preferencesKey);
        return obj instanceof byte[] ? Arrays.copyOf((byte[]) obj, ((byte[]) obj).length) : obj;
    }

    public final void set(PreferencesKey preferencesKey, Object obj) {
        preferencesKey.getClass();
        // The flag is checked before any write, so a frozen map rejects both removal and put.
        checkMutable();
        LinkedHashMap linkedHashMap = this.map;
        // A null value deletes the key rather than storing null, so a later get returns null for
        // it.
        if (obj == null) {
            checkMutable();
            linkedHashMap.remove(preferencesKey);
            return;
        }
        if (obj instanceof Set) {
            // The set is snapshotted with toSet and wrapped as unmodifiable, so later changes to
            // the caller's set do not reach the map.
            Set unmodifiableSet = Collections.unmodifiableSet(CollectionsKt.toSet((Set) obj));
            unmodifiableSet.getClass();
            linkedHashMap.put(preferencesKey, unmodifiableSet);
        } else if (obj instanceof byte[]) {
            linkedHashMap.put(preferencesKey, Arrays.copyOf((byte[]) obj, ((byte[]) obj).length));
        } else {
            linkedHashMap.put(preferencesKey, obj);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PreferencesMap)) {
            return false;
        }
        LinkedHashMap otherMap = ((PreferencesMap) obj).map;
        LinkedHashMap linkedHashMap = this.map;
        if (otherMap == linkedHashMap) {
            return true;
        }
        if (otherMap.size() != linkedHashMap.size()) {
            return false;
        }
        if (otherMap.isEmpty()) {
            return true;
        }
        for (Map.Entry entry : (Set<Map.Entry>) otherMap.entrySet()) {
            Object obj2 = linkedHashMap.get(entry.getKey());
            // A missing key or a null value on this side means the maps are unequal; because the
            // sizes match, checking in one direction is enough.
            if (obj2 == null) {
                return false;
            }
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                // Byte arrays compare by content, so two distinct arrays holding {1, 2} count as
                // equal here.
                if (!(obj2 instanceof byte[]) || !Arrays.equals((byte[]) value, (byte[]) obj2)) {
                    return false;
                }
            } else if (!Objects.equals(value, obj2)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Iterator it = this.map.entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Object value = ((Map.Entry) it.next()).getValue();
            // Sums only the values' hashes, hashing byte arrays by content to agree with equals;
            // the order of entries does not change the sum.
            i += value instanceof byte[] ? Arrays.hashCode((byte[]) value) : value.hashCode();
        }
        return i;
    }

    @Override
    public final String toString() {
        // Entries are joined one per line between braces with no limit (-1), and each line is
        // rendered by EntryFormatter.
        return CollectionsKt.joinToString(this.map.entrySet(), ",\n", "{\n", "\n}", -1, "...", EntryFormatter.FORMATTER);
    }
}

/*
 * Holds the context and key source given at construction, both final, and adds no methods to
 * StorageCipher.
 */
package ciphers;

import android.content.Context;

import storage.KeySource;

/** The storage cipher of every kind but the keystore-backed RSA one. */
public final class LegacyStorageCipher implements StorageCipher {
    public final Context context;
    public final KeySource keySource;

    public LegacyStorageCipher(Context context, KeySource keySource) {
        this.context = context;
        this.keySource = keySource;
    }
}

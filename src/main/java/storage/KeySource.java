/*
 * Implementations supply the suffix through getKeySuffix.
 */
package storage;

/** Names the storage keys; the caller hands it in. */
public interface KeySource {
    String getKeySuffix();
}

/*
 * Wraps a preference name as a map key whose equality, hash and string form all come from the name
 * alone.
 */
package app.syvovik.prefs;

import java.util.Objects;

public final class PreferencesKey {
    public final String name;

    public PreferencesKey(String str) {
        // Rejects a null name up front, so hashCode never meets a null name.
        str.getClass();
        this.name = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PreferencesKey) {
            return Objects.equals(this.name, ((PreferencesKey) obj).name);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return this.name;
    }
}

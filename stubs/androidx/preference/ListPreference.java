/* Stand-in for androidx.preference's ListPreference: a value chosen from entry values. */
package androidx.preference;

import android.content.Context;

public class ListPreference extends Preference {
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;

    public ListPreference(Context context) {
        super(context);
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public void setValue(String value) {
        // Only stores the value; the library's setValue also persists it and notifies listeners of
        // the change.
        this.value = value;
    }

    /** The entry shown for the selected value, or null when none is selected. */
    public CharSequence getEntry() {
        if (value == null || entryValues == null) {
            return null;
        }
        for (int i = entryValues.length - 1; i >= 0; i--) {
            if (value.contentEquals(entryValues[i])) {
                return entries[i];
            }
        }
        return null;
    }
}

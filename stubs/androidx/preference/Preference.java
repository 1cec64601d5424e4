/*
 * Stand-in for androidx.preference's Preference (the served AAR lacks the members as called):
 * b is the preference's context.
 */
package androidx.preference;

import android.content.Context;

public class Preference {
    public final Context b;

    public Preference(Context context) {
        this.b = context;
    }
}

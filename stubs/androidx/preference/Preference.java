/*
 * Stand-in for androidx.preference's Preference (the served AAR lacks the members as called):
 * only its context.
 */
package androidx.preference;

import android.content.Context;

public class Preference {
    private final Context context;

    public Preference(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

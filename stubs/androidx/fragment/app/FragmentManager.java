/*
 * Stand-in for androidx.fragment's FragmentManager (the served AAR lacks the members as called):
 * only its logging switch.
 */
package androidx.fragment.app;

import android.util.Log;

public abstract class FragmentManager {
    public static boolean isLoggingEnabled(int level) {
        // Only the log level decides here; the library also returns true after
        // enableDebugLogging(true).
        return Log.isLoggable("FragmentManager", level);
    }
}

/*
 * Passing a null package, pid 0 and max 0 asks for the calling app's records for all its
 * processes, with no limit on their count.
 */
package compat;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.List;

/** Exit records of API 30 and up. */
public final class ActivityManagerUtils {
    /** Every exit record the system keeps for the app's processes, newest first. */
    public static List<ApplicationExitInfo> historicalExitReasons(ActivityManager manager) {
        return manager.getHistoricalProcessExitReasons(null, 0, 0);
    }
}

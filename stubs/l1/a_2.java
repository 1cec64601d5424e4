/* Stand-in for Play Core's review error tables (Play Core can't be had here): messages, names. */
package l1;

import java.util.HashMap;

public final class a_2 {
    public static final HashMap a = new HashMap();
    public static final HashMap b = new HashMap();

    static {
        a.put(-1, "The Play Store app is not installed or is not the official version.");
        a.put(-100, "An unknown error occurred.");
        b.put(-1, "PLAY_STORE_NOT_FOUND");
        b.put(-100, "INTERNAL_ERROR");
    }
}

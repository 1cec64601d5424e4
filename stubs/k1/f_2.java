/* Stand-in for Play Core's logger (Play Core can't be had here); b is its tag. */
package k1;

import android.util.Log;

import java.util.Locale;

public final class f_2 {
    public final String b;

    public f_2(String tag) {
        this.b = tag;
    }

    public void a(String format, Object[] args) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", c(b, format, args));
        }
    }

    public static String c(String tag, String format, Object[] args) {
        return tag + " : " + String.format(Locale.US, format, args);
    }
}

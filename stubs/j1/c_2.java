/*
 * Stand-in for Play Core's review info (Play Core can't be had here): the confirmation intent b
 * and whether the review is a no-op c.
 */
package j1;

import android.app.PendingIntent;

public final class c_2 extends b_2 {
    public final PendingIntent b;
    public final boolean c;

    public c_2(PendingIntent b, boolean c) {
        this.b = b;
        this.c = c;
    }
}

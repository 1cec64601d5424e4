/*
 * Stand-in for Play Core's review-flow request (Play Core can't be had here): it turns the
 * review service's reply into review info and completes the source's task with it.
 */
package j1;

import android.app.PendingIntent;
import android.os.Bundle;

public final class e_2 {
    public final g_2 manager;
    public final i1.c_2 source;

    public e_2(g_2 manager, i1.c_2 source, i1.c_2 callbackSource) {
        this.manager = manager;
        this.source = source;
    }

    public void a(Bundle reply) {
        PendingIntent confirmation = reply.getParcelable("confirmation_intent", PendingIntent.class);
        source.b(new c_2(confirmation, reply.getBoolean("is_review_no_op")));
    }
}

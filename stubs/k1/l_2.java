/*
 * Stand-in for the Play Store's in-app review service (a store service can't be had here): it
 * answers every review-flow request with a confirmation intent into the Play Store package, on
 * the main thread.
 */
package k1;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class l_2 {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public l_2(Context context) {
        this.context = context;
    }

    public Handler a() {
        return handler;
    }

    /** The service's reply to a review-flow request from the package. */
    public Bundle b(String packageName) {
        Intent review = new Intent(Intent.ACTION_VIEW).setPackage("com.android.vending")
                .putExtra("calling_package", packageName);
        Bundle reply = new Bundle();
        reply.putParcelable("confirmation_intent",
                PendingIntent.getActivity(context, 0, review, PendingIntent.FLAG_IMMUTABLE));
        reply.putBoolean("is_review_no_op", false);
        return reply;
    }
}

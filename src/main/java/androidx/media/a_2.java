package androidx.media;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;

/** Outlined platform calls of API 26 and up: picture-in-picture and the downloads channel. */
public final class a_2 {
    public static PictureInPictureParams.Builder h() {
        return new PictureInPictureParams.Builder();
    }

    public static void x(Activity activity, PictureInPictureParams params) {
        activity.enterPictureInPictureMode(params);
    }

    /** The id of the downloads notification channel. */
    public static String p() {
        return "downloads";
    }

    public static NotificationChannel f(String name) {
        return new NotificationChannel(p(), name, NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder d(Context context) {
        return new Notification.Builder(context, p());
    }

    public static void t(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}

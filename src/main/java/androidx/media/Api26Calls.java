/*
 * Groups API 26 calls: building and entering picture-in-picture, creating the downloads
 * notification channel and its builders, and starting foreground services. The channel and every
 * builder take their id from downloadsChannelId, so notifications built here always target that
 * channel. The channel only takes effect once it is registered with NotificationManager.
 */
package androidx.media;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;

/** Outlined platform calls of API 26 and up: picture-in-picture and the downloads channel. */
public final class Api26Calls {
    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static void enterPictureInPictureMode(Activity activity, PictureInPictureParams params) {
        activity.enterPictureInPictureMode(params);
    }

    /** The id of the downloads notification channel. */
    public static String downloadsChannelId() {
        return "downloads";
    }

    public static NotificationChannel newDownloadsChannel(String name) {
        // IMPORTANCE_LOW shows the channel's notifications without sound. The user can still
        // change the importance once the channel is registered.
        return new NotificationChannel(downloadsChannelId(), name, NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder newDownloadsNotificationBuilder(Context context) {
        return new Notification.Builder(context, downloadsChannelId());
    }

    public static void startForegroundService(Context context, Intent intent) {
        // On API 26 and up, the started service must call startForeground soon after it starts, or
        // the system stops it.
        context.startForegroundService(intent);
    }
}

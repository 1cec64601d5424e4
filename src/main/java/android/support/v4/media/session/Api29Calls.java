/*
 * Puts a service in the foreground showing the given notification under id 288, with the data-sync
 * foreground service type that API 29 added.
 */
package android.support.v4.media.session;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Outlined platform call of API 29 and up: the downloads notification in the foreground. */
public final class Api29Calls {
    public static void startDownloadsForeground(Service service, Notification notification) {
        service.startForeground(288, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}

package app.syvovik.syvovik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.session.Api29Calls;

import app.syvovik.bridge.DownloadResultHandler;
import app.syvovik.bridge.NoOpServiceConnection;

import com.ryanheise.audioservice.AudioService;

import io.flutter.plugin.common.MethodChannel;

/**
 * Foreground service that shows download progress in a notification and reports its final outcome
 * to Dart over the static channel. onCreate binds the AudioService and takes a wake lock.
 */
public final class DownloadService extends Service {
    public final NoOpServiceConnection serviceConnection = new NoOpServiceConnection();
    public boolean bound;
    public boolean stopping;
    public PowerManager.WakeLock wakeLock;

    /**
     * Set once a final outcome was reported to Dart; later start requests
     * then only stop the service.
     */
    public static boolean finished;

    /**
     * Reports a final outcome to Dart ("cancel" from the notification's
     * Cancel action, "timeout" when the service may not keep running) and
     * tears the service down.
     */
    public void stopWithMessage(final String message) {
        // Setting this first makes any later progress start request stop the service instead of
        // posting the notification again.
        finished = true;
        stopping = true;
        if (channel != null) {
            channel.invokeMethod(message, null, new DownloadResultHandler(this));
        } else {
            // No channel yet: the outcome is dropped, and no answer will come to unbind.
            unbindAudioService();
        }
        // A second stopSelf runs 5 s later on the main thread. Until it runs, the Handler keeps
        // this instance reachable.
        new Handler(Looper.getMainLooper()).postDelayed(this::stopSelf, 5000);
        // STOP_FOREGROUND_REMOVE takes the progress notification down together with the foreground
        // state.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // MainActivity reads this; onDestroy clears it.
        instance = this;
        // Bind to the AudioService; onDestroy unbinds only what this bound.
        bound = bindService(
                new Intent(this, AudioService.class),
                serviceConnection,
                BIND_AUTO_CREATE);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // 6 h ceiling. PARTIAL_WAKE_LOCK keeps the CPU running while the
        // screen is off.
        PowerManager.WakeLock lock =
                pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "syvovik:downloads");
        // 6 * 60 * 60 * 1000 = 21,600,000 ms. The lock releases itself when this runs out.
        lock.acquire(6L * 60 * 60 * 1000);
        wakeLock = lock;
    }

    @Override
    public void onDestroy() {
        // The timed lock may already have expired, and release() on a lock that is no longer held
        // throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // After stopWithMessage the binding is released when Dart answers, or at once with no channel.
        if (!stopping) {
            unbindAudioService();
        }
        instance = null;
        super.onDestroy();
    }

    /**
     * Unbinds from the AudioService if this service bound it.
     */
    public void unbindAudioService() {
        if (!bound) {
            return;
        }
        // Cleared before unbinding so that a repeat call returns early instead of unbinding twice.
        bound = false;
        unbindService(serviceConnection);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Checked before the null and finished tests, so Cancel is still handled after an outcome
        // was reported.
        if ("app.syvovik.CANCEL_DOWNLOADS".equals(intent != null ? intent.getAction() : null)) {
            stopWithMessage("cancel");
            return START_NOT_STICKY;
        }
        // A null intent carries no progress extras, so the service stops without posting a
        // notification.
        if (intent == null || finished) {
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            showDownloadNotification(intent);
        } catch (final RuntimeException e) {
            // The foreground notification could not be posted: report it
            // to Dart as a timeout and stop.
            stopWithMessage("timeout");
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTimeout(final int startId, final int fgsType) {
        // The system's foreground-service time limit was reached.
        stopWithMessage("timeout");
    }

    /**
     * Posts or updates the service's foreground progress notification.
     */
    public void showDownloadNotification(final Intent intent) {
        // The title extra doubles as the channel name and falls back to the app name.
        final String channelName = intent.getStringExtra("title") != null
                ? intent.getStringExtra("title")
                : getString(R.string.app_name);
        final NotificationManager nm = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(androidx.media.Api26Calls.newDownloadsChannel(channelName));
        }

        // Both use request code 0, but one is an activity PendingIntent and the other a service
        // PendingIntent, so they do not replace each other.
        final PendingIntent content = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancel action: stops all downloads.
        final PendingIntent cancel = PendingIntent.getService(
                this,
                0,
                new Intent(this, DownloadService.class)
                        .setAction("app.syvovik.CANCEL_DOWNLOADS"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The progress bar max is remaining + completed. For example, completed 3 and remaining 7
        // shows 3 of 10. Missing extras give 0 of 0.
        final int completed = intent.getIntExtra("completed", 0);
        final int remaining = intent.getIntExtra("remaining", 0);
        // Ongoing, and alerting only once, so repeated progress updates replace the notification
        // silently.
        Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? androidx.media.Api26Calls.newDownloadsNotificationBuilder(this)
                : new Notification.Builder(this))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(channelName)
                .setContentText(intent.getStringExtra("text"))
                .setContentIntent(content)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(remaining + completed, completed, false)
                .addAction(new Notification.Action.Builder(
                        null, intent.getStringExtra("cancel"), cancel).build())
                .build();
        // Every call reuses notification id 288, so updates edit the one notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Api29Calls.startDownloadsForeground(this, notification);
        } else {
            startForeground(288, notification);
        }
    }

    public static DownloadService instance;

    /**
     * Channel to the Dart side, set by MainActivity.
     */
    public static MethodChannel channel;
}

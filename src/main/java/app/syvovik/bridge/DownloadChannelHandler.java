/*
 * Answers the download channel's "sync" and "stop" calls by driving DownloadService through its
 * static fields. "sync" may first ask once for the notification permission. Then, unless
 * DownloadService.finished is set, it copies the call's map into an Intent and either hands it to
 * the running instance or starts the service. The reply is true only when that hand-off did not
 * throw. "stop" stops the service and clears finished, which lets the next "sync" start it again.
 */
package app.syvovik.bridge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import app.syvovik.syvovik.DownloadService;
import app.syvovik.syvovik.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/** Starts and stops {@link DownloadService} for the download channel. */
public final class DownloadChannelHandler implements MethodChannel.MethodCallHandler {
  public final MainActivity activity;
  public final Context context;

  public DownloadChannelHandler(MainActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    String method = call.method;
    if ("sync".equals(method)) {
      boolean started = false;
      SharedPreferences preferences = activity.getSharedPreferences("downloads", Context.MODE_PRIVATE);
      // Ask for the notification permission once, and only while the activity has focus.
      if (activity.hasWindowFocus() && !preferences.getBoolean("notificationAsked", false)) {
        // The marker is written before the version and grant checks. Later syncs therefore never
        // ask again, even when no request was made (older API or already granted) or the user
        // declined.
        preferences.edit().putBoolean("notificationAsked", true).apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
          activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1001);
        }
      }
      Map<?, ?> data = (Map<?, ?>) call.arguments;
      if (!DownloadService.finished) {
        Intent intent = new Intent(context, DownloadService.class);
        for (Map.Entry<?, ?> e : data.entrySet()) {
          Object key = e.getKey();
          Object value = e.getValue();
          // Only String and Number values become extras. A Number is narrowed with intValue, so
          // 2.7 arrives as 2, and values of other types are dropped.
          if (value instanceof String string) {
            intent.putExtra((String) key, string);
          } else if (value instanceof Number number) {
            intent.putExtra((String) key, number.intValue());
          }
        }
        try {
          DownloadService running = DownloadService.instance;
          // A live instance gets the intent directly instead of the service being started again.
          if (running != null) {
            running.showDownloadNotification(intent);
          } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              androidx.media.Api26Calls.startForegroundService(context, intent);
            } else {
              context.startService(intent);
            }
          }
          started = true;
        } catch (RuntimeException e) {
          // The service could not be started; report that nothing started.
        }
      }
      result.success(started);
    } else if ("stop".equals(method)) {
      context.stopService(new Intent(context, DownloadService.class));
      DownloadService.finished = false;
      result.success(null);
    } else {
      result.notImplemented();
    }
  }
}

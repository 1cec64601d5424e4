/*
 * One class serves many channels: each instance is built with a mode, and onMethodCall switches on
 * it first, then on the method name, answering notImplemented for any other name. Modes 0 to 8
 * cover link readiness, screen-capture blocking, the in-app review flow, notification permission
 * and settings, adding the playback tile, widget state, metered network and free space, and
 * process exit records. Any other mode handles picture-in-picture. Branches write shared state on
 * the activity (linksReady, pipEnabled) and in the "playback_widget" preferences. Most branches
 * reply at once, but the review request and tile request hand result to listener objects.
 */
package app.syvovik.bridge;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.PictureInPictureParams;
import android.app.StatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import app.syvovik.syvovik.MainActivity;
import app.syvovik.syvovik.PlaybackTileService;
import app.syvovik.syvovik.R;

import compat.ActivityManagerUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.widget.util.WidgetHelper;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

/** Handles the app's single-purpose method channels; {@code mode} picks which one. */
public final class MainChannelHandler implements MethodChannel.MethodCallHandler {
  // Values of mode; any other value handles picture-in-picture.
  private static final int MODE_READY = 0;
  private static final int MODE_SECURE = 1;
  private static final int MODE_REVIEW = 2;
  private static final int MODE_NOTIFICATIONS = 3;
  private static final int MODE_TILE = 4;
  private static final int MODE_WIDGET = 5;
  private static final int MODE_NETWORK_STORAGE = 6;
  private static final int MODE_EXIT_INFO = 7;
  private static final int MODE_EXIT_HISTORY = 8;

  public final MainActivity activity;
  /**
   * Fixed at construction; selects the onMethodCall branch for every call this instance receives.
   */
  public final int mode;

  public MainChannelHandler(MainActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (mode) {
      case MODE_READY -> {
        String method = call.method;
        if ("ready".equals(method)) {
          // The flag is set before the reply and the intent handling, so handleIncomingIntent runs
          // with linksReady already true.
          activity.linksReady = true;
          result.success(null);
          activity.handleIncomingIntent();
        } else {
          result.notImplemented();
        }
      }
      case MODE_SECURE -> {
        String method = call.method;
        if ("setSecure".equals(method)) {
          // A missing or non-Boolean argument counts as false, which clears the secure flag.
          Boolean allowed = call.arguments instanceof Boolean ? (Boolean) call.arguments : null;
          boolean secure = allowed != null ? allowed : false;
          // The window flag is changed on the UI thread, and the reply is sent without waiting for
          // the runnable.
          activity.runOnUiThread(new SecureFlagRunnable(secure, activity));
          result.success(null);
        } else {
          result.notImplemented();
        }
      }
      case MODE_REVIEW -> {
        String method = call.method;
        if ("available".equals(method)) {
          // Reports only the installer check; nothing is requested from the review service.
          result.success(activity.isInstalledFromPlayStore());
        } else if ("request".equals(method)) {
          // If the install check fails or the activity is finishing or destroyed, the call is
          // answered with null and no review is attempted.
          if (activity.isInstalledFromPlayStore()
              && !activity.isFinishing()
              && !activity.isDestroyed()) {
            Context applicationContext = activity.getApplicationContext();
            // Falls back to the activity itself when no application context is available.
            Context context = applicationContext == null ? activity : applicationContext;
            j1.g_2 manager = new j1.g_2(context);
            android.support.v4.media.h_2 holder = new android.support.v4.media.h_2();
            // The main-looper Handler stored here is read back from holder.b by ReviewFlowListener
            // to build the result receiver for the wrapper activity.
            holder.b = new Handler(Looper.getMainLooper());
            holder.a = manager;
            k1.f_2 logger = j1.g_2.c;
            logger.a("requestInAppReview (%s)", new Object[] {manager.b});
            i1.g_2 task;
            // When manager.a is null nothing is sent. Instead a task carrying an error is built
            // locally, so the registration below treats both branches the same way.
            if (manager.a == null) {
              if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e(
                    "PlayCore",
                    k1.f_2.c(
                        logger.b,
                        "Play Store app is either not installed or not the official version",
                        new Object[0]));
              }
              // details is empty when the error table has no entry for code -1, giving the message
              // "-1: Review Error(-1): ". With an entry, details is that text plus a parenthesised
              // suffix built from l1.a_2.b.
              HashMap errorMessages = l1.a_2.a;
              Integer code = -1;
              String details =
                  !errorMessages.containsKey(code)
                      ? ""
                      : errorMessages.get(code)
                          + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                          + l1.a_2.b.get(code)
                          + ")";
              String message =
                  "-1: "
                      .concat(
                          String.format(
                              Locale.getDefault(), "Review Error(%d): %s", code, details));
              j1.a_2 error = new j1.a_2(message);
              task = new i1.g_2();
              // c and e are set together under the lock on task.a. ReviewFlowListener reads them
              // under the same lock and treats a set c with a non-null e as failure.
              synchronized (task.a) {
                task.c();
                task.c = true;
                task.e = error;
              }
              task.b.a(task);
            } else {
              i1.c_2 source = new i1.c_2();
              k1.l_2 service = manager.a;
              j1.e_2 request = new j1.e_2(manager, source, source);
              // The request is posted through service.a() rather than run here, and the pending
              // task is taken from source.a.
              service.a().post(new k1.i_2(service, source, source, request));
              task = source.a;
            }
            // ReviewFlowListener holds result and answers it in its f method, so this branch sends
            // no reply itself.
            task.a(new ReviewFlowListener(activity, result, holder));
          } else {
            result.success(null);
          }
        } else {
          result.notImplemented();
        }
      }
      case MODE_NOTIFICATIONS -> {
        String method = call.method;
        if ("request".equals(method)) {
          // The runtime request happens only on API 33+ when the permission is not yet granted.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
              && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                  != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1001);
          }
          // The reply is sent right away and does not carry the user's choice.
          result.success(null);
        } else if ("openSettings".equals(method)) {
          Intent intent;
          // API 26+ opens the app's notification settings page; older versions fall back to the
          // app details page.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent =
                new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
          } else {
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
          }
          activity.startActivity(intent);
          result.success(null);
        } else {
          result.notImplemented();
        }
      }
      case MODE_TILE -> {
        String method = call.method;
        if ("requestAdd".equals(method)) {
          // Below API 33 the caller receives the string "unsupported" instead of a result code.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            result.success("unsupported");
          } else {
            StatusBarManager manager = activity.getSystemService(StatusBarManager.class);
            ComponentName component =
                new ComponentName(activity, PlaybackTileService.class);
            Icon icon =
                Icon.createWithResource(activity, R.drawable.ic_tile_playback);
            // result is not answered here. It goes to AddResultConsumer, which runs on the main
            // executor when the system reports the user's choice.
            manager.requestAddTileService(
                component,
                activity.getString(R.string.app_name),
                icon,
                activity.getMainExecutor(),
                new AddResultConsumer(result));
          }
        } else {
          result.notImplemented();
        }
      }
      case MODE_WIDGET -> {
        String method = call.method;
        if ("update".equals(method)) {
          Map<String, Object> snapshot;
          // The unchecked cast assumes string keys; each value is then type-checked on its own.
          if (call.arguments instanceof Map<?, ?>) {
            snapshot = (Map<String, Object>) call.arguments;
          } else {
            snapshot = null;
          }
          if (snapshot == null) {
            // Anything other than a map is rejected with an error, and the stored state is left as
            // it was.
            result.error("invalid_snapshot", "Expected a map", null);
          } else {
            Context context = activity.getApplicationContext();
            SharedPreferences.Editor editor =
                context.getSharedPreferences("playback_widget", Context.MODE_PRIVATE).edit();
            Object title = snapshot.get("title");
            // A missing or wrongly typed text field is written as null, and a boolean one as
            // false, so every key of the previous snapshot is overwritten.
            editor = editor.putString("title", title instanceof String ? (String) title : null);
            Object artist = snapshot.get("artist");
            editor = editor.putString("artist", artist instanceof String ? (String) artist : null);
            Object artworkPath = snapshot.get("artworkPath");
            editor =
                editor.putString(
                    "artworkPath", artworkPath instanceof String ? (String) artworkPath : null);
            Object playing = snapshot.get("playing");
            editor =
                editor.putBoolean("playing", playing instanceof Boolean ? (Boolean) playing : false);
            Object canGoPrevious = snapshot.get("canGoPrevious");
            editor =
                editor.putBoolean(
                    "canGoPrevious",
                    canGoPrevious instanceof Boolean ? (Boolean) canGoPrevious : false);
            Object canGoNext = snapshot.get("canGoNext");
            editor =
                editor.putBoolean(
                    "canGoNext", canGoNext instanceof Boolean ? (Boolean) canGoNext : false);
            Object playLabel = snapshot.get("playLabel");
            editor =
                editor.putString(
                    "playLabel", playLabel instanceof String ? (String) playLabel : null);
            Object pauseLabel = snapshot.get("pauseLabel");
            editor =
                editor.putString(
                    "pauseLabel", pauseLabel instanceof String ? (String) pauseLabel : null);
            Object previousLabel = snapshot.get("previousLabel");
            editor =
                editor.putString(
                    "previousLabel",
                    previousLabel instanceof String ? (String) previousLabel : null);
            Object nextLabel = snapshot.get("nextLabel");
            // All writes go out in one apply at the end. apply updates the in-memory preferences
            // at once, so the widget refresh below reads the new values while the disk write
            // finishes in the background.
            editor
                .putString("nextLabel", nextLabel instanceof String ? (String) nextLabel : null)
                .apply();
            WidgetHelper.updateAllWidgets(context);
            result.success(null);
          }
        } else {
          result.notImplemented();
        }
      }
      case MODE_NETWORK_STORAGE -> {
        String method = call.method;
        if ("isMetered".equals(method)) {
          ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
          // Without a ConnectivityManager the network is reported as unmetered.
          result.success(manager != null ? manager.isActiveNetworkMetered() : false);
        } else if ("freeBytes".equals(method)) {
          String path = activity.getFilesDir().getAbsolutePath();
          // Reports the bytes available to the app on the file system holding its files directory,
          // as a long.
          result.success(new StatFs(path).getAvailableBytes());
        } else {
          result.notImplemented();
        }
      }
      case MODE_EXIT_INFO -> {
        String method = call.method;
        if ("latestExit".equals(method)) {
          Map<String, Object> latest = null;
          // Exit records exist only on API 30+. Below that, or without an ActivityManager, the
          // reply is null.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ActivityManager manager = activity.getSystemService(ActivityManager.class);
            if (manager != null) {
              List<ApplicationExitInfo> own = new ArrayList<>();
              for (ApplicationExitInfo info : ActivityManagerUtils.historicalExitReasons(manager)) {
                // Keeps only records whose process name equals the package name, so exits of
                // separately named processes are ignored here, unlike in "since".
                if (Objects.equals(info.getProcessName(), activity.getPackageName())) {
                  own.add(info);
                }
              }
              ApplicationExitInfo newest = newest(own);
              if (newest != null) {
                // system is true for low memory, excessive resource use or REASON_OTHER; a crash
                // or ANR gives false.
                boolean system = isSystemReason(newest.getReason());
                latest =
                    MapsKt.mapOf(
                        new Pair[] {
                          new Pair("at", newest.getTimestamp()),
                          new Pair("system", system)
                        });
              }
            }
          }
          result.success(latest);
        } else if ("openSettings".equals(method)) {
          // Tries the battery-optimization list first, then the app details page, and stops at the
          // first that starts. The reply is false only when both throw ActivityNotFoundException
          // or SecurityException.
          Intent[] targets =
              new Intent[] {
                new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null))
              };
          boolean opened = false;
          for (Intent target : CollectionsKt.listOf(targets)) {
            try {
              activity.startActivity(target);
              opened = true;
              break;
            } catch (ActivityNotFoundException | SecurityException ignored) {
              // Try the next target.
            }
          }
          result.success(opened);
        } else {
          result.notImplemented();
        }
      }
      case MODE_EXIT_HISTORY -> {
        String method = call.method;
        if ("since".equals(method)) {
          // A missing or non-numeric argument gives since = 0, which keeps every record with a
          // positive timestamp.
          Number number = call.arguments instanceof Number ? (Number) call.arguments : null;
          long since = number != null ? number.longValue() : 0L;
          Object exits = CollectionsKt.emptyList();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ActivityManager manager = activity.getSystemService(ActivityManager.class);
            if (manager != null) {
              List<ApplicationExitInfo> recent = new ArrayList<>();
              for (ApplicationExitInfo info : ActivityManagerUtils.historicalExitReasons(manager)) {
                // The comparison is strict: with since = 1000, an exit at 1000 is skipped and one
                // at 1001 kept. A record at exactly since is therefore not reported again.
                if (info.getTimestamp() > since) {
                  recent.add(info);
                }
              }
              List<Object> entries = new ArrayList<>();
              // exits points at the new list before it is filled, so the reply is an empty list
              // whenever no records match, and also below API 30.
              exits = entries;
              for (ApplicationExitInfo info : recent) {
                String reason =
                    switch (info.getReason()) {
                      case ApplicationExitInfo.REASON_LOW_MEMORY -> "low_memory";
                      case ApplicationExitInfo.REASON_CRASH -> "crash";
                      case ApplicationExitInfo.REASON_CRASH_NATIVE -> "native_crash";
                      case ApplicationExitInfo.REASON_ANR -> "anr";
                      // Only these four reasons are reported; records with any other reason are
                      // dropped.
                      default -> null;
                    };
                if (reason != null) {
                  entries.add(
                      MapsKt.mapOf(
                          new Pair[] {
                            new Pair("reason", reason),
                            new Pair("at", info.getTimestamp())
                          }));
                }
              }
            }
          }
          result.success(exits);
        } else {
          result.notImplemented();
        }
      }
      default -> {
        String method = call.method;
        if ("setAllowed".equals(method)) {
          Boolean allowed = call.arguments instanceof Boolean ? (Boolean) call.arguments : null;
          // A missing or non-Boolean argument disables picture-in-picture.
          activity.pipEnabled = allowed != null ? allowed : false;
          PictureInPictureParams params = activity.buildPipParams();
          // When buildPipParams returns null, pipEnabled still changes but no params are set on
          // the activity.
          if (params != null) {
            activity.setPictureInPictureParams(params);
          }
          result.success(null);
        } else {
          result.notImplemented();
        }
      }
    }
  }

  /**
   * Builds a new set on every call; any reason outside the three listed gives false.
   */
  private static boolean isSystemReason(int reason) {
    return SetsKt.setOf(
            new Integer[] {
              ApplicationExitInfo.REASON_LOW_MEMORY,
              ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE,
              ApplicationExitInfo.REASON_OTHER
            })
        .contains(reason);
  }

  /** The most recent of {@code exits}, or null when there are none. */
  private static ApplicationExitInfo newest(List<ApplicationExitInfo> exits) {
    ApplicationExitInfo latest = null;
    for (ApplicationExitInfo info : exits) {
      // The strict comparison keeps the first-listed record among equal timestamps, and an empty
      // list returns null.
      if (latest == null || info.getTimestamp() > latest.getTimestamp()) {
        latest = info;
      }
    }
    return latest;
  }
}

/*
 * Serves a home-screen playback widget. onUpdate paints each widget instance from WidgetHelper,
 * and onReceive takes over the widget's three transport actions. For each transport tap, goAsync
 * holds the broadcast open. routeMediaButton then either opens the app, when AudioService is not
 * running, or connects a one-shot MediaBrowser. Its connection callback gets the shared holders
 * for the browser, controller, controller callback, completion flag and pending result. A
 * three-second timeout calls finishWidgetUpdate, which releases them at most once.
 */
package app.syvovik.syvovik;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import app.syvovik.bridge.WidgetBrowserConnectionCallback;
import app.widget.util.WidgetHelper;

import com.ryanheise.audioservice.AudioService;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Ref;

/**
 * Home-screen widget for the {@code AudioService} session.
 *
 * <p>Routes transport-button taps to {@code AudioService} via a one-shot
 * {@code MediaBrowser} connection, or opens the app when the service is not
 * running.
 */
public final class PlaybackWidgetProvider extends AppWidgetProvider {
    /**
     * Intent actions dispatched by the widget's transport buttons.
     */
    public static final String ACTION_TOGGLE = "app.syvovik.widget.TOGGLE";
    public static final String ACTION_PREVIOUS =
            "app.syvovik.widget.PREVIOUS";
    public static final String ACTION_NEXT = "app.syvovik.widget.NEXT";

    /**
     * Releases one tap's connection. The controller callback is unregistered only when both it and
     * the controller were set; then the browser is disconnected and the pending broadcast is
     * finished.
     */
    public static void finishWidgetUpdate(
            final AtomicBoolean completed,
            final Ref.ObjectRef<MediaController.Callback> callbacks,
            final Ref.ObjectRef<MediaBrowser> browser,
            final BroadcastReceiver.PendingResult pending,
            final Ref.ObjectRef<MediaController> controller) {
        // compareAndSet lets only the first caller through. Finishing a PendingResult twice is an
        // error, so every later call must return here.
        if (!completed.compareAndSet(false, true)) {
            return;
        }
        MediaController.Callback callback = callbacks.element;
        if (callback != null && controller.element != null) {
            controller.element.unregisterCallback(callback);
        }
        if (browser.element != null) {
            browser.element.disconnect();
        }
        pending.finish();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            switch (action) {
                // Only these three actions are taken over. Every other action, including widget
                // update broadcasts, reaches AppWidgetProvider through super.
                case ACTION_TOGGLE,
                        ACTION_PREVIOUS,
                        ACTION_NEXT -> {
                    // Handled asynchronously so the broadcast stays alive
                    // until the session has been reached.
                    final BroadcastReceiver.PendingResult pending = goAsync();
                    // The application context is used because the connection outlives this
                    // receiver call.
                    final Context appContext = context.getApplicationContext();
                    final String broadcastAction = intent.getAction();
                    routeMediaButton(appContext, broadcastAction, pending);
                    // Returning here skips super.onReceive. The pending result is finished later
                    // on one of routeMediaButton's paths.
                    return;
                }
                default -> {
                    // No matching action; fall through to AppWidgetProvider dispatch.
                }
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(
            final Context context,
            final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
        // One RemoteViews is built for each id, so an empty id array updates nothing.
        for (final int widgetId : appWidgetIds) {
            final RemoteViews views = WidgetHelper.buildWidgetViews(context);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Routes a media-button tap to the live {@code AudioService} session via
     * a one-shot {@code MediaBrowser} connection that is released after 3 s
     * at the latest. Launches the main activity when the service is not
     * running.
     */
    private void routeMediaButton(
            final Context appContext,
            final String broadcastAction,
            final BroadcastReceiver.PendingResult pending) {
        final ActivityManager am = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services =
                am.getRunningServices(Integer.MAX_VALUE);
        // An empty service list skips the search and goes straight to launching the app.
        if (!services.isEmpty()) {
            boolean running = false;
            for (final ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(
                        AudioService.class.getName())) {
                    running = true;
                    break;
                }
            }
            if (running) {
                final Handler post = new Handler(Looper.getMainLooper());
                final AtomicBoolean completed = new AtomicBoolean(false);
                // Mutable holders let the connection callback and the timeout lambda share values
                // that are filled in after both were created.
                final Ref.ObjectRef<MediaBrowser> browser = new Ref.ObjectRef<>();
                final Ref.ObjectRef<MediaController> controller = new Ref.ObjectRef<>();
                final Ref.ObjectRef<MediaController.Callback> callbacks = new Ref.ObjectRef<>();
                final WidgetBrowserConnectionCallback connectionCallback =
                        new WidgetBrowserConnectionCallback(
                                browser,
                                appContext,
                                controller,
                                callbacks,
                                broadcastAction,
                                post,
                                completed,
                                pending);
                final ComponentName audioServiceComponent =
                        new ComponentName(appContext, AudioService.class);
                final MediaBrowser nextBrowser = new MediaBrowser(
                        appContext,
                        audioServiceComponent,
                        connectionCallback,
                        null);
                nextBrowser.connect();
                // The holder is filled after connect(), so finishWidgetUpdate can disconnect this
                // browser.
                browser.element = nextBrowser;
                // After 3000 ms the connection is released even if the session was never reached.
                // If the connection was already released, the completion flag makes this call
                // return at once.
                post.postDelayed(
                        () -> finishWidgetUpdate(
                                completed,
                                callbacks,
                                browser,
                                pending,
                                controller),
                        3000L);
                return;
            }
        }
        // Service is not running: open the app instead.
        final PendingIntent launch = PendingIntent.getActivity(
                appContext,
                24,
                new Intent(appContext, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The launch PendingIntent uses request code 24 with FLAG_UPDATE_CURRENT, so every tap
        // reuses the same PendingIntent.
        try {
            launch.send();
        } catch (final PendingIntent.CanceledException e) {
            // A canceled PendingIntent is rethrown through sneakyThrow, because this method cannot
            // declare the checked exception.
            throw sneakyThrow(e);
        }
        // Ends the async broadcast once the launch has been sent.
        pending.finish();
    }

    /**
     * Rethrows a checked exception unchanged from a callback that cannot
     * declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T is inferred from the call site, where an unchecked type fits, and the erased cast
        // performs no check, so the original object propagates. The RuntimeException return type
        // only lets callers write throw so the branch ends there.
        throw (T) thrown;
    }

}

/*
 * Exercises the downloads channel end to end. A fake Dart side calls sync, stop and cancel, and
 * the test checks how MainActivity starts or updates DownloadService, builds its foreground
 * notification and asks for the notification permission. Services are started by hand from the
 * intents the app recorded, because Robolectric only records service starts and does not run them.
 * DownloadService keeps static state, instance and finished, which lives beyond one test and is
 * reset after each one.
 */
package app.syvovik.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.Map;

/** The downloads channel, DownloadService and its outcome. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test object for each test, so each test gets a freshly launched activity
     * and a DartSide bound to that activity's engine.
     */
    private final MainActivity activity = LaunchTest.launch(new Intent(Intent.ACTION_MAIN));
    private final DartSide dart = new DartSide(activity);

    /**
     * Resets the service's static fields so that a service left running by one test is not seen as
     * still running by the next one's sync.
     */
    @After
    public void clearServiceState() {
        DownloadService.instance = null;
        DownloadService.finished = false;
    }

    /** The DownloadService starts since the last look; AudioService bindings are left out. */
    private List<Intent> startedDownloads() {
        // Copied before clearing, so each call returns only the starts made since the previous
        // call.
        List<Intent> started = new java.util.ArrayList<>(shadowOf(app).getAllStartedServices());
        shadowOf(app).clearStartedServices();
        // Keeps only starts of DownloadService; assumes every recorded start intent names an
        // explicit component.
        started.removeIf(intent -> !intent.getComponent().getClassName().equals(DownloadService.class.getName()));
        return started;
    }

    private static MainActivity focused() {
        // Takes the activity through setup and also gives its window focus, which the permission
        // test needs before a request is made.
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    private ServiceController<DownloadService> startFromSync(Map<String, Object> progress) {
        // sync answers true when it has started the service; get(0) then fails the test if no
        // start was recorded.
        assertEquals(true, dart.call("app.syvovik/downloads", "sync", progress).value);
        Intent start = startedDownloads().get(0);
        // Runs the recorded start intent with flags 0 and start id 1, as the system would after
        // startService.
        return Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void syncShowsProgressInTheForegroundAndUpdatesItInPlace() {
        // completed 3 plus remaining 7 gives the progress bar maximum of 10 with the current value
        // at 3, as checked below; the empty "extra" list is passed along and changes none of the
        // checked fields.
        DownloadService service = startFromSync(Map.of("title", "Episodes", "text", "2 left",
                "cancel", "Stop", "completed", 3L, "remaining", 7, "extra", List.of())).get();
        assertTrue(service.bound);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(288, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("downloads", notification.getChannelId());
        assertEquals("Episodes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 left", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(10, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("Stop", notification.actions[0].title.toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // A second sync only updates the service that is already running. It gives no title, so
        // the notification falls back to "Syvovik" and the progress becomes 9.
        assertEquals(true, dart.call("app.syvovik/downloads", "sync", Map.of("completed", 9)).value);
        assertEquals("a running service is updated, not started again", List.of(), startedDownloads());
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Syvovik", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(9, notification.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void notificationPermissionIsAskedOnceAndOnlyWithFocus() {
        // Created, started and resumed but never given window focus, so sync must not ask for the
        // permission yet.
        MainActivity unfocused = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        new DartSide(unfocused).call("app.syvovik/downloads", "sync", Map.of());
        assertNull(shadowOf(unfocused).getLastRequestedPermission());

        MainActivity first = focused();
        new DartSide(first).call("app.syvovik/downloads", "sync", Map.of());
        assertNotNull(shadowOf(first).getLastRequestedPermission());
        // A second focused activity is not asked again, so the one request is remembered beyond
        // the first activity.
        MainActivity again = focused();
        new DartSide(again).call("app.syvovik/downloads", "sync", Map.of());
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void cancelReportsToDartStopsAndUnbindsOnceThenSyncWaitsForStop() {
        ServiceController<DownloadService> controller = startFromSync(Map.of("title", "t"));
        DownloadService service = controller.get();
        // Lets the service's "cancel" call to Dart be answered with null and be recorded.
        dart.listen("app.syvovik/downloads", null);

        // Delivers the notification's cancel action as a second start command (start id 2) on the
        // same running service.
        controller.withIntent(new Intent(app, DownloadService.class)
                .setAction("app.syvovik.CANCEL_DOWNLOADS")).startCommand(0, 2);
        assertEquals(List.of("cancel null"), dart.received);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.bound);
        controller.destroy();
        // The connection is unbound once and only once: it was unbound at cancel time, and destroy
        // does not unbind it again.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // While the cancelled service has not been stopped from Dart, sync answers false and
        // starts nothing.
        assertEquals(false, dart.call("app.syvovik/downloads", "sync", Map.of()).value);
        assertEquals(List.of(), startedDownloads());
        dart.call("app.syvovik/downloads", "stop", null);
        assertEquals(DownloadService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Once "stop" has stopped the service, sync can start it again.
        assertEquals(true, dart.call("app.syvovik/downloads", "sync", Map.of()).value);
    }

    @Test
    public void timeoutAndAnUnpostableNotificationReportTimeout() {
        DownloadService service = startFromSync(Map.of()).get();
        // Start id 1 and foreground type 0; the service must then end up unbound and mark itself
        // finished.
        service.onTimeout(1, 0);
        // With no Dart handler the call is answered notImplemented, which also unbinds.
        assertFalse(service.bound);
        assertTrue(DownloadService.finished);

        // Called in the middle of the test to reset the statics before the second case.
        clearServiceState();
        dart.listen("app.syvovik/downloads", null);
        ServiceController<DownloadService> controller =
                Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)).create();
        // Makes startForeground throw, which the service must report to Dart as "timeout", the
        // same as a real timeout.
        shadowOf(controller.get()).setThrowInStartForeground(new IllegalStateException("not allowed"));
        controller.startCommand(0, 1);
        assertEquals(List.of("timeout null"), dart.received);
    }
}

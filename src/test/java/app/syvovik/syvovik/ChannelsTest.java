/*
 * Drives the method channels of MainActivity through DartSide, which sends a call on a named
 * channel and returns a Reply holding the value, the error code and whether it was answered. Each
 * test checks both the reply and the platform state that Robolectric records, such as window
 * flags, started intents, preferences and widget views. JUnit builds a fresh instance for every
 * test method, so each test gets a newly launched activity. StatusBarManager is shadowed, so tile
 * requests land in static fields, and a test answers a request by calling the stored callback.
 */
package app.syvovik.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** The single-purpose channels that MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChannelsTest.ShadowTileRequests.class)
public class ChannelsTest {
    /** The status bar's side of a tile request: it records the request for the test to answer. */
    @Implements(StatusBarManager.class)
    public static class ShadowTileRequests {
        /**
         * The fields are static, so they outlive a single test. Each new request overwrites them,
         * and tests read them right after making a call.
         */
        static ComponentName component;
        static CharSequence label;
        static Consumer<Integer> callback;

        /**
         * The platform method is replaced, so no system prompt appears. The icon and the executor
         * are ignored, and the callback is simply stored.
         */
        @Implementation
        protected void requestAddTileService(ComponentName tile, CharSequence tileLabel, Icon icon,
                Executor executor, Consumer<Integer> resultCallback) {
            component = tile;
            label = tileLabel;
            callback = resultCallback;
        }
    }

    /**
     * Each test method gets its own activity, launched with ACTION_MAIN.
     */
    private final MainActivity activity = LaunchTest.launch(new Intent(Intent.ACTION_MAIN));
    private final DartSide dart = new DartSide(activity);

    @Test
    public void setSecureSetsAndClearsFlagSecure() {
        // Passing true sets FLAG_SECURE on the window.
        dart.call("app.syvovik/secure", "setSecure", true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // A value that is not a boolean, here "yes", clears the flag, just as false would.
        dart.call("app.syvovik/secure", "setSecure", "yes");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void reviewIsAvailableOnlyFromThePlayStoreAndFailsQuietlyWithoutIt() {
        // Without the store as install source the channel answers false. Once the store is
        // recorded as installer, it answers true.
        assertEquals(false, dart.call("app.syvovik/review", "available", null).value);
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(
                activity.getPackageName(), "com.android.vending", "com.android.vending");
        assertEquals(true, dart.call("app.syvovik/review", "available", null).value);

        // With the store's package absent, the request is answered with null and starts no
        // activity.
        DartSide.Reply reply = dart.call("app.syvovik/review", "request", null);
        assertTrue(reply.answered);
        assertNull(reply.value);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reviewFlowRunsThroughThePlayStoreDialog() {
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(
                activity.getPackageName(), "com.android.vending", "com.android.vending");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(activity.getPackageManager()).installPackage(store);

        // Once the store's package is installed, the request starts the store dialog activity with
        // a confirmation intent and window flags.
        DartSide.Reply reply = dart.call("app.syvovik/review", "request", null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), dialog.getComponent().getClassName());
        assertNotNull(dialog.getParcelableExtra("confirmation_intent"));
        assertTrue(dialog.hasExtra("window_flags"));
        // The reply stays pending until the dialog activity has run.
        assertFalse(reply.answered);

        // Creating the dialog activity and idling the looper completes the flow, and the reply is
        // null.
        Robolectric.buildActivity(PlayCoreDialogWrapperActivity.class, dialog).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reply.answered);
        assertNull(reply.value);
    }

    @Test
    public void notificationsRequestPermissionAndOpenSettings() {
        // The request is answered at once, while the permission request is only recorded by the
        // shadow.
        assertTrue(dart.call("app.syvovik/notifications", "request", null).answered);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // openSettings starts the app notification settings screen with this package in
        // EXTRA_APP_PACKAGE.
        dart.call("app.syvovik/notifications", "openSettings", null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void requestAddAnswersFromTheResultCode() {
        // Each loop issues a new request, so the shadow's stored callback always belongs to the
        // current one.
        String[] answers = {"notAdded", "alreadyAdded", "added", "unsupported"};
        for (int code = 0; code < answers.length; code++) {
            DartSide.Reply reply = dart.call("app.syvovik/quick_settings", "requestAdd", null);
            assertEquals(PlaybackTileService.class.getName(), ShadowTileRequests.component.getClassName());
            assertEquals("Syvovik", ShadowTileRequests.label);
            // Codes 0, 1 and 2 give the first three answers in order. The fourth answer comes from
            // code 1001, not 3.
            ShadowTileRequests.callback.accept(code == 3 ? 1001 : code);
            assertEquals(answers[code], reply.value);
        }
    }

    @Test
    public void widgetUpdateStoresTheSnapshotAndRedrawsPlacedWidgets() {
        ShadowAppWidgetManager widgets = shadowOf(android.appwidget.AppWidgetManager.getInstance(activity));
        // A placed widget is needed, so the update has a view to redraw.
        int widgetId = widgets.createWidget(PlaybackWidgetProvider.class, R.layout.playback_widget);
        Map<String, Object> snapshot = new HashMap<>();
        snapshot.put("title", "Song");
        // A non-string artist is not stored at all.
        snapshot.put("artist", 42);
        snapshot.put("playing", true);
        assertTrue(dart.call("app.syvovik/playback_widget", "update", snapshot).answered);

        SharedPreferences preferences = activity.getSharedPreferences("playback_widget", Context.MODE_PRIVATE);
        assertEquals("Song", preferences.getString("title", null));
        assertFalse(preferences.contains("artist"));
        assertTrue(preferences.getBoolean("playing", false));
        // The default passed is true, yet false is read back, so a field missing from the snapshot
        // is written as false.
        assertFalse(preferences.getBoolean("canGoNext", true));
        TextView title = widgets.getViewFor(widgetId).findViewById(R.id.widget_title);
        assertEquals("Song", title.getText().toString());

        // A snapshot that is not a map is rejected with error code invalid_snapshot.
        assertEquals("invalid_snapshot", dart.call("app.syvovik/playback_widget", "update", "x").errorCode);
    }

    @Test
    public void networkAnswersMeteredAndFreeBytes() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The test expects a mobile network to be metered and a Wi-Fi network not to be.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        assertEquals(true, dart.call("app.syvovik/network", "isMetered", null).value);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertEquals(false, dart.call("app.syvovik/network", "isMetered", null).value);

        // Of 100 blocks, 20 are free and 10 available. freeBytes must be 10 times BLOCK_SIZE, so
        // it counts available blocks, not free ones.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100, 20, 10);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, dart.call("app.syvovik/network", "freeBytes", null).value);
    }

    /**
     * Adds an exit record to the shadow ActivityManager with the given process name, reason and
     * timestamp.
     */
    private void addExit(String process, int reason, long at) {
        shadowOf(activity.getSystemService(ActivityManager.class)).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder().setProcessName(process).setReason(reason)
                        .setTimestamp(at).build());
    }

    @Test
    public void latestExitAnswersTheNewestExitOfTheAppsOwnProcess() {
        // With no records the answer is null.
        assertNull(dart.call("app.syvovik/battery", "latestExit", null).value);
        addExit(activity.getPackageName(), ApplicationExitInfo.REASON_CRASH, 100);
        addExit(activity.getPackageName(), ApplicationExitInfo.REASON_LOW_MEMORY, 300);
        // The newest record, at 500, is from the ":remote" process and is skipped. The answer is
        // the low-memory exit at 300, reported with system true.
        addExit(activity.getPackageName() + ":remote", ApplicationExitInfo.REASON_ANR, 500);
        assertEquals(Map.of("at", 300L, "system", true),
                dart.call("app.syvovik/battery", "latestExit", null).value);
    }

    @Test
    public void batterySettingsFallBackToAppDetailsAndAnswerFalseWhenNothingOpens() {
        // checkActivities makes starting an intent that no activity resolves fail, so with nothing
        // registered, openSettings answers false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, dart.call("app.syvovik/battery", "openSettings", null).value);

        // Registering a screen for the app details intent makes the fallback open it, and the
        // answer becomes true.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", activity.getPackageName(), null));
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new android.content.pm.ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "Details";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details, screen);
        assertEquals(true, dart.call("app.syvovik/battery", "openSettings", null).value);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void exitsSinceListsTheFourReportedReasonsAfterTheTime() {
        // Since 50, the ANR at 50 is left out, because only records after the time count. The
        // user-requested exit at 300 is left out by its reason. The records from process "any" are
        // kept, so here the process name is not checked. The result lists the newest first: 400,
        // then 200.
        addExit("any", ApplicationExitInfo.REASON_ANR, 50);
        addExit("any", ApplicationExitInfo.REASON_CRASH_NATIVE, 200);
        addExit("other", ApplicationExitInfo.REASON_USER_REQUESTED, 300);
        addExit(activity.getPackageName(), ApplicationExitInfo.REASON_LOW_MEMORY, 400);
        assertEquals(List.of(Map.of("reason", "low_memory", "at", 400L),
                        Map.of("reason", "native_crash", "at", 200L)),
                dart.call("app.syvovik/exits", "since", 50).value);
        // A fresh activity, launched with an empty intent, is asked with a long timestamp of 1000
        // and gets an empty list.
        assertEquals(List.of(), new DartSide(LaunchTest.launch(new Intent()))
                .call("app.syvovik/exits", "since", 1000L).value);
    }

    @Test
    public void pipIsEnteredOnLeavingWhenAllowedAndModeChangesReachDart() {
        dart.listen("app.syvovik/pip", null);
        // Leaving the activity does not enter picture-in-picture until it has been allowed.
        activity.onUserLeaveHint();
        assertFalse(activity.isInPictureInPictureMode());
        // setAllowed sets the activity's pipEnabled field.
        dart.call("app.syvovik/pip", "setAllowed", true);
        assertTrue(activity.pipEnabled);
        activity.onUserLeaveHint();
        assertTrue(activity.isInPictureInPictureMode());

        // The mode change reaches the listened channel as the event "changed true".
        activity.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals(List.of("changed true"), dart.received);
    }
}

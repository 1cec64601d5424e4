/*
 * Tests PlaybackWidgetProvider both as an app widget drawn from the "playback_widget" shared
 * preferences and as the receiver for the widget's buttons. Drawing is checked on the view
 * Robolectric inflates from the provider's remote views. Button presses are delivered as real
 * broadcasts; the provider goes async, sends the command to the AudioService session, saves the
 * session's state back into the preferences and then finishes its pending result. Without
 * AudioService, a press opens MainActivity and finishes at once.
 */
package app.syvovik.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ryanheise.audioservice.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The home-screen widget: drawing from the preferences, and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTransportControls.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the widget manager inflates the provider's RemoteViews, so views can be
     * inspected like normal ones.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void clearCommands() {
        ShadowTransportControls.commands.clear();
    }

    private android.content.SharedPreferences.Editor preferences() {
        // The same preferences file the provider reads. Callers commit, so the values are written
        // before a widget is created.
        return app.getSharedPreferences("playback_widget", Context.MODE_PRIVATE).edit();
    }

    @Test
    public void widgetIsDrawnFromThePreferences() throws Exception {
        File artwork = new File(app.getFilesDir(), "art.png");
        try (FileOutputStream out = new FileOutputStream(artwork)) {
            // 1000 by 800 px, larger than the widget shows, so the scaling can be checked.
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty artist is shown as "Syvovik". canGoPrevious is never set, so previous is
        // disabled while next is enabled.
        preferences().putString("title", "Song").putString("artist", "").putBoolean("playing", true)
                .putBoolean("canGoNext", true).putString("pauseLabel", "Hold")
                .putString("artworkPath", artwork.getPath()).commit();
        View view = widgets.getViewFor(widgets.createWidget(PlaybackWidgetProvider.class, R.layout.playback_widget));

        assertEquals("Song", ((TextView) view.findViewById(R.id.widget_title)).getText().toString());
        assertEquals("Syvovik", ((TextView) view.findViewById(R.id.widget_artist)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.widget_artwork)).getDrawable()).getBitmap();
        assertEquals(250, shown.getWidth());
        // Scaled down to a quarter on each side, from 1000 by 800 to 250 by 200, which keeps the
        // aspect ratio.
        assertEquals(200, shown.getHeight());
        assertFalse(view.findViewById(R.id.widget_previous).isEnabled());
        assertTrue(view.findViewById(R.id.widget_next).isEnabled());
        // While playing, the play/pause button is described by the stored pauseLabel.
        assertEquals("Hold", view.findViewById(R.id.widget_play_pause).getContentDescription());

        // No title: nothing playing, every button disabled, the placeholder with padding.
        preferences().clear().putString("artworkPath", "/missing.png").putBoolean("canGoNext", true).commit();
        // Padding is given in px and follows the density, so setting it to 2 leads to the 36
        // checked below.
        app.getResources().getDisplayMetrics().density = 2f;
        view = widgets.getViewFor(widgets.createWidget(PlaybackWidgetProvider.class, R.layout.playback_widget));
        assertEquals("Nothing playing", ((TextView) view.findViewById(R.id.widget_title)).getText().toString());
        // canGoNext is true, but with no title every button is disabled regardless.
        assertFalse(view.findViewById(R.id.widget_next).isEnabled());
        assertFalse(view.findViewById(R.id.widget_play_pause).isEnabled());
        assertEquals("Play", view.findViewById(R.id.widget_play_pause).getContentDescription());
        assertEquals(36, view.findViewById(R.id.widget_artwork).getPaddingLeft());
    }

    /** Delivers a button's broadcast, as the host would, and answers its pending result. */
    private BroadcastReceiver.PendingResult press(String action) {
        PlaybackWidgetProvider receiver = new PlaybackWidgetProvider();
        // A new provider is registered for this action only, so the test can read this receiver's
        // own async state.
        app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        // Idling delivers the broadcast; the receiver has to have called goAsync by then, or the
        // assertion after unregistering fails.
        shadowOf(Looper.getMainLooper()).idle();
        app.unregisterReceiver(receiver);
        assertTrue(shadowOf(receiver).wentAsync());
        return shadowOf(receiver).getOriginalPendingResult();
    }

    private static boolean finished(BroadcastReceiver.PendingResult pending) {
        // The future is done once finish has been called on the pending result.
        return ((ShadowBroadcastPendingResult) Shadow.extract(pending)).getFuture().isDone();
    }

    @Test
    public void buttonsReachTheSessionSaveStateAndFinishOnce() {
        AudioService audio = TileTest.runAudioService(app);
        for (String action : List.of(PlaybackWidgetProvider.ACTION_PREVIOUS,
                PlaybackWidgetProvider.ACTION_TOGGLE, PlaybackWidgetProvider.ACTION_NEXT)) {
            // Written before every press, so the check that "title" is gone shows that the
            // provider wrote the session's state over it.
            preferences().putString("title", "Old").commit();
            BroadcastReceiver.PendingResult pending = press(action);
            // The broadcast is still open right after delivery; idling for 750 ms is what lets it
            // finish.
            assertFalse(finished(pending));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
            assertTrue(finished(pending));
            assertFalse("the session's state was saved",
                    app.getSharedPreferences("playback_widget", Context.MODE_PRIVATE).contains("title"));
            // The 3 s timeout finds the broadcast finished and does not finish it again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // The toggle sends play, since the session is not playing.
        assertEquals(List.of("previous", "play", "next"), ShadowTransportControls.commands);
        audio.onDestroy();
    }

    @Test
    public void withoutAudioServiceAButtonOpensTheApp() {
        // Without a running AudioService the press finishes during delivery, with no idling
        // needed.
        assertTrue(finished(press(PlaybackWidgetProvider.ACTION_TOGGLE)));
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowTransportControls.commands.isEmpty());
    }
}

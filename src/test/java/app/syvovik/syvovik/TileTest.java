/*
 * Tests PlaybackTileService against a real AudioService that the test makes look running and
 * bindable. The tile's MediaBrowser connects through the looper, and the test then drives the
 * shadow MediaController's state and metadata callbacks to check the tile's state, subtitle and
 * click behaviour. Clicks show up as transport commands in ShadowTransportControls. A second test
 * covers the case with no session, where a click opens MainActivity through the tile's pending
 * intent.
 */
package app.syvovik.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.service.media.MediaBrowserService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.ryanheise.audioservice.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;

import java.util.List;

/** The quick-settings tile over the AudioService session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTransportControls.class, TileTest.ShadowTileHost.class})
public class TileTest {
    /** The system's side of collapsing into an activity, which Robolectric lacks on API 34+. */
    @Implements(TileService.class)
    public static class ShadowTileHost extends ShadowTileService {
        /**
         * Sends the pending intent directly, so the activity it starts shows up as the next
         * started activity.
         */
        @Implementation
        protected void startActivityAndCollapse(PendingIntent intent) throws PendingIntent.CanceledException {
            intent.send();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearCommands() {
        ShadowTransportControls.commands.clear();
    }

    /**
     * Lists AudioService as running and lets a MediaBrowser bind it, as the host would. The caller
     * keeps the service, as the host does: its binder holds it only weakly.
     */
    static AudioService runAudioService(Application app) {
        // Only created, not started; the binder returned below is what the tile's MediaBrowser
        // gets.
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        ComponentName component = new ComponentName(app, AudioService.class);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = component;
        // The tile only finds AudioService through the running services list, so without this it
        // behaves as if nothing is playing.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(info));
        // Any bindService call for the AudioService component gets the service's browser binder
        // from onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                audio.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        return audio;
    }

    static PlaybackState state(int state, long actions) {
        // Position 0 at speed 1; the actions mask is the only other field filled.
        return new PlaybackState.Builder().setState(state, 0, 1f).setActions(actions).build();
    }

    @Test
    public void tileFollowsTheSessionAndClickPausesOrPlays() {
        AudioService audio = runAudioService(app);
        PlaybackTileService service = Robolectric.buildService(PlaybackTileService.class).create().get();
        service.onStartListening();
        // Idling the main looper lets the MediaBrowser connection finish, after which
        // service.controller is set.
        shadowOf(Looper.getMainLooper()).idle();
        MediaController controller = service.controller;

        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
        shadowOf(controller).setPlaybackState(state(PlaybackState.STATE_BUFFERING, 0));
        // The state is both stored and pushed to the callbacks, since the tile can read either the
        // current state or the callback argument.
        shadowOf(controller).executeOnPlaybackStateChanged(state(PlaybackState.STATE_BUFFERING, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Tile tile = service.getQsTile();
        // Buffering counts as active, so a click sends pause, the first recorded command.
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        assertEquals("Song", tile.getSubtitle());
        service.onClick();

        shadowOf(controller).setPlaybackState(state(PlaybackState.STATE_STOPPED, 0));
        // A metadata change with null lets the tile read the stopped state again; it turns
        // inactive and the next click sends play.
        shadowOf(controller).executeOnMetadataChanged(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        service.onClick();
        assertEquals(List.of("pause", "play"), ShadowTransportControls.commands);

        // Stopping listening disconnects the browser, drops the controller and removes the tile's
        // callback.
        service.onStopListening();
        assertNull(service.controller);
        assertNull(service.browser);
        assertTrue(shadowOf(controller).getCallbacks().isEmpty());
        // Destroyed here because the test holds the only strong reference to the service.
        audio.onDestroy();
    }

    @Test
    public void clickWithoutASessionOpensTheApp() {
        PlaybackTileService service = Robolectric.buildService(PlaybackTileService.class).create().get();
        service.onStartListening();
        // With no AudioService listed as running, no browser is created at all.
        assertNull(service.browser);
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
        service.onClick();
        assertTrue(ShadowTransportControls.commands.isEmpty());
        // The click goes through ShadowTileHost, which sends the pending intent that opens
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

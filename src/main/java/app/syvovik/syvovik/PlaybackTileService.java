/*
 * Keeps a quick-settings tile in step with the audio session and turns taps on the tile into play,
 * pause or an app launch. When the tile starts listening, onStartListening repaints it, and it
 * connects a MediaBrowser only if AudioService is among the running services. onStopListening
 * unregisters the controller callback and disconnects that browser. refreshTile and onClick both
 * read the session state through the controller field, which this class itself only reads and
 * clears, and they treat a missing controller as STATE_NONE.
 */
package app.syvovik.syvovik;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.syvovik.bridge.TileBrowserConnectionCallback;
import app.syvovik.bridge.TileSessionCallback;

import com.ryanheise.audioservice.AudioService;

import java.util.List;

/**
 * Quick-settings tile for play/pause.
 *
 * <p>Drives the AudioService's MediaSession via a MediaBrowser client.
 * Reflects the current playback state and dispatches play/pause on click.
 * Tapping without an active session opens the app.
 */
public final class PlaybackTileService extends TileService {
    /**
     * Opened by onStartListening; onStopListening disconnects and clears it.
     */
    public MediaBrowser browser;
    public MediaController controller;

    public final TileSessionCallback controllerCallback =
            new TileSessionCallback(this);

    @Override
    public void onStartListening() {
        // Repaints first from whatever controller is present, so the tile shows a state even when
        // no connection follows.
        refreshTile();
        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the manager will report. An empty list
        // ends the method without connecting.
        final List<ActivityManager.RunningServiceInfo> services =
                am.getRunningServices(Integer.MAX_VALUE);
        if (services.isEmpty()) {
            return;
        }
        boolean serviceRunning = false;
        // Matches by class name only, and the loop stops at the first AudioService entry.
        for (ActivityManager.RunningServiceInfo serviceInfo : services) {
            if (serviceInfo.service.getClassName().equals(
                    AudioService.class.getName())) {
                serviceRunning = true;
                break;
            }
        }
        if (!serviceRunning) {
            return;
        }
        final TileBrowserConnectionCallback callbacks =
                new TileBrowserConnectionCallback(this);
        final ComponentName audioService =
                new ComponentName(this, AudioService.class);
        // A null root-hints bundle is passed, and the browser is stored only after connect() has
        // been called.
        final MediaBrowser nextBrowser =
                new MediaBrowser(this, audioService, callbacks, null);
        nextBrowser.connect();
        browser = nextBrowser;
    }

    @Override
    public void onStopListening() {
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
        // Both fields are cleared even when they were already null, so the tile has no controller
        // until a new connection is made.
        controller = null;
        if (browser != null) {
            browser.disconnect();
        }
        browser = null;
    }

    @Override
    public void onClick() {
        final MediaController.TransportControls transport =
                controller != null ? controller.getTransportControls() : null;
        final PlaybackState ps = controller != null
                ? controller.getPlaybackState()
                : null;
        // A missing controller or playback state counts as STATE_NONE, which falls through to the
        // app-launch branch. For example, a tap with no connection opens MainActivity.
        final int state = ps != null ? ps.getState() : PlaybackState.STATE_NONE;
        // BUFFERING counts as playing, so a tap during buffering pauses.
        final boolean playing = state == PlaybackState.STATE_PLAYING ||
                state == PlaybackState.STATE_BUFFERING;
        if (playing) {
            if (transport != null) {
                transport.pause();
            }
        } else if (state == PlaybackState.STATE_PAUSED ||
                state == PlaybackState.STATE_STOPPED) {
            // Paused or stopped sessions resume. A null transport makes the tap do nothing.
            if (transport != null) {
                transport.play();
            }
        } else {
            // No active session: bring the app to the front.
            final Intent intent = new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 34 added the PendingIntent form of startActivityAndCollapse; older releases take
            // the Intent directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startActivityAndCollapse(PendingIntent.getActivity(this, 0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE));
            } else {
                startActivityAndCollapse(intent);
            }
        }
    }

    /**
     * Repaint the tile from the session's last-known state. STATE_BUFFERING
     * counts as playing.
     */
    public void refreshTile() {
        final Tile tile = getQsTile();
        // When getQsTile returns null there is no tile to paint, so the method returns.
        if (tile == null) {
            return;
        }
        final PlaybackState ps = controller != null
                ? controller.getPlaybackState()
                : null;
        final int state = ps != null ? ps.getState() : PlaybackState.STATE_NONE;
        final boolean playing = state == PlaybackState.STATE_PLAYING ||
                state == PlaybackState.STATE_BUFFERING;
        tile.setState(playing ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        // Tile subtitles exist from API 29. The subtitle shows the track title and is cleared when
        // there is no metadata.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final MediaMetadata md =
                    controller != null ? controller.getMetadata() : null;
            tile.setSubtitle(md != null ? md.getString(
                    MediaMetadata.METADATA_KEY_TITLE) : null);
        }
        // Changes made to the Tile object only appear after updateTile is called.
        tile.updateTile();
    }

}

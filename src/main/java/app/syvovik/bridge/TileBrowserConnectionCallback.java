/*
 * Once the service's media browser connects, builds a MediaController from the browser's session
 * token, attaches the service's controller callback, stores the controller on the service and
 * redraws the tile.
 */
package app.syvovik.bridge;

import android.media.browse.MediaBrowser;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import app.syvovik.syvovik.PlaybackTileService;

public final class TileBrowserConnectionCallback extends MediaBrowser.ConnectionCallback {
    public final PlaybackTileService service;

    public TileBrowserConnectionCallback(PlaybackTileService playbackTileService) {
        this.service = playbackTileService;
    }

    @Override
    public final void onConnected() {
        PlaybackTileService playbackTileService = this.service;
        MediaBrowser mediaBrowser = playbackTileService.browser;
        // If the browser field is null or no session token is available, no controller is stored
        // and the tile is not refreshed.
        if (mediaBrowser != null) {
            MediaSession.Token sessionToken = mediaBrowser.getSessionToken();
            if (sessionToken != null) {
                MediaController mediaController = new MediaController(playbackTileService, sessionToken);
                mediaController.registerCallback(playbackTileService.controllerCallback);
                playbackTileService.controller = mediaController;
                playbackTileService.refreshTile();
            }
        }
    }
}

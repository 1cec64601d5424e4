/*
 * Forwards media session metadata and playback state changes to the tile service, calling
 * refreshTile on each change; the metadata or state passed in is not used here.
 */
package app.syvovik.bridge;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import app.syvovik.syvovik.PlaybackTileService;

public final class TileSessionCallback extends MediaController.Callback {
    public final PlaybackTileService service;

    public TileSessionCallback(PlaybackTileService playbackTileService) {
        this.service = playbackTileService;
    }

    @Override
    public final void onMetadataChanged(MediaMetadata metadata) {
        this.service.refreshTile();
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackState state) {
        this.service.refreshTile();
    }
}

/*
 * Keeps the widget's stored playback state current: each metadata or playback state change calls
 * WidgetHelper.savePlaybackState with the stored context and controller.
 */
package app.syvovik.bridge;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import app.syvovik.syvovik.PlaybackWidgetProvider;

import app.widget.util.WidgetHelper;

public final class WidgetControllerCallback extends MediaController.Callback {
    public final Context context;
    /**
     * Saves read from this controller rather than from the callback arguments, which are ignored.
     */
    public final MediaController controller;

    public WidgetControllerCallback(Context context, MediaController mediaController) {
        this.context = context;
        this.controller = mediaController;
    }

    @Override
    public final void onMetadataChanged(MediaMetadata metadata) {
        WidgetHelper.savePlaybackState(this.context, this.controller);
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackState state) {
        WidgetHelper.savePlaybackState(this.context, this.controller);
    }
}

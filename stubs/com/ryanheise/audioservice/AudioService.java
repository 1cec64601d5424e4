/*
 * Stand-in for audio_service's media service (the plugin and its Dart player can't be had here):
 * a MediaBrowserService whose MediaSession plays, pauses and skips by updating its PlaybackState.
 */
package com.ryanheise.audioservice;

import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import java.util.ArrayList;
import java.util.List;

public class AudioService extends MediaBrowserService {
    private static final long ACTIONS = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
            | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT
            | PlaybackState.ACTION_SKIP_TO_PREVIOUS;

    public MediaSession session;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSession(this, "AudioService");
        // Each callback sets the state itself, whereas audio_service passes transport controls on
        // to the Dart audio handler, which then reports the state.
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                setState(PlaybackState.STATE_PLAYING);
            }

            @Override
            public void onPause() {
                setState(PlaybackState.STATE_PAUSED);
            }

            @Override
            public void onSkipToNext() {
                setState(PlaybackState.STATE_SKIPPING_TO_NEXT);
            }

            @Override
            public void onSkipToPrevious() {
                setState(PlaybackState.STATE_SKIPPING_TO_PREVIOUS);
            }
        });
        setState(PlaybackState.STATE_NONE);
        session.setActive(true);
        setSessionToken(session.getSessionToken());
    }

    private void setState(int state) {
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(ACTIONS)
                .setState(state, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
        // Always empty here, whereas audio_service asks the Dart handler for the children.
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        session.release();
        super.onDestroy();
    }
}

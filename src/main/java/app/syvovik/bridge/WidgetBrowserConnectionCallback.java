/*
 * Carries one widget button press through a media browser connection. On connect it builds a
 * controller, registers a widget callback, sends the skip or play/pause command named by the
 * action, saves state for the widget and schedules cleanup 750 ms later. The holders are Kotlin
 * ObjectRef cells shared with the code that created this callback, so the controller and callback
 * written here reach the finishing step. Failure, suspension, or a missing browser or token call
 * finishWidgetUpdate at once, while the success path hands the same shared objects to
 * WidgetFinishRunnable.
 */
package app.syvovik.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;

import app.syvovik.syvovik.PlaybackWidgetProvider;

import app.widget.util.WidgetHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Ref;

public final class WidgetBrowserConnectionCallback extends MediaBrowser.ConnectionCallback {
    /**
     * This class reads browserHolder and writes controllerHolder and callbackHolder; all three
     * cells are passed on to each finish call.
     */
    public final Ref.ObjectRef browserHolder;
    public final Context context;
    public final Ref.ObjectRef controllerHolder;
    public final Ref.ObjectRef callbackHolder;
    public final String action;
    public final Handler handler;
    /**
     * Shared with the finish step; it is passed along but never read here.
     */
    public final AtomicBoolean finished;
    /**
     * PendingResult of the broadcast that started this work; it goes to every finish call rather
     * than being finished here.
     */
    public final BroadcastReceiver.PendingResult pendingResult;

    public WidgetBrowserConnectionCallback(Ref.ObjectRef browserHolder, Context context, Ref.ObjectRef controllerHolder, Ref.ObjectRef callbackHolder, String action, Handler handler, AtomicBoolean finished, BroadcastReceiver.PendingResult result) {
        this.browserHolder = browserHolder;
        this.context = context;
        this.controllerHolder = controllerHolder;
        this.callbackHolder = callbackHolder;
        this.action = action;
        this.handler = handler;
        this.finished = finished;
        this.pendingResult = result;
    }

    @Override
    public final void onConnected() {
        MediaBrowser mediaBrowser = (MediaBrowser) browserHolder.element;
        if (mediaBrowser != null) {
            MediaSession.Token sessionToken = mediaBrowser.getSessionToken();
            if (sessionToken != null) {
                Context context = this.context;
                MediaController mediaController = new MediaController(context, sessionToken);
                // Controller and callback are stored in the shared holders before any command
                // runs, so both are set by the time the delayed finish step is posted.
                controllerHolder.element = mediaController;
                WidgetControllerCallback widgetControllerCallback = new WidgetControllerCallback(context, mediaController);
                mediaController.registerCallback(widgetControllerCallback);
                callbackHolder.element = widgetControllerCallback;
                // An action matching none of the three cases sends no command but still saves
                // state and schedules the finish.
                switch (action) {
                    case PlaybackWidgetProvider.ACTION_PREVIOUS:
                        mediaController.getTransportControls().skipToPrevious();
                        break;
                    case PlaybackWidgetProvider.ACTION_NEXT:
                        mediaController.getTransportControls().skipToNext();
                        break;
                    case PlaybackWidgetProvider.ACTION_TOGGLE:
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        // A missing PlaybackState counts as STATE_NONE, so a toggle with no state
                        // sends play.
                        int state = playbackState != null ? playbackState.getState() : PlaybackState.STATE_NONE;
                        // Playing and buffering both count as active playback
                        if (state != PlaybackState.STATE_PLAYING && state != PlaybackState.STATE_BUFFERING) {
                            // For example, paused or stopped leads to play, and buffering leads to
                            // pause.
                            mediaController.getTransportControls().play();
                        } else {
                            mediaController.getTransportControls().pause();
                        }
                        break;
                }
                // The save runs straight after the command is sent; later metadata or state
                // changes reach WidgetControllerCallback, which saves again.
                WidgetHelper.savePlaybackState(context, mediaController);
                WidgetFinishRunnable finishRunnable = new WidgetFinishRunnable(context, mediaController, finished, callbackHolder, browserHolder, pendingResult, controllerHolder);
                // The registered callback stays attached for 750 ms before WidgetFinishRunnable
                // runs on this handler.
                this.handler.postDelayed(finishRunnable, 750L);
                // Returning here skips the immediate finish below.
                return;
            }
        }
        // Reached when the browser holder is empty or the browser has no session token.
        PlaybackWidgetProvider.finishWidgetUpdate(finished, callbackHolder, browserHolder, pendingResult, controllerHolder);
    }

    @Override
    public final void onConnectionFailed() {
        PlaybackWidgetProvider.finishWidgetUpdate(this.finished, this.callbackHolder, this.browserHolder, this.pendingResult, this.controllerHolder);
    }

    @Override
    public final void onConnectionSuspended() {
        // A suspended connection is handled the same way as a failed one.
        PlaybackWidgetProvider.finishWidgetUpdate(this.finished, this.callbackHolder, this.browserHolder, this.pendingResult, this.controllerHolder);
    }
}

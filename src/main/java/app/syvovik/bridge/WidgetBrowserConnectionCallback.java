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

/**
 * Runs one widget button action: connect, send the transport command, save state, then end the
 * broadcast through finishWidgetUpdate.
 */
public final class WidgetBrowserConnectionCallback extends MediaBrowser.ConnectionCallback {
    public final Ref.ObjectRef browserHolder;
    public final Context context;
    public final Ref.ObjectRef controllerHolder;
    public final Ref.ObjectRef callbackHolder;
    public final String action;
    public final Handler handler;
    public final AtomicBoolean finished;
    public final BroadcastReceiver.PendingResult pendingResult;

    /**
     * The holder parameters are browser, controller and callback in that order; finishWidgetUpdate
     * instead takes finished, callback, browser, result, controller.
     */
    public WidgetBrowserConnectionCallback(Ref.ObjectRef holder, Context context, Ref.ObjectRef holder2, Ref.ObjectRef holder3, String str, Handler handler, AtomicBoolean atomicBoolean, BroadcastReceiver.PendingResult result) {
        this.browserHolder = holder;
        this.context = context;
        this.controllerHolder = holder2;
        this.callbackHolder = holder3;
        this.action = str;
        this.handler = handler;
        this.finished = atomicBoolean;
        this.pendingResult = result;
    }

    @Override
    public final void onConnected() {
        Ref.ObjectRef holder = this.browserHolder;
        MediaBrowser mediaBrowser = (MediaBrowser) holder.element;
        BroadcastReceiver.PendingResult result = this.pendingResult;
        AtomicBoolean atomicBoolean = this.finished;
        Ref.ObjectRef holder2 = this.callbackHolder;
        Ref.ObjectRef holder3 = this.controllerHolder;
        if (mediaBrowser != null) {
            MediaSession.Token sessionToken = mediaBrowser.getSessionToken();
            if (sessionToken != null) {
                Context context = this.context;
                MediaController mediaController = new MediaController(context, sessionToken);
                // The controller and its callback go into the shared holders so the finishing step
                // can reach them.
                holder3.element = mediaController;
                WidgetControllerCallback widgetControllerCallback = new WidgetControllerCallback(context, mediaController);
                mediaController.registerCallback(widgetControllerCallback);
                holder2.element = widgetControllerCallback;
                String str = this.action;
                // An unknown action sends no command but still saves state and schedules the
                // finish.
                switch (str.hashCode()) {
                    case 437863103:
                        if (str.equals("app.syvovik.widget.PREVIOUS")) {
                            mediaController.getTransportControls().skipToPrevious();
                            break;
                        }
                        break;
                    case 1247231675:
                        if (str.equals("app.syvovik.widget.NEXT")) {
                            mediaController.getTransportControls().skipToNext();
                            break;
                        }
                        break;
                    case 474257692:
                        if (str.equals("app.syvovik.widget.TOGGLE")) {
                            PlaybackState playbackState = mediaController.getPlaybackState();
                            Integer valueOf = playbackState != null ? Integer.valueOf(playbackState.getState()) : null;
                            // Playing and buffering both count as active playback
                            if ((valueOf == null || valueOf.intValue() != PlaybackState.STATE_PLAYING)
                                    && (valueOf == null || valueOf.intValue() != PlaybackState.STATE_BUFFERING)) {
                                // A null playback state counts as not playing, so the toggle
                                // plays.
                                mediaController.getTransportControls().play();
                                break;
                            } else {
                                mediaController.getTransportControls().pause();
                                break;
                            }
                        }
                        break;
                }
                WidgetHelper.savePlaybackState(context, mediaController);
                WidgetFinishRunnable finishRunnable = new WidgetFinishRunnable(context, mediaController, atomicBoolean, holder2, holder, result, holder3);
                // Finishing is posted 750 ms later instead of run here, so the controller and its
                // callback stay registered for that span.
                this.handler.postDelayed(finishRunnable, 750L);
                return;
            }
        }
        // With no browser or session token, the update ends at once with nothing stored in the
        // controller or callback holders.
        PlaybackWidgetProvider.finishWidgetUpdate(atomicBoolean, holder2, holder, result, holder3);
    }

    @Override
    public final void onConnectionFailed() {
        // Failure and suspension both end the update immediately, using the same shared state as a
        // successful connection.
        PlaybackWidgetProvider.finishWidgetUpdate(this.finished, this.callbackHolder, this.browserHolder, this.pendingResult, this.controllerHolder);
    }

    @Override
    public final void onConnectionSuspended() {
        PlaybackWidgetProvider.finishWidgetUpdate(this.finished, this.callbackHolder, this.browserHolder, this.pendingResult, this.controllerHolder);
    }
}

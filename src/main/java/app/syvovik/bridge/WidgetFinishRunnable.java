/*
 * Runs after a widget command has acted on the media controller. It first stores the controller's
 * playback state, then hands the shared holders and the broadcast's pending result to
 * PlaybackWidgetProvider.finishWidgetUpdate. The three Ref.ObjectRef fields are mutable boxes
 * shared with the code that built this runnable, so run sees whatever they hold at run time.
 */
package app.syvovik.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;

import app.syvovik.syvovik.PlaybackWidgetProvider;

import app.widget.util.WidgetHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Ref;

/** Saves the state the widget command left, then ends the widget's broadcast. */
public final class WidgetFinishRunnable implements Runnable {
    public final Context context;
    public final MediaController controller;
    public final AtomicBoolean finished;
    /**
     * The boxes, not their contents, are captured, so a value stored into them after construction
     * is still seen.
     */
    public final Ref.ObjectRef<MediaController.Callback> callbackHolder;
    public final Ref.ObjectRef<MediaBrowser> browserHolder;
    /**
     * Saving runs before this is passed on, so the state is written while the broadcast is still
     * held open.
     */
    public final BroadcastReceiver.PendingResult pendingResult;
    public final Ref.ObjectRef<MediaController> controllerHolder;

    public WidgetFinishRunnable(Context context, MediaController controller, AtomicBoolean finished,
            Ref.ObjectRef<MediaController.Callback> callbackHolder, Ref.ObjectRef<MediaBrowser> browserHolder,
            BroadcastReceiver.PendingResult pendingResult, Ref.ObjectRef<MediaController> controllerHolder) {
        this.context = context;
        this.controller = controller;
        this.finished = finished;
        this.callbackHolder = callbackHolder;
        this.browserHolder = browserHolder;
        this.pendingResult = pendingResult;
        this.controllerHolder = controllerHolder;
    }

    @Override
    public void run() {
        WidgetHelper.savePlaybackState(context, controller);
        PlaybackWidgetProvider.finishWidgetUpdate(finished, callbackHolder, browserHolder, pendingResult, controllerHolder);
    }
}

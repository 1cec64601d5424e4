/*
 * Receives the task from the review request in MainChannelHandler and answers its channel result.
 * On success with a live activity, it either builds an already-set flow task or starts the wrapper
 * activity with a result receiver on the main-thread handler. Both paths pass result to
 * ResultCompletionVisitor. Failure, or a finishing or destroyed activity, answers null.
 */
package app.syvovik.bridge;

import android.content.Intent;
import android.os.Handler;

import app.syvovik.syvovik.MainActivity;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import io.flutter.plugin.common.MethodChannel;

/** Launches the in-app review flow once the review info has loaded, then answers the channel. */
public final class ReviewFlowListener implements i1.b_2 {
  public final MainActivity activity;
  public final MethodChannel.Result result;
  public final android.support.v4.media.h_2 callbackHolder;

  /** Captures the activity, the channel result and the holder of the main-thread handler. */
  public ReviewFlowListener(
      MainActivity activity,
      MethodChannel.Result result,
      android.support.v4.media.h_2 callbackHolder) {
    this.activity = activity;
    this.result = result;
    this.callbackHolder = callbackHolder;
  }

  @Override
  public void f(i1.g_2 task) {
    boolean succeeded;
    synchronized (task.a) {
      // Success means c is set and e is null, read under the same lock on task.a that the writer
      // holds.
      succeeded = task.c && task.e == null;
    }
    if (succeeded && !activity.isFinishing() && !activity.isDestroyed()) {
      j1.c_2 reviewInfo = (j1.c_2) task.b();
      i1.g_2 flow;
      // When reviewInfo.c is set, no activity is launched; a task with c set and d null is built
      // directly and passed on.
      if (reviewInfo.c) {
        flow = new i1.g_2();
        synchronized (flow.a) {
          flow.c();
          flow.c = true;
          flow.d = null;
        }
        flow.b.a(flow);
      } else {
        Intent intent =
            new Intent(activity, PlayCoreDialogWrapperActivity.class);
        intent.putExtra("confirmation_intent", reviewInfo.b);
        // The wrapper activity receives the caller's current system UI visibility flags. Its
        // receiver posts back through the main-looper handler stored in callbackHolder.b.
        intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
        i1.c_2 resultSource = new i1.c_2();
        Handler handler = (Handler) callbackHolder.b;
        intent.putExtra("result_receiver", new j1.d_2(handler, resultSource));
        activity.startActivity(intent);
        flow = resultSource.a;
      }
      flow.a(new ResultCompletionVisitor(result));
    } else {
      result.success(null);
    }
  }
}

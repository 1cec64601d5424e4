/*
 * Serves two callback roles from one untyped target. As a completion listener it treats the target
 * as a Flutter MethodChannel result, and as a view visitor it treats the target as an array of
 * classes.
 */
package app.syvovik.bridge;

import android.view.View;

import app.syvovik.syvovik.MainActivity;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

import completion.CompletionListener;
import completion.CompletionEvent;

public final class ResultCompletionVisitor implements CompletionListener, ViewUtils.ViewVisitor {
    public final Object target;

    public ResultCompletionVisitor(Object target) {
        this.target = target;
    }

    @Override
    public void onCompleted(CompletionEvent event) {
        MethodChannel.Result result = (MethodChannel.Result) this.target;
        event.getClass();
        // The event is only null-checked, and the reply carries no payload.
        result.success(null);
    }

    @Override
    public boolean run(View targetView) {
        return ViewUtils.a((Class[]) this.target, targetView);
    }
}

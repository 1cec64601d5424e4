/*
 * Stand-in for Play Core's task completion listener (Play Core can't be had here). It is the
 * app's CompletionListener, so a task takes both kinds of listener.
 */
package i1;

import completion.CompletionEvent;
import completion.CompletionListener;

public interface b_2 extends CompletionListener {
    void f(g_2 task);

    @Override
    default void onCompleted(CompletionEvent event) {
        f((g_2) event);
    }
}

/* Stand-in for Play Core's queue of a task's listeners (Play Core can't be had here). */
package i1;

import completion.CompletionListener;

import java.util.ArrayDeque;

public final class f_2 {
    private final ArrayDeque<CompletionListener> listeners = new ArrayDeque<>();

    public synchronized void add(CompletionListener listener) {
        listeners.add(listener);
    }

    /** Calls and drops every queued listener. */
    public void a(g_2 task) {
        CompletionListener listener;
        while ((listener = poll()) != null) {
            listener.onCompleted(task);
        }
    }

    private synchronized CompletionListener poll() {
        return listeners.poll();
    }
}

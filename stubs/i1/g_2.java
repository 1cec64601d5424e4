/*
 * Stand-in for Play Core's task (Play Core can't be had here): a lock a, the listener queue b,
 * whether it is complete c, its result d and its error e.
 */
package i1;

import completion.CompletionEvent;
import completion.CompletionListener;

public final class g_2 implements CompletionEvent {
    public final Object a = new Object();
    public final f_2 b = new f_2();
    public boolean c;
    public Object d;
    public Exception e;

    /** Adds a listener; a completed task calls it at once. */
    public g_2 a(CompletionListener listener) {
        b.add(listener);
        synchronized (a) {
            if (!c) {
                return this;
            }
        }
        b.a(this);
        return this;
    }

    /** Throws when the task is already complete. */
    public void c() {
        if (c) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    /** The result of a task that succeeded. */
    public Object b() {
        synchronized (a) {
            if (!c) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (e != null) {
                throw new RuntimeException(e);
            }
            return d;
        }
    }
}

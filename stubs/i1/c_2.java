/* Stand-in for Play Core's task completion source (Play Core can't be had here). */
package i1;

public final class c_2 {
    public final g_2 a = new g_2();

    /** Completes the task with a result and calls its listeners. */
    public void b(Object result) {
        synchronized (a.a) {
            a.c();
            a.c = true;
            a.d = result;
        }
        a.b.a(a);
    }
}

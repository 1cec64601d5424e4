/*
 * Implementations receive the completed task's event through onCompleted.
 */
package completion;

/** Called when a task completes. */
public interface CompletionListener {
    void onCompleted(CompletionEvent event);
}

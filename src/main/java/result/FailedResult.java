/*
 * Wraps the thrown exception so that it can be passed around as a value.
 */
package result;

/** The outcome of a call that threw. */
public final class FailedResult {
    public final Throwable exception;

    public FailedResult(Throwable exception) {
        this.exception = exception;
    }
}

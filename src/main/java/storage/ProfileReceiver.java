/*
 * Implementations receive either a result object or the exception of a failed install.
 */
package storage;

/** Receives the outcome of a profile install. */
public interface ProfileReceiver {
    void onProfileResult(Object result);

    void onProfileError(Exception exception);
}

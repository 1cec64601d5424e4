/*
 * finishInstall passes the success flag, boxed as a Boolean, as the receiver's onProfileResult
 * argument.
 */
package storage;

/** One profile install; finishing it hands the outcome to the receiver. */
public final class ProfileInstallSession {
    public void finishInstall(ProfileReceiver receiver, boolean success) {
        receiver.onProfileResult(success);
    }
}

/*
 * Wraps another params object, so code receiving a ProfileInstallParams can cast it to
 * ProfileRequest to reach the inner params, the state they were asked in and the version. All
 * three fields are final.
 */
package updates;

import functions.ProfileInstallParams;

/** Install parameters wrapped with the state they were asked in and their version. */
public final class ProfileRequest implements ProfileInstallParams {
    public final ProfileInstallParams params;
    public final Object state;
    public final int version;

    public ProfileRequest(ProfileInstallParams params, Object state, int version) {
        this.params = params;
        this.state = state;
        this.version = version;
    }
}

/*
 * The single shared instance has rank -1, below every rank of zero or more.
 */
package store;

/** The state before anything was read. */
public final class ProfileDefaults extends ProfileState {
    public static final ProfileDefaults DEFAULT = new ProfileDefaults();

    private ProfileDefaults() {
        super(-1);
    }
}

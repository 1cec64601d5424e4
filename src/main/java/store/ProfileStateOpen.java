/*
 * Carries the given rank; its type marks the store as closed.
 */
package store;

/** The last state of a closed store, which is kept. */
public final class ProfileStateOpen extends ProfileState {
    public ProfileStateOpen(int rank) {
        super(rank);
    }
}

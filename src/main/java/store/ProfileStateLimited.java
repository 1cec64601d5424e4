/*
 * Carries the given rank; its type alone decides how it is replaced.
 */
package store;

/** A state read from the store, which only a higher rank replaces. */
public final class ProfileStateLimited extends ProfileState {
    public ProfileStateLimited(int rank) {
        super(rank);
    }
}

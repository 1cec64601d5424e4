/*
 * Adds nothing to the rank passed in except its own type.
 */
package store;

/** A state that failed to read, which any new state replaces. */
public final class ProfileStateFinal extends ProfileState {
    public ProfileStateFinal(int rank) {
        super(rank);
    }
}

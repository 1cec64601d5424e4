/*
 * The rank is final and is set once through each subclass constructor.
 */
package store;

/** A cached state of the profile store; a higher rank is a newer state. */
public abstract class ProfileState {
    public final int rank;

    protected ProfileState(int rank) {
        this.rank = rank;
    }
}

/*
 * The state field must be a volatile Object field for AtomicReferenceFieldUpdater to accept it.
 * compareAndSet replaces the state only when it still holds expected, compared by reference, so
 * when two writers race from the same expected value, only one succeeds.
 */
package flow;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** Holds a state that is read through STATE_UPDATER and replaced by compare-and-set. */
public final class AtomicStateRef {
    public static final AtomicReferenceFieldUpdater<AtomicStateRef, Object> STATE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(AtomicStateRef.class, Object.class, "state");

    public volatile Object state;

    public AtomicStateRef(Object initial) {
        this.state = initial;
    }

    public boolean compareAndSet(Object expected, Object next) {
        return STATE_UPDATER.compareAndSet(this, expected, next);
    }
}

/*
 * Subclasses report their element count through getSize, which the final size returns. The
 * constructor seeds AbstractList's modCount with the value given.
 */
package collections;

import java.util.AbstractList;

/** A read-only list: every change throws UnsupportedOperationException. */
public abstract class AbstractImmutableList extends AbstractList {
    protected AbstractImmutableList(int modCount) {
        this.modCount = modCount;
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}

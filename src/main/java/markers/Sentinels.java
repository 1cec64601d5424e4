/*
 * UNSET is a distinct object, so only an identity check matches it. It prints as UNSET.
 */
package markers;

/** Markers stored in place of null. */
public final class Sentinels {
    public static final Object UNSET = new Object() {
        @Override
        public String toString() {
            return "UNSET";
        }
    };
}

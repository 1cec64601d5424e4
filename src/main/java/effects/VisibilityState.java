/*
 * fromCode does no range check, so code 0 gives -1 and code 9 gives 8.
 */
package effects;

/** Visibility states of a fragment's view. */
public final class VisibilityState {
    /** Maps a 1-based state code (1 removed to 4 invisible) to its 0-based index. */
    public static int fromCode(int code) {
        return code - 1;
    }
}

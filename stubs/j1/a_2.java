/* Stand-in for Play Core's review error (Play Core can't be had here). */
package j1;

public final class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}

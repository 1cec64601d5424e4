/* Stand-in for the exception thrown when a state matches no known kind. */
package androidx.fragment.app;

public final class a0_2 extends RuntimeException {}

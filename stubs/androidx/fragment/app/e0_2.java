/* Stand-in for androidx.fragment's fragment state holder, named only in descriptions. */
package androidx.fragment.app;

public class e0_2 {}

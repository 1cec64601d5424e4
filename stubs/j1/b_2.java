/* Stand-in for Play Core's review info type (Play Core can't be had here). */
package j1;

public abstract class b_2 {}

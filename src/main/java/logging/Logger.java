/*
 * Callers pass a format string with its arguments in one array.
 */
package logging;

/** Debug log that the caller hands in. */
public interface Logger {
    void debug(String format, Object[] args);
}

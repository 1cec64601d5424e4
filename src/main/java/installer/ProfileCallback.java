/*
 * Implementations receive each result code together with an error object, plus diagnostic logging
 * calls.
 */
package installer;

/** Receives the profile installer's result codes and diagnostics. */
public interface ProfileCallback {
    void onResultCode(int code, Object error);

    void logCompressedDiagnostic();
}

/*
 * Implementations receive diagnostic logging calls, and each result code with its data.
 */
package profile;

/** Receives the profile installer's diagnostics and results. */
public interface DiagnosticsCallback {
    void logCompressedDiagnostic();

    void onResultReceived(int code, Object data);
}

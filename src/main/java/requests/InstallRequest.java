/*
 * Pairs the session running an install with the receiver of its outcome. Both are Objects set once
 * at construction, so users must cast them.
 */
package requests;

/** A profile install: the session that runs it and the receiver of its outcome. */
public final class InstallRequest {
    public final Object installer;
    public final Object receiver;

    public InstallRequest(Object installer, Object receiver) {
        this.installer = installer;
        this.receiver = receiver;
    }
}

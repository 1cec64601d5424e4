package storage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** One profile install; finishing it hands the outcome to the receiver. */
public final class ProfileInstallSession {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public void finishInstall(ProfileReceiver receiver, boolean success) {
        receiver.onProfileResult(success);
    }
}

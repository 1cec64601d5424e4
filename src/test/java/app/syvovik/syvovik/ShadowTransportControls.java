/*
 * Replaces MediaController.TransportControls while a test runs, so play, pause and the skips only
 * append a name to a list the tests then compare. Tests enable it through @Config shadows.
 */
package app.syvovik.syvovik;

import android.media.session.MediaController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The session's side of transport commands, which don't reach a MediaSession under Robolectric:
 * records each command for the test to read.
 */
@Implements(MediaController.TransportControls.class)
public class ShadowTransportControls {
    static final List<String> commands = new ArrayList<>();

    @Implementation
    protected void play() {
        commands.add("play");
    }

    @Implementation
    protected void pause() {
        commands.add("pause");
    }

    @Implementation
    protected void skipToNext() {
        commands.add("next");
    }

    @Implementation
    protected void skipToPrevious() {
        commands.add("previous");
    }
}

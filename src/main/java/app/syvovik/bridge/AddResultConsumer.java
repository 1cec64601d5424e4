/*
 * Receives an integer status code and completes a Flutter MethodChannel result with one of four
 * string replies through success, never through an error.
 */
package app.syvovik.bridge;

import app.syvovik.syvovik.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.function.Consumer;

public final class AddResultConsumer implements Consumer<Integer> {
    public final MethodChannel.Result result;

    public AddResultConsumer(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void accept(Integer code) {
        // Turns the tile add request result code into a string for the Dart side
        String reply = "unsupported";
        // Null and any code other than 2, 1 or 0 fall through to the default reply; for example, 3
        // yields unsupported.
        if (code != null && code.intValue() == 2) {
            reply = "added";
        } else if (code != null && code.intValue() == 1) {
            reply = "alreadyAdded";
        } else if (code != null && code.intValue() == 0) {
            reply = "notAdded";
        }
        result.success(reply);
    }
}

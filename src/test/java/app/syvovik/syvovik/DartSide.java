/*
 * Stands in for the Dart side of the running engine's message channels so tests can drive
 * MainActivity without Dart. call sends a MethodCall over the activity's messenger and hands back
 * a Reply that records how Java answered. listen installs a handler for calls Java makes toward
 * Dart, logging each one into the shared received list and answering with a fixed value.
 */
package app.syvovik.syvovik;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

/** Plays the Dart side of the engine's channels: sends calls and records what Java invokes. */
final class DartSide {
    /**
     * Taken from the activity's engine once, so every call and listen on one instance goes through
     * that same engine.
     */
    final BinaryMessenger messenger;
    final List<String> received = new ArrayList<>();

    DartSide(MainActivity activity) {
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * The returned Reply is filled in by whichever of success, error or notImplemented Java
     * invokes; if none was invoked when the caller reads it, answered is still false.
     */
    Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Records each call on the channel as "method arguments" and answers it with answer. */
    void listen(String channel, Object answer) {
        messenger.dartHandler(channel, (call, result) -> {
            // String concatenation turns null arguments into the text "null", so a call with no
            // arguments is logged as, for example, "cancel null".
            received.add(call.method + " " + call.arguments);
            result.success(answer);
        });
    }

    /** One answer from Java. */
    static final class Reply implements MethodChannel.Result {
        /**
         * Set by all three callbacks, so false means Java has not answered at all, not that it
         * failed.
         */
        boolean answered;
        boolean notImplemented;
        Object value;
        String errorCode;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }
}

/*
 * Stand-in for Flutter's binary messenger: it routes method calls by channel name between the
 * Java handlers and the Dart side, which a test or example plays through dartHandler and send.
 * Calls are passed as MethodCall objects rather than encoded bytes. A call to a channel with no
 * handler on the other side is answered notImplemented.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> javaHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    /** Java side: the handler of calls that Dart sends on the channel. */
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        javaHandlers.put(channel, handler);
    }

    /** Dart side: the handler of calls that Java invokes on the channel. */
    public void dartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: sends a call to the Java handler of the channel. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(javaHandlers.get(channel), call, result);
    }

    /** Java side: invokes a call on the Dart handler of the channel; result may be null. */
    public void invokeDart(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(dartHandlers.get(channel), call, result);
    }

    private static void deliver(
            MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        MethodChannel.Result reply = result != null ? result : new MethodChannel.Result() {
            @Override public void success(Object value) {}
            @Override public void error(String code, String message, Object details) {}
            @Override public void notImplemented() {}
        };
        if (handler == null) {
            reply.notImplemented();
        } else {
            // The handler runs synchronously on the caller's thread. Flutter delivers messages
            // asynchronously, by default on the platform thread, so here a reply can arrive before
            // invokeMethod returns.
            handler.onMethodCall(call, reply);
        }
    }
}

/*
 * Stand-in for the Flutter engine: it holds the Dart executor whose messenger carries the
 * method channels. No Dart code runs; a test or example plays the Dart side.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * The context is ignored, and no native engine or Dart isolate starts.
     */
    public FlutterEngine(Context context) {}

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}

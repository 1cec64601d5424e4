/*
 * Stand-in for the Flutter engine's host activity (the engine and its Dart side can't be had
 * here). As Flutter does, onCreate makes a FlutterEngine and hands it to configureFlutterEngine.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        // Flutter's default configureFlutterEngine registers the generated plugins; the one here
        // does nothing.
        configureFlutterEngine(flutterEngine);
    }

    /** Plugins register here; the stand-in engine has none of its own. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}

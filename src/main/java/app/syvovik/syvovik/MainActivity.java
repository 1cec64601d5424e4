/*
 * Hosts the Flutter UI and connects native features to Dart through named method channels.
 * configureFlutterEngine creates each channel on the engine's messenger. It keeps the links and
 * picture-in-picture channels in fields so the activity can push to Dart later, and hands the
 * downloads channel to DownloadService through its static field. Share and view intents arrive
 * through onNewIntent and go to handleIncomingIntent, which sends them on the links channel only
 * while linksReady is set. Picture-in-picture is entered from onUserLeaveHint when pipEnabled is
 * set, and mode changes are reported back on the pip channel.
 */
package app.syvovik.syvovik;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;
import android.util.Rational;

import androidx.annotation.NonNull;
import androidx.core.app.Api31Calls;
import androidx.media.Api26Calls;

import app.syvovik.bridge.DownloadChannelHandler;
import app.syvovik.bridge.MainChannelHandler;

import com.ryanheise.audioservice.AudioServiceActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * Flutter host activity. Extends {@link AudioServiceActivity} as
 * audio_service requires and registers the app's method channels.
 */
public final class MainActivity extends AudioServiceActivity {
    /**
     * Installed from the Play Store?
     */
    public boolean isInstalledFromPlayStore() {
        // A package the package manager does not know gives false. A null installer name also
        // gives false, because equals is called on the literal.
        try {
            // From API 30 the installer name comes from InstallSourceInfo; earlier releases only
            // offer the deprecated per-package lookup below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return "com.android.vending"
                        .equals(getPackageManager()
                                .getInstallSourceInfo(getPackageName())
                                .getInstallingPackageName());
            }
            @SuppressWarnings("deprecation")
            final String installer = getPackageManager().getInstallerPackageName(getPackageName());
            return "com.android.vending".equals(installer);
        } catch (final PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Whether inbound links may be routed to Dart.
     */
    public boolean linksReady;

    /**
     * Stays null until configureFlutterEngine runs, and handleIncomingIntent sends nothing while
     * it is null.
     */
    public MethodChannel linksChannel;

    /**
     * Outbound picture-in-picture events: onPictureInPictureModeChanged
     * pushes "changed" to Dart.
     */
    public MethodChannel pipChannel;

    /**
     * Whether leaving the app should enter picture-in-picture.
     */
    public boolean pipEnabled;

    /**
     * Routes an inbound intent onto the syvovik/links channel: shared text
     * as "open", syvovik:// links as "openUri".
     */
    public void handleIncomingIntent() {
        // Returns before consuming anything while there is no intent or links are not ready, so
        // the intent stays intact for a later call.
        final Intent intent = getIntent();
        if (intent == null || !linksReady) {
            return;
        }
        // route.first is the Dart method name and route.second is its single string argument.
        final Pair<String, String> route;
        if (Intent.ACTION_SEND.equals(intent.getAction())
                && "text/plain".equals(intent.getType())) {
            final String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (text == null) {
                return;
            }
            route = new Pair<>("open", text);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final Uri data = intent.getData();
            // Only links with the syvovik scheme pass. A missing data URI gives a null scheme and
            // is ignored.
            if (!"syvovik".equals(data != null ? data.getScheme() : null)) {
                return;
            }
            final String url = intent.getDataString();
            if (url == null) {
                return;
            }
            route = new Pair<>("openUri", url);
        } else {
            return;
        }
        // Consume the shared text and link before routing.
        intent.removeExtra(Intent.EXTRA_TEXT);
        // Clearing the data as well means a second call on the same intent finds nothing to route,
        // so each share or link is sent at most once.
        intent.setData(null);
        // This check comes after the intent is consumed, so a payload longer than 4096 characters
        // is dropped for good rather than kept for a retry.
        if (route.second.length() > 4096) {
            return;
        }
        if (linksChannel != null) {
            linksChannel.invokeMethod(route.first, route.second);
        }
    }

    @Override
    public void configureFlutterEngine(@NonNull final FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        linksChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "syvovik/links");
        linksChannel.setMethodCallHandler(new MainChannelHandler(this, 0));

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "app.syvovik/review").setMethodCallHandler(new MainChannelHandler(this, 2));

        final BinaryMessenger downloadsMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        final MethodChannel downloadsChannel = new MethodChannel(
                downloadsMessenger,
                "app.syvovik/downloads");
        final Context appContext = getApplicationContext();
        downloadsChannel.setMethodCallHandler(
                new DownloadChannelHandler(this, appContext));
        // Publishing the channel lets DownloadService report cancel and timeout to Dart. While the
        // field is still null, stopWithMessage drops the outcome and unbinds at once.
        DownloadService.channel = downloadsChannel;

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "app.syvovik/notifications").setMethodCallHandler(new MainChannelHandler(this, 3));

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "app.syvovik/quick_settings").setMethodCallHandler(new MainChannelHandler(this, 4));

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "app.syvovik/playback_widget").setMethodCallHandler(new MainChannelHandler(this, 5));

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "app.syvovik/network").setMethodCallHandler(new MainChannelHandler(this, 6));

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "app.syvovik/battery").setMethodCallHandler(new MainChannelHandler(this, 7));

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "app.syvovik/exits").setMethodCallHandler(new MainChannelHandler(this, 8));

        final MethodChannel pip = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "app.syvovik/pip");
        pip.setMethodCallHandler(new MainChannelHandler(this, 9));
        // Stored so that onPictureInPictureModeChanged can report mode changes to Dart.
        pipChannel = pip;

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "app.syvovik/secure").setMethodCallHandler(new MainChannelHandler(this, 1));
    }

    @Override
    public void onNewIntent(@NonNull final Intent intent) {
        super.onNewIntent(intent);
        // The stored intent is replaced before routing, because handleIncomingIntent reads
        // getIntent() rather than taking the new intent as an argument.
        setIntent(intent);
        handleIncomingIntent();
    }

    // --- Picture-in-Picture --------------------------------------------

    public PictureInPictureParams buildPipParams() {
        // Below API 26 PictureInPictureParams does not exist, so this returns null and callers
        // must check for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        final PictureInPictureParams.Builder builder = Api26Calls.newPictureInPictureParamsBuilder()
                .setAspectRatio(new Rational(16, 9));
        // The auto-enter flag follows pipEnabled, so params built while it is false keep
        // auto-enter off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Auto-enter is only available from API 31.
            Api31Calls.setAutoEnterEnabled(builder, pipEnabled);
        }
        return builder.build();
    }

    /**
     * Enters picture-in-picture when the user leaves the app while it is
     * enabled.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The SDK check keeps the API 26 call below from running on older releases, even when
        // pipEnabled is true.
        if (!pipEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        final PictureInPictureParams params = buildPipParams();
        if (params != null) {
            Api26Calls.enterPictureInPictureMode(this, params);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(
            final boolean isInPictureInPictureMode, @NonNull final Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (pipChannel != null) {
            // Sends the new mode as a boolean argument. Nothing is sent before
            // configureFlutterEngine has created the channel.
            pipChannel.invokeMethod("changed", isInPictureInPictureMode);
        }
    }
}

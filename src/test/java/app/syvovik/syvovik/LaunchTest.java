/*
 * Launches MainActivity the way the host would and checks the links channel plus the channel
 * registrations. launch is also used by the other tests to get an activity whose engine already
 * has its channels set up. Incoming intents are held until Dart calls "ready" on syvovik/links and
 * are then delivered as "open" for shared text or "openUri" for app links. Links that are
 * unsupported or too long are dropped, and an intent that was delivered is cleared so it is not
 * delivered twice.
 */
package app.syvovik.syvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app as the host starts it, and the links channel. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Each of these must answer an unknown method with notImplemented, so a new channel should be
     * added here.
     */
    static final String[] CHANNELS = {"syvovik/links", "app.syvovik/review", "app.syvovik/downloads",
            "app.syvovik/notifications", "app.syvovik/quick_settings", "app.syvovik/playback_widget",
            "app.syvovik/network", "app.syvovik/battery", "app.syvovik/exits", "app.syvovik/pip",
            "app.syvovik/secure"};

    /**
     * setup takes the activity through create, start and resume, which registers its channels
     * before any test code runs.
     */
    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The README's start: a shared text reaches Dart as "open" once Dart is ready. */
    @Test
    public void sharedTextIsOpenedOnceDartIsReady() {
        // The shared text can be overridden with the syvovik.text system property; the default
        // text is used otherwise.
        String text = System.getProperty("syvovik.text", "Shared from another app");
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        DartSide dart = new DartSide(activity);
        dart.listen("syvovik/links", null);
        // Routing the intent again before "ready" must leave it waiting, not lose it or deliver it
        // early.
        activity.handleIncomingIntent();
        assertTrue("nothing is routed before ready", dart.received.isEmpty());

        // "ready" is answered and also flushes the waiting shared text to Dart as "open <text>".
        assertTrue(dart.call("syvovik/links", "ready", null).answered);
        System.out.println("Dart received on syvovik/links: " + dart.received);
        assertEquals(List.of("open " + text), dart.received);
    }

    @Test
    public void everyChannelIsRegisteredAndUnknownMethodsAreNotImplemented() {
        DartSide dart = new DartSide(launch(new Intent(Intent.ACTION_MAIN)));
        for (String channel : CHANNELS) {
            DartSide.Reply reply = dart.call(channel, "noSuchMethod", null);
            assertTrue(channel, reply.answered && reply.notImplemented);
        }
        // An unregistered channel is answered notImplemented too, so the check above relies on the
        // method name, not only on the channel.
        assertTrue(dart.call("no/such/channel", "ready", null).notImplemented);
    }

    @Test
    public void linksAreRoutedByKindAndLongOrForeignOnesDropped() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        DartSide dart = new DartSide(activity);
        dart.listen("syvovik/links", null);
        dart.call("syvovik/links", "ready", null);

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("syvovik://item/7")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "x".repeat(4097)));
        assertEquals(List.of("openUri syvovik://item/7"), dart.received);
        // The routed link was consumed, so it is not delivered twice.
        activity.handleIncomingIntent();
        assertEquals(1, dart.received.size());
        // The text extra is removed from the activity's intent once it has been handled, which is
        // why handleIncomingIntent sends nothing more.
        assertFalse(activity.getIntent().hasExtra(Intent.EXTRA_TEXT));
    }
}

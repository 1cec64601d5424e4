/*
 * Checks, under Robolectric, the static helpers of l_2 and c_2 and the separate roles that m_2
 * takes on depending on its constructor argument. Those roles are listing network transports,
 * typed metadata puts, a rank-based state cache, delegation to a ProfileSource, and forwarding
 * install callbacks. Each test builds its own objects and reads the outcome back from platform
 * objects, such as a view's parent or a Bundle, or from lists the fakes fill in, so no test
 * depends on another having run first.
 */
package android.support.v4.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.c_2;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallReceiver;

import app.syvovik.bridge.ResultCompletionVisitor;

import flow.AtomicStateRef;
import flow.DataFlow;

import functions.ProfileInstallParams;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.Continuation;

import markers.Sentinels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import requests.InstallRequest;

import storage.ProfileInstallSession;
import storage.ProfileReceiver;

import store.ProfileDefaults;
import store.ProfileSource;
import store.ProfileStateFinal;
import store.ProfileStateLimited;
import store.ProfileStateOpen;

import updates.ProfileRequest;

/** The merged helpers of l_2, c_2 and m_2. */
@RunWith(RobolectricTestRunner.class)
public class MergedHelpersTest {
    /**
     * The Robolectric application serves as the context for every view built in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void effectVisibilityFollowsTheNamedStates() {
        // Two distinct parents show whether a later call moves the view or leaves it where it is.
        FrameLayout container = new FrameLayout(context);
        FrameLayout other = new FrameLayout(context);
        View view = new View(context);
        assertEquals("VISIBLE", l_2.visibilityStateName(2));
        // Code 2 attaches the detached view to the container it is given.
        l_2.applyEffectVisibility(2, view, container);
        assertSame(container, view.getParent());
        assertEquals("INVISIBLE", l_2.visibilityStateName(4));
        l_2.applyEffectVisibility(4, view, other);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Once attached, code 2 only makes the view visible: passing other does not move it out of
        // container.
        l_2.applyEffectVisibility(2, view, other);
        assertSame("an attached view is not added again", container, view.getParent());
        assertEquals(View.VISIBLE, view.getVisibility());
        // Code 3 hides the view with GONE.
        l_2.applyEffectVisibility(3, view, container);
        assertEquals(View.GONE, view.getVisibility());
        // Code 9 has no named state, so the view is left as it was, still GONE.
        l_2.applyEffectVisibility(9, view, container);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("REMOVED", l_2.visibilityStateName(1));
        // Code 1 detaches the view from whatever parent it has, even though other, not container,
        // is passed.
        l_2.applyEffectVisibility(1, view, other);
        assertNull(view.getParent());
        // Codes with no named state come back as the string "null", not as a null reference.
        assertEquals("null", l_2.visibilityStateName(0));
        assertEquals("ADDING", l_2.specialEffectTypeName(2));
        assertEquals("null", l_2.specialEffectTypeName(4));
    }

    @Test
    public void cipherNamesStringJoinsAndThrowHelpers() {
        // Code 1 names AES_GCM_NoPadding, and code 2 has no name and throws NullPointerException.
        assertEquals("AES_GCM_NoPadding", l_2.cipherAlgorithmName(1));
        assertThrows(NullPointerException.class, () -> l_2.cipherAlgorithmName(2));
        // Both names map back to code 1. An unknown name throws IllegalArgumentException, and a
        // null name throws NullPointerException.
        assertEquals(1, l_2.cipherAlgorithmFromName("AES_CBC_PKCS7Padding"));
        assertEquals(1, l_2.cipherAlgorithmFromName("AES_GCM_NoPadding"));
        assertThrows(NullPointerException.class, () -> l_2.cipherAlgorithmFromName(null));
        assertThrows(IllegalArgumentException.class, () -> l_2.cipherAlgorithmFromName("RSA"));
        // The string comes out before the int, whatever the parameter order: (7, "id=") gives
        // "id=7".
        assertEquals("id=7", l_2.joinIntAndString(7, "id="));
        assertEquals("a1b2", l_2.joinStringIntStringInt("a", 1, "b", 2));
        assertEquals("abc", l_2.concatThreeStrings("a", "b", "c"));
        // A null argument returns normally, while an Integer argument throws ClassCastException.
        l_2.throwIfNonNull(null);
        assertThrows(ClassCastException.class, () -> l_2.throwIfNonNull(1));
        // The message is the five parts joined in order: "Index " + 5 + ", size " + 3 + "" gives
        // "Index 5, size 3".
        assertEquals("Index 5, size 3", assertThrows(IndexOutOfBoundsException.class,
                () -> c_2.throwIndexOutOfBounds("Index ", 5, ", size ", 3, "")).getMessage());
        assertEquals("bad x", assertThrows(IllegalStateException.class,
                () -> c_2.throwIllegalStateWithValue("bad ", "x")).getMessage());
        assertThrows(java.io.FileNotFoundException.class, () -> c_2.throwFileNotFound("no ", "file"));
    }

    @Test
    public void viewVisitorsTestFocusAndClass() {
        TextView text = new TextView(context);
        // The visitor answers true when the view is an instance of a listed class. A TextView is a
        // View but not a FrameLayout.
        assertTrue(new ResultCompletionVisitor(new Class[] {View.class}).run(text));
        assertEquals(false, new ResultCompletionVisitor(new Class[] {FrameLayout.class}).run(text));
        // The view must be in a live activity's window and focusable before requestFocus can
        // succeed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(text);
        text.setFocusable(true);
        // Before requestFocus the view is focusable but not focused, so c_2(0) answers false.
        assertEquals(false, new c_2(0).run(text));
        text.requestFocus();
        // After requestFocus, c_2(0) answers true.
        assertTrue(new c_2(0).run(text));
    }

    @Test
    public void networkTransportsAreListedInOrder() {
        // A fresh capabilities object has no capability and no transport.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // With no transport and no internet capability, the list is just "none".
        assertEquals(List.of("none"), m_2.getNetworkTransports(capabilities));
        shadowCapabilities(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The internet capability alone, with no transport, gives "other".
        assertEquals(List.of("other"), m_2.getNetworkTransports(capabilities));
        shadowCapabilities(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowCapabilities(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowCapabilities(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_SATELLITE);
        // The transports were added as VPN, Wi-Fi, satellite, yet they are listed as wifi, vpn,
        // satellite, so the output order does not follow the order they were added in.
        assertEquals(List.of("wifi", "vpn", "satellite"), m_2.getNetworkTransports(capabilities));
        // A null capabilities object gives the same answer as an empty one.
        assertEquals(List.of("none"), m_2.getNetworkTransports(null));
    }

    /**
     * Shadow.extract returns Robolectric's shadow of the object, which lets the test add
     * capabilities and transports directly.
     */
    private static ShadowNetworkCapabilities shadowCapabilities(NetworkCapabilities capabilities) {
        return org.robolectric.shadow.api.Shadow.extract(capabilities);
    }

    @Test
    public void metadataPutsAreCheckedAgainstTheKeyTypes() {
        // The bundle that takes the puts is reached afterwards through the holder field.
        m_2 metadata = new m_2(0);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Song");
        metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 90L);
        metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // A key with no known type accepts any put.
        metadata.putLong("custom", 1L);
        // A known key rejects a put of the wrong type, and the message names both the key and the
        // rejected type.
        assertEquals("The android.media.metadata.TITLE key cannot be used to put a long",
                assertThrows(IllegalArgumentException.class,
                        () -> metadata.putLong(MediaMetadataCompat.METADATA_KEY_TITLE, 1L)).getMessage());
        assertThrows(IllegalArgumentException.class,
                () -> metadata.putString(MediaMetadataCompat.METADATA_KEY_ART, "x"));
        assertThrows(IllegalArgumentException.class, () -> metadata.putBitmap(
                MediaMetadataCompat.METADATA_KEY_DURATION, null));
        // Four entries remain, title, duration, art and custom, so a rejected put stores nothing.
        Bundle bundle = (Bundle) metadata.holder;
        assertEquals("Song", bundle.getCharSequence(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(4, bundle.size());
    }

    @Test
    public void stateCacheKeepsTheMaximumState() {
        // A cache built from an int starts at ProfileDefaults.DEFAULT, whose rank is -1.
        m_2 cache = new m_2(4);
        assertSame(ProfileDefaults.DEFAULT, cache.getLatestState());
        ProfileStateLimited two = new ProfileStateLimited(2);
        // A second state of the same rank 2 does not replace the first, so the stored instance
        // stays two.
        cache.updateMaxState(two);
        cache.updateMaxState(new ProfileStateLimited(2));
        assertSame(two, cache.getLatestState());
        ProfileStateLimited three = new ProfileStateLimited(3);
        cache.updateMaxState(three);
        // A lower rank, 1 after 3, is ignored.
        cache.updateMaxState(new ProfileStateLimited(1));
        assertSame(three, cache.getLatestState());

        ProfileStateOpen open = new ProfileStateOpen(0);
        // Replacing a final state that has rank 9 with an open state of rank 0 must not throw: a
        // final state gives way to any new state, whatever its rank.
        new m_2(new AtomicStateRef(new ProfileStateFinal(9))).updateMaxState(open);
        // A store that holds an open state keeps it, even against the higher rank 3.
        m_2 closed = new m_2(new AtomicStateRef(open));
        closed.updateMaxState(three);
        assertSame(open, closed.getLatestState());
        // UNSET reads back as null, but an update on it throws NoWhenBranchMatchedException,
        // because it is not a ProfileState.
        m_2 unset = new m_2(new AtomicStateRef(Sentinels.UNSET));
        assertNull(unset.getLatestState());
        assertThrows(NoWhenBranchMatchedException.class, () -> unset.updateMaxState(three));
        assertThrows(NullPointerException.class, () -> cache.updateMaxState(null));
    }

    @Test
    public void installProfileAndGetFlowAreDelegated() {
        // The source receives a ProfileRequest wrapping params, not params itself, so the fake
        // unwraps it to compare by identity.
        List<Object> calls = new ArrayList<>();
        DataFlow flow = new DataFlow() {};
        ProfileInstallParams params = new ProfileInstallParams() {};
        m_2 source = new m_2(new ProfileSource() {
            @Override
            public Object installProfile(ProfileInstallParams request, Continuation continuation) {
                calls.add(((ProfileRequest) request).params);
                return "installed";
            }

            @Override
            public DataFlow getFlow() {
                return flow;
            }
        });
        // The result comes back unchanged, and the null continuation is never used by the fake.
        assertEquals("installed", source.installProfile(params, null));
        assertEquals(List.of(params), calls);
        assertSame(flow, source.getFlow());
    }

    @Test
    public void profileCallbacksReachTheReceiverAndTheResultCode() {
        List<Object> outcomes = new ArrayList<>();
        ProfileReceiver receiver = new ProfileReceiver() {
            @Override
            public void onProfileResult(Object result) {
                outcomes.add(result);
            }

            @Override
            public void onProfileError(Exception exception) {
                outcomes.add(exception.getMessage());
            }
        };
        m_2 request = new m_2(new InstallRequest(new ProfileInstallSession(), receiver));
        // The receiver records true, not the "ignored" argument, so the argument is dropped and
        // success is reported.
        request.onProfileResult("ignored");
        request.onProfileError(new Exception("broken"));
        // The diagnostic call adds nothing to outcomes, which holds only the two results.
        request.logCompressedDiagnostic();
        assertEquals(List.of(true, "broken"), outcomes);

        // A one-element array lets the anonymous receiver write the code that the test reads back.
        int[] code = new int[1];
        // onResultCode is called inside onReceive because the result code of an ordered broadcast
        // can only be set while that broadcast is being received.
        ProfileInstallReceiver installReceiver = new ProfileInstallReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                new m_2(this).onResultCode(7, new java.io.IOException("disk"));
            }
        };
        // Not exporting the receiver, and aiming the intent at this package, keeps the broadcast
        // inside the app.
        context.registerReceiver(installReceiver, new IntentFilter("test.PROFILE"), Context.RECEIVER_NOT_EXPORTED);
        // The last receiver runs after the registered one, so it sees the code 7 that was set
        // there.
        context.sendOrderedBroadcast(new Intent("test.PROFILE").setPackage(context.getPackageName()), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        code[0] = getResultCode();
                    }
                }, null, 0, null, null);
        // Idling the main looper delivers the ordered broadcast and its final receiver before the
        // assertion runs.
        ShadowLooper.idleMainLooper();
        assertEquals(7, code[0]);
    }
}

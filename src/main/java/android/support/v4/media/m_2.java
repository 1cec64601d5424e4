/*
 * One class fills several unrelated roles through a single untyped holder field, whose real type
 * depends on the constructor used. The int constructor creates an AtomicInteger, an
 * AtomicStateRef, an access-ordered LinkedHashMap or a Bundle, and the Object constructor wraps
 * any given delegate. Each method casts holder to the type it needs, so calling a method that
 * expects another holder type throws ClassCastException. The methods cover profile install
 * callbacks forwarded to a wrapped source, request or receiver, typed MediaMetadata puts into the
 * Bundle, a compare-and-set state update over AtomicStateRef, and a static mapping from
 * NetworkCapabilities to transport labels.
 */
package android.support.v4.media;

import android.graphics.Bitmap;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.c_2;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;

import androidx.collection.ArrayMap;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.Continuation;

import flow.AtomicStateRef;
import flow.DataFlow;

import functions.ProfileInstallParams;

import installer.ProfileCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import java.util.Objects;

import markers.Sentinels;

import requests.InstallRequest;

import storage.ProfileInstallSession;
import storage.ProfileReceiver;

import store.ProfileDefaults;
import store.ProfileSource;
import store.ProfileState;
import store.ProfileStateFinal;
import store.ProfileStateLimited;
import store.ProfileStateOpen;

import updates.ProfileRequest;

public final class m_2 implements ProfileSource, ProfileCallback, ProfileReceiver {
    /**
     * The object's type decides which methods work; the no-argument constructor leaves it null.
     */
    public Object holder;

    /**
     * Kinds 3, 4 and 10 get their own holder types, and any other kind, negative ones included,
     * gets an empty Bundle. The map's third argument, true, orders entries by access, so each get
     * moves an entry to the end of iteration order.
     */
    public m_2(int kind) {
        switch (kind) {
            case 3:
                this.holder = new AtomicInteger(0);
                return;
            case 4:
                this.holder = new AtomicStateRef(ProfileDefaults.DEFAULT);
                return;
            case 10:
                this.holder = new LinkedHashMap(0, 0.75f, true);
                return;
            default:
                this.holder = new Bundle();
                return;
        }
    }

    /**
     * The result is never empty, and several labels can appear together because the checks run in
     * a fixed order. For example, an internet network over Wi-Fi with a VPN gives ["wifi", "vpn"].
     */
    public static ArrayList getNetworkTransports(NetworkCapabilities capabilities) {
        ArrayList transports = new ArrayList();
        // Without the internet capability, or with no capabilities at all, the network counts as
        // "none" whatever its transports.
        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            transports.add("none");
        } else {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                transports.add("wifi");
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                transports.add("ethernet");
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                transports.add("vpn");
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                transports.add("mobile");
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                transports.add("bluetooth");
            }
            // The SDK check means older platforms are never asked about the satellite transport,
            // which they do not define.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                    && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE)) {
                transports.add("satellite");
            }
            // This branch is only reached when the internet capability is present, so an internet
            // network with none of the listed transports is labelled "other".
            if (transports.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                transports.add("other");
            }
            if (transports.isEmpty()) {
                transports.add("none");
            }
        }
        return transports;
    }

    /**
     * Wraps the params in a ProfileRequest, passing null and 0 for its other arguments, and
     * returns whatever the ProfileSource in holder returns for it. The Continuation is passed
     * through unchanged.
     */
    @Override
    public Object installProfile(ProfileInstallParams profileInstallParams, Continuation continuation) {
        return ((ProfileSource) this.holder).installProfile(new ProfileRequest(profileInstallParams, null, 0), continuation);
    }

    @Override
    public void logCompressedDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * holder must be an InstallRequest; the exception goes unchanged to that request's receiver.
     */
    @Override
    public void onProfileError(Exception exc) {
        ((ProfileReceiver) ((InstallRequest) this.holder).receiver).onProfileError(exc);
    }

    /**
     * result itself is not read. The request's installer is told to finish, with the request's
     * receiver and true as arguments.
     */
    @Override
    public void onProfileResult(Object result) {
        InstallRequest request = (InstallRequest) this.holder;
        ProfileInstallSession installer = (ProfileInstallSession) request.installer;
        ProfileReceiver profileReceiver = (ProfileReceiver) request.receiver;
        installer.finishInstall(profileReceiver, true);
    }

    /**
     * Unknown codes log an empty message. The three failure codes log at error level with error
     * cast to Throwable, so error must be a Throwable or null for them. Other codes log at debug
     * level and ignore error. Every code is then passed to holder, which must be a
     * ProfileInstallReceiver.
     */
    @Override
    public void onResultCode(int code, Object error) {
        String message;

        switch (code) {
            case ProfileInstaller.RESULT_INSTALL_SUCCESS:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case ProfileInstaller.RESULT_ALREADY_INSTALLED:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case ProfileInstaller.RESULT_NOT_WRITABLE:
                message = "RESULT_NOT_WRITABLE";
                break;
            case ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case ProfileInstaller.RESULT_IO_EXCEPTION:
                message = "RESULT_IO_EXCEPTION";
                break;
            case ProfileInstaller.RESULT_PARSE_EXCEPTION:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                message = "";
        }

        if (code == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND
                || code == ProfileInstaller.RESULT_IO_EXCEPTION
                || code == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            Log.e("ProfileInstaller", message, (Throwable) error);
        } else {
            Log.d("ProfileInstaller", message);
        }

        ((ProfileInstallReceiver) this.holder).setResultCode(code);
    }

    /**
     * holder must be a ProfileSource, and its flow is returned as is.
     */
    @Override
    public DataFlow getFlow() {
        ProfileSource data = (ProfileSource) this.holder;
        return data.getFlow();
    }

    /**
     * Reads the raw value once through STATE_UPDATER, with no retry, so a concurrent
     * updateMaxState may replace it right after.
     */
    public ProfileState getLatestState() {
        AtomicStateRef stateRef = (AtomicStateRef) this.holder;
        stateRef.getClass();
        Object stateValue = AtomicStateRef.STATE_UPDATER.get(stateRef);
        // The sentinel stands for an empty (null) state
        if (stateValue == Sentinels.UNSET) {
            stateValue = null;
        }
        return (ProfileState) stateValue;
    }

    /**
     * Keys listed in MediaMetadataCompat.METADATA_KEYS_TYPE must be registered with type 2 here, 0
     * for putLong and 1 for putString. Unlisted keys accept any type, and a mismatch throws
     * IllegalArgumentException without storing anything.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        ArrayMap keyTypes = MediaMetadataCompat.METADATA_KEYS_TYPE;

        // The stored type code is only unboxed after containsKey succeeds, so unlisted keys never
        // reach intValue.
        if (!keyTypes.containsKey(key) || ((Integer) keyTypes.get(key)).intValue() == 2) {
            ((Bundle) this.holder).putParcelable(key, bitmap);
        } else {
            c_2.throwIllegalArgument(l_2.concatThreeStrings("The ", key, " key cannot be used to put a Bitmap"));
        }
    }

    /**
     * Like putBitmap, a key listed with a type other than 0 throws; a later put with the same key
     * replaces the earlier value, whatever its type.
     */
    public void putLong(String key, long value) {
        ArrayMap keyTypes = MediaMetadataCompat.METADATA_KEYS_TYPE;

        if (!keyTypes.containsKey(key) || ((Integer) keyTypes.get(key)).intValue() == 0) {
            ((Bundle) this.holder).putLong(key, value);
        } else {
            c_2.throwIllegalArgument(l_2.concatThreeStrings("The ", key, " key cannot be used to put a long"));
        }
    }

    /**
     * Listed keys need type code 1. The String is stored through putCharSequence.
     */
    public void putString(String key, String value) {
        ArrayMap keyTypes = MediaMetadataCompat.METADATA_KEYS_TYPE;

        if (!keyTypes.containsKey(key) || ((Integer) keyTypes.get(key)).intValue() == 1) {
            ((Bundle) this.holder).putCharSequence(key, value);
        } else {
            c_2.throwIllegalArgument(l_2.concatThreeStrings("The ", key, " key cannot be used to put a String"));
        }
    }

    /**
     * A null state throws NullPointerException. A final or default current state is replaced, and
     * a limited one only by a strictly higher rank, so rank 2 to 3 replaces while 2 to 2 keeps. An
     * open one is kept, and any other current state throws NoWhenBranchMatchedException.
     */
    public void updateMaxState(ProfileState state) {
        state.getClass();
        AtomicStateRef stateRef = (AtomicStateRef) this.holder;
        // Compare-and-set retry loop: if another thread changes the value between the read and
        // compareAndSet, the loop re-reads and decides again, so the rank comparison always uses
        // the value actually replaced.
        while (true) {
            stateRef.getClass();
            Object currentState = AtomicStateRef.STATE_UPDATER.get(stateRef);
            Object unset = Sentinels.UNSET;
            if (currentState == unset) {
                currentState = null;
            }
            ProfileState previousState = (ProfileState) currentState;

            if (previousState instanceof ProfileStateFinal || Objects.equals(previousState, ProfileDefaults.DEFAULT)) {
                previousState = state;
            } else if (!(previousState instanceof ProfileStateLimited)) {
                if (!(previousState instanceof ProfileStateOpen)) {
                    throw new NoWhenBranchMatchedException();
                }
            } else if (state.rank > previousState.rank) {
                previousState = state;
            }

            // The stored value uses the sentinel in place of null
            Object expectedValue = currentState;
            if (currentState == null) {
                expectedValue = unset;
            }

            // When the current state is kept, nextValue is the same object as expectedValue, so
            // the compareAndSet writes it back and still fails if the value changed in between.
            Object nextValue = previousState;
            if (previousState == null) {
                nextValue = unset;
            }

            if (stateRef.compareAndSet(expectedValue, nextValue)) {
                return;
            }
        }
    }

    /**
     * The delegate's role depends on which interface method is called on this wrapper afterwards.
     */
    public m_2(Object holder) {
        this.holder = holder;
    }

    /**
     * holder stays null until the public field is assigned, so any method that reads it throws
     * NullPointerException before then.
     */
    public m_2() {}
}

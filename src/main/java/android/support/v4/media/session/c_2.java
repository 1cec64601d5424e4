/*
 * Three roles share one class: a view visitor that reports whether a view has focus, a factory
 * that picks a storage cipher by kind, and static helpers that always throw. For kind 13 the
 * factory makes sure an RSA key pair exists in the Android keystore under a package-specific
 * alias, creating it when needed, and returns the configured h_2 instance; any other kind gets a
 * LegacyStorageCipher. Checked exceptions from the keystore work are rethrown unchecked through
 * sneakyThrow. The kind field is fixed at construction and read only by createStorageCipher.
 */
package android.support.v4.media.session;

import android.content.Context;
import android.support.v4.media.h_2;
import android.view.View;

import ciphers.LegacyStorageCipher;
import ciphers.StorageCipher;

import io.flutter.util.ViewUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Locale;

import storage.KeySource;

public final class c_2 implements ViewUtils.ViewVisitor {
    /**
     * Only 13 selects the keystore branch of createStorageCipher; every other value gives the
     * legacy cipher.
     */
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    /**
     * Each static helper below throws on every call and never returns normally.
     */
    public static void throwAssertion() {
        throw new AssertionError();
    }

    /**
     * A null value throws NullPointerException from toString instead of IllegalArgumentException.
     */
    public static void throwIllegalArgumentObject(Object value) {
        throw new IllegalArgumentException(value.toString());
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentWithIndex(String message, int index, Object value) {
        throw new IllegalArgumentException(new StringBuilder(message).append(index).append(value).toString());
    }

    /**
     * For example, ("Index ", 5, " out of ", 3, "") gives "Index 5 out of 3"; null objects are
     * appended as "null".
     */
    public static void throwIndexOutOfBounds(String message, int index, Object separator, int size, Object suffix) {
        throw new IndexOutOfBoundsException(new StringBuilder(message).append(index).append(separator).append(size).append(suffix).toString());
    }

    public static void throwIllegalState(String message, Object value) {
        throw new IllegalStateException(new StringBuilder(message).append(value).toString());
    }

    public static void throwRuntimeWithCause(String message, Object value, Throwable cause) {
        throw new RuntimeException(new StringBuilder(message).append(value).toString(), cause);
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIllegalStateMessage(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalStateFormatted(String message, Object value) {
        throw new IllegalStateException(new StringBuilder(message).append(value).toString());
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    /**
     * Declaring IOException here makes callers handle or declare it, unlike the unchecked helpers
     * above.
     */
    public static void throwIoException(String message, Object value) throws IOException {
        throw new IOException(new StringBuilder(message).append(value).toString());
    }

    public static void throwFileNotFound(String message, Object value) throws FileNotFoundException {
        throw new FileNotFoundException(new StringBuilder(message).append(value).toString());
    }

    public static void throwIllegalArgumentWithValue(String message, Object value) {
        throw new IllegalArgumentException(new StringBuilder(message).append(value).toString());
    }

    public static void throwIllegalStateWithValue(String message, Object value) {
        throw new IllegalStateException(new StringBuilder(message).append(value).toString());
    }

    public StorageCipher createStorageCipher(Context context, KeySource keySource) {
        try {
            switch (this.kind) {
                case 13:
                    h_2 builder = new h_2();
                    builder.context = context;
                    // The alias is the package name, a fixed part and the key source's suffix, so
                    // each package and suffix pair gets its own key entry.
                    String alias = context.getPackageName() + ".FlutterSecureStoragePluginKeyOAEP" + keySource.getKeySuffix();
                    builder.alias = alias;
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    // The Android keystore must be loaded before use; it takes no stream or
                    // password, hence null.
                    keyStore.load(null);

                    Key key = keyStore.getKey(alias, null);
                    Certificate certificate = keyStore.getCertificate(alias);

                    // Create the RSA key pair when the alias has no key or certificate yet
                    if (key == null || certificate == null) {
                        // The previous default locale is captured so the finally block hands it
                        // back to setLocale even when key generation throws; buildSpec runs after
                        // setLocale(Locale.ENGLISH).
                        Locale previousLocale = Locale.getDefault();
                        try {
                            builder.setLocale(Locale.ENGLISH);
                            Calendar start = Calendar.getInstance();
                            Calendar end = Calendar.getInstance();
                            // The spec covers the span from now to 25 years ahead.
                            end.add(Calendar.YEAR, 25);

                            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                            generator.initialize(builder.buildSpec(start, end));
                            // The generated pair is not kept here; the keystore provider holds it.
                            generator.generateKeyPair();
                        } finally {
                            builder.setLocale(previousLocale);
                        }
                    }
                    // The same instance is returned whether or not a key pair had to be created.
                    return builder;
                default:
                    return new LegacyStorageCipher(context, keySource);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean run(View view) {
        return view.hasFocus();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

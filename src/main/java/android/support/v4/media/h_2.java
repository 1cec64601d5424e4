/*
 * Holds a pair of untyped objects, a and b, and acts as the RSA storage cipher whose key pair
 * lives in the Android keystore under alias. The context and alias fields must be set before
 * buildSpec runs, because the spec reads alias for both the keystore entry and the certificate
 * subject. setLocale changes the default locale for the whole process, not just this object, so
 * every later default-locale formatting in the app sees it too.
 */
package android.support.v4.media;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import ciphers.StorageCipher;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

/**
 * A pair holder (a, b), and the RSA storage cipher whose key pair lives in AndroidKeyStore under
 * alias.
 */
public final class h_2 implements StorageCipher {
    public Object a;
    public Object b;
    public Context context;
    public String alias;

    /** Makes locale the default, which the key pair generator formats its dates in. */
    public void setLocale(Locale locale) {
        Locale.setDefault(locale);
    }

    /** A 2048-bit RSA OAEP key pair for alias, its certificate valid from start to end. */
    public AlgorithmParameterSpec buildSpec(Calendar start, Calendar end) {
        // alias names both the keystore entry and the certificate's CN. The certificate dates are
        // read from start and end when this runs, so later changes to those Calendars have no
        // effect. Every key gets serial number 1. The keystore accepts the key only with OAEP
        // padding and a SHA-256 or SHA-512 digest.
        return new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setCertificateSubject(new X500Principal("CN=" + alias))
                .setCertificateSerialNumber(BigInteger.ONE)
                .setCertificateNotBefore(start.getTime())
                .setCertificateNotAfter(end.getTime())
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .setKeySize(2048)
                .build();
    }
}

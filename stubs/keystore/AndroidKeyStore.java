/*
 * Stand-in for the device's Android Keystore (a device service; Robolectric has none): a JCA
 * provider named AndroidKeyStore that keeps keys in memory for the life of the process. It holds
 * a KeyStore, and an RSA KeyPairGenerator that stores the pair it makes under the alias of its
 * KeyGenParameterSpec, with a certificate of the public key. The caller installs it, as the
 * device would: Security.addProvider(new AndroidKeyStore()).
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStore extends Provider {
    /**
     * These maps are static, so every provider and KeyStore instance sees the same entries, and
     * they last until the process ends; the device keystore keeps entries across restarts.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
    private static final Map<String, Certificate> CERTIFICATES = new ConcurrentHashMap<>();

    public AndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android Keystore");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator();
            }
        });
    }

    /** A certificate that stands for the public key of a generated pair. */
    public static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // Returns the public key's encoding rather than a DER X.509 certificate, so a
            // CertificateFactory cannot parse it.
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            // Only compares keys, whereas an X.509 certificate's verify checks its signature with
            // the key.
            if (!publicKey.equals(key)) {
                throw new SignatureException("Not signed by this key");
            }
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            verify(key);
        }

        @Override
        public String toString() {
            return "KeyCertificate[" + publicKey.getAlgorithm() + "]";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    /** Makes an RSA pair for the alias of a KeyGenParameterSpec and keeps it in the store. */
    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("Initialize with a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Expected a KeyGenParameterSpec");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = generator.generateKeyPair();
                // Stores the software private key itself, so getKey returns a key whose getEncoded
                // gives its bytes; a device keystore private key returns null from getEncoded.
                KEYS.put(spec.getKeystoreAlias(), pair.getPrivate());
                CERTIFICATES.put(spec.getKeystoreAlias(), new KeyCertificate(pair.getPublic()));
                return pair;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The key store over the in-memory keys and certificates. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = CERTIFICATES.get(alias);
            return certificate == null ? null : new Certificate[] {certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return CERTIFICATES.get(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null, whereas the device keystore gives the date the entry was made.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, key);
            if (chain != null && chain.length > 0) {
                CERTIFICATES.put(alias, chain[0]);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Encoded keys are not kept");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate certificate) {
            CERTIFICATES.put(alias, certificate);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            CERTIFICATES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            Set<String> aliases = new TreeSet<>(KEYS.keySet());
            aliases.addAll(CERTIFICATES.keySet());
            return Collections.enumeration(aliases);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias) || CERTIFICATES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return Collections.list(engineAliases()).size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return !KEYS.containsKey(alias) && CERTIFICATES.containsKey(alias);
        }

        @Override
        public String engineGetCertificateAlias(Certificate certificate) {
            for (Map.Entry<String, Certificate> entry : CERTIFICATES.entrySet()) {
                if (entry.getValue().equals(certificate)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The key store is not written out");
        }

        /**
         * Ignores both arguments, so there is nothing to load; the device keystore rejects a
         * non-null stream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {}
    }
}

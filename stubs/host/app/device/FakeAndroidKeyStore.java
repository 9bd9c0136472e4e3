/*
 * Registers an in-memory provider named AndroidKeyStore whose store, AES generator and key factory
 * share the static KEYS and SPECS maps, which install() empties.
 */
package app.device;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.*;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the phone's AndroidKeyStore, which Robolectric lacks: a JCA provider of that name
 * with only what BiometricCipher calls. Its KeyStore finds keys by alias, its AES KeyGenerator takes
 * a KeyGenParameterSpec and makes a real random AES key, its SecretKeyFactory gives the KeyInfo of
 * that spec (user-authentication flag and validity). Keys live in memory; no fingerprint guards
 * them. Tests call install() first, as a device has the provider from the start.
 */
public final class FakeAndroidKeyStore extends Provider {
    static final Map<String, SecretKey> KEYS = new HashMap<>();
    static final Map<SecretKey, KeyGenParameterSpec> SPECS = new HashMap<>();

    public FakeAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "test stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
        put("SecretKeyFactory.AES", Factory.class.getName());
    }

    /** A new provider with no keys (providers are JVM-wide, each test's classes are its own). */
    public static void install() {
        KEYS.clear();
        SPECS.clear();
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new FakeAndroidKeyStore());
    }

    static UnsupportedOperationException no() {
        return new UnsupportedOperationException();
    }

    public static final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }
        @Override protected void engineInit(SecureRandom random) { throw no(); }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw no(); }

        @Override protected SecretKey engineGenerateKey() {
            byte[] raw = new byte[spec.getKeySize() / 8];
            new SecureRandom().nextBytes(raw);
            // Unlike the phone's AndroidKeyStore, whose secret keys return null from getEncoded(),
            // this SecretKeySpec exposes its raw bytes.
            SecretKey key = new SecretKeySpec(raw, "AES");
            KEYS.put(spec.getKeystoreAlias(), key);
            SPECS.put(key, spec);
            return key;
        }
    }

    public static final class Factory extends SecretKeyFactorySpi {
        /**
         * Returns KeyInfo for any specClass, where the real factory throws InvalidKeySpecException
         * for classes it doesn't support.
         */
        @Override protected KeySpec engineGetKeySpec(SecretKey key, Class<?> specClass) {
            KeyGenParameterSpec s = SPECS.get(key);
            return new KeyInfo(s.getKeystoreAlias(), false, KeyProperties.ORIGIN_GENERATED, s.getKeySize(),
                    null, null, null, s.getPurposes(), s.getEncryptionPaddings(), s.getSignaturePaddings(),
                    new String[0], s.getBlockModes(), s.isUserAuthenticationRequired(),
                    s.getUserAuthenticationValidityDurationSeconds(), s.getUserAuthenticationType(),
                    false, false, false, false, false, false, KeyProperties.SECURITY_LEVEL_SOFTWARE, 0);
        }
        @Override protected SecretKey engineGenerateSecret(KeySpec spec) { throw no(); }
        @Override protected SecretKey engineTranslateKey(SecretKey key) { return key; }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public void engineLoad(InputStream in, char[] password) { }
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        /**
         * Deleting throws here, whereas the real store removes the entry.
         */
        @Override public void engineDeleteEntry(String alias) { throw no(); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw no(); }
        @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw no(); }
        @Override public void engineSetCertificateEntry(String a, Certificate c) { throw no(); }
        @Override public void engineStore(OutputStream out, char[] password) { throw no(); }
    }
}

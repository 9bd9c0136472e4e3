/*
 * Encrypts and decrypts short char data with an AES-256 CBC key kept in the Android keystore under
 * one alias, and ties key use to biometric authentication. createKey checks getAvailability and
 * keyExists before it generates the key. When the key needs authentication for every use, encrypt
 * and decrypt pass an initialized cipher to authenticate2 and return -7 at once. On success the
 * activity gets back the authorized cipher and the same char arrays, so it can call encrypt or
 * decrypt again with that cipher.
 */
package com.normefen.ais.theubeg.ubegmotp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.localization.BiometricChecker;
import app.localization.OtpCallback;
import app.localization.OtpConstants;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;

public class BiometricCipher
{
    private final String keystoreProvider = "AndroidKeyStore";
    private final String cipherTransform = "AES/CBC/PKCS7Padding";

    final private FingerprintManager fingerprintManager;
    final private FingerprintDialogFragment fragment;

    private final String keyAlias;
    /**
     * Base64 output never contains "]", so a stored payload splits into exactly two parts: the IV
     * and the ciphertext.
     */
    private final String separator = "]";

    private final AppCompatActivity activity;

    public BiometricCipher(AppCompatActivity activity, String keyAlias ) {
        this.fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        this.fragment = FingerprintDialogFragment.newInstance();

        this.keyAlias = keyAlias;

        this.activity = activity;

    }

    /**
     * code is 0 on success and negative otherwise. payload is replaced only on success and in the
     * catch blocks; the early -5, -6 and -7 returns keep the initial 100 NUL chars.
     */
    class CryptoResult {
        public int code = 0;
        public char[] payload = new char[100];
    }


    /**
     * Wraps the cipher in a CryptoObject so the prompt authorizes that cipher for one operation.
     * The negative button runs callback.onReset on the main executor.
     */
    private void showBiometricPrompt (Cipher cipher, int mode, char[] passwordChars, OtpCallback callback, char[] secondaryChars, String label) {
        BiometricPrompt.CryptoObject crypto = new BiometricPrompt.CryptoObject(cipher);

        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
            .setTitle(activity.getResources().getString(R.string.fpd_confirmfptitle))
            .setSubtitle("")
            .setDescription(activity.getResources().getString(R.string.biometric_description))
            .setNegativeButton(activity.getResources().getString(R.string.cancel), activity.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onReset();
                    }
                }
            )
            .build();
        // Prompt callbacks run on the activity's main executor, so the OtpCallback methods are
        // called on the main thread.
        prompt.authenticate(crypto, new CancellationSignal(), activity.getMainExecutor(), new AuthForwarder ( callback, crypto, mode, passwordChars, secondaryChars, label ));
    }

    /**
     * Maps prompt events to OtpCallback: error goes to onNotice, an unrecognized biometric to
     * onFinish, help to onError, and success to onCipherReady. It carries the arrays and label
     * through unchanged.
     */
    class AuthForwarder extends BiometricPrompt.AuthenticationCallback
    {
        private final OtpCallback listener;
        private final int mode;
        private final char[] primaryChars;
        private final char[] secondaryChars;
        private final BiometricPrompt.CryptoObject cryptoObject;
        private final String label;

        public AuthForwarder (OtpCallback listener, BiometricPrompt.CryptoObject cryptoObject, int mode, char[] primaryChars, char[] secondaryChars, String label) {
            this.listener = listener;
            this.mode = mode;
            this.primaryChars = primaryChars;
            this.cryptoObject = cryptoObject;
            this.secondaryChars = secondaryChars;
            this.label = label;
        }

        @Override
        public void onAuthenticationError(int errorCode,
                                          CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            listener.onNotice(errorCode, errString);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            listener.onFinish();
        }

        @Override
        public void onAuthenticationHelp(int helpCode,
                                         CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
            listener.onError(helpCode, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // The cipher taken from the CryptoObject is now authorized, and the caller can pass it
            // back into encrypt or decrypt.
            listener.onCipherReady(mode, cryptoObject.getCipher(), this.primaryChars, this.secondaryChars, this.label);
        }
    }


    /**
     * Routes authentication by API level. On Android P and later the activity must implement
     * OtpCallback, or the cast throws ClassCastException. Earlier versions use the reused dialog
     * fragment, whose listener is the activity.
     */
    @SuppressLint("NewApi")
    private void authenticate2 (Cipher cipher, int mode, char[] passwordChars, char[] secondaryChars, String label)
    {
        if (isPromptSupported())
        {
            // ask the callback via the activity to answer
            showBiometricPrompt(cipher, mode, passwordChars, (OtpCallback) activity, secondaryChars, label);
        }
        else {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The tag lookup keeps a second call from showing the dialog again while one is
            // already attached.
            if (fragmentManager.findFragmentByTag(OtpConstants.dialogName) == null) {
                fragment.setAuthParams(mode, new FingerprintManager.CryptoObject(cipher), passwordChars, secondaryChars, label);
                fragment.show(fragmentManager, OtpConstants.dialogName);
            }
        }
    }

    /**
     * Expects the "IV]ciphertext" form that encrypt produces. Returns -6 if there is no separator,
     * -5 if the key is missing, -7 if a prompt was started, and 0 with the plaintext otherwise.
     */
    public CryptoResult decrypt(Cipher cipher, char[] encryptedBits, char[] passwordChars,  String label) {
        CryptoResult result = new CryptoResult();
        // Splitting gives fewer than two parts only when no "]" is present; any parts after the
        // second are ignored.
        String[] splits = new String(encryptedBits).split(separator);
        if (splits.length < 2){
            result.code = -6;
            return result;
        }

        try {
            byte[] iv = Base64.decode(splits[0], Base64.DEFAULT);
            byte[] encoded = Base64.decode(splits[1], Base64.DEFAULT);

            KeyStore keyStore = KeyStore.getInstance(keystoreProvider);
            // The Android keystore takes no load stream, so null only opens it.
            keyStore.load(null);
            if (!keyStore.containsAlias(keyAlias)) {
                result.code = -5;
                return result;
            }
            // A passed-in cipher must already be in decrypt mode with this payload's IV. Only a
            // cipher built here uses the IV decoded above.
            if (cipher == null) {
                SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias, null);
                cipher = Cipher.getInstance(cipherTransform);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

                SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKey.getAlgorithm(), keystoreProvider);
                android.security.keystore.KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(secretKey, KeyInfo.class);
                // A duration of 0 or less means the key needs authentication for every use.
                // createKey sets no duration, so its keys take this path.
                if(keyInfo.isUserAuthenticationRequired() && keyInfo.getUserAuthenticationValidityDurationSeconds() <= 0) {
                    // encryptedBits is passed as the primary chars and passwordChars as the
                    // secondary chars, and both come back with the cipher after authentication.
                    authenticate2(cipher, Cipher.DECRYPT_MODE, encryptedBits, passwordChars, label);
                    result.code = -7;
                    return result;
                }
            }
            byte[] decrypted = cipher.doFinal(encoded);

            result.code = 0;
            // Uses the platform default charset, the same one encrypt uses in getBytes.
            result.payload = new String(decrypted).toCharArray();
            return result;

        } catch(UserNotAuthenticatedException e) {
            result.code = -101;
            result.payload = "".toCharArray();
            return result;
        }
        catch (KeyPermanentlyInvalidatedException e) {
            result.code = -102;
            result.payload = "".toCharArray();
            return result;
        }
        catch (IllegalBlockSizeException | BadPaddingException | IllegalArgumentException | KeyStoreException | UnrecoverableKeyException
                | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | CertificateException
                | NoSuchProviderException | InvalidKeySpecException | IOException | InvalidAlgorithmParameterException e) {
            // All other failures share -100, with the exception message as payload when there is
            // one.
            result.code = -100;

            result.payload = e.getLocalizedMessage() != null ? e.getLocalizedMessage().toCharArray() : "".toCharArray();
            return result;
        }
    }


    /**
     * Returns 0 with "base64(IV)]base64(ciphertext)", or the same -5, -7, -101, -102 and -100
     * codes that decrypt uses.
     */
    public CryptoResult encrypt(Cipher cipher, char[] strToEncrypt, char[] passwordChars, String label) {
        CryptoResult result = new CryptoResult();

        try {
            KeyStore ks = KeyStore.getInstance(keystoreProvider);
            ks.load(null);
            if (!ks.containsAlias(keyAlias)) {
                result.code = -5;
                return result;
            }

            if ( cipher == null) {

                SecretKey secretKey = (SecretKey) ks.getKey(keyAlias, null);
                Cipher tempCipher = Cipher.getInstance(cipherTransform);
                // No IV is supplied, so the cipher creates its own. That IV is read back after
                // doFinal and stored in front of the ciphertext.
                tempCipher.init(Cipher.ENCRYPT_MODE, secretKey);


                SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKey.getAlgorithm(), keystoreProvider);
                android.security.keystore.KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(secretKey, KeyInfo.class);
                if(keyInfo.isUserAuthenticationRequired()  && keyInfo.getUserAuthenticationValidityDurationSeconds() <= 0) {
                    authenticate2(tempCipher, Cipher.ENCRYPT_MODE, strToEncrypt, passwordChars, label);
                    result.code = -7;
                    return result;
                }
                // Only reached when the key does not need per-use authentication, so the cipher
                // built here can encrypt directly.
                cipher = tempCipher;
            }

            byte[] bytes = new String(strToEncrypt).getBytes();
            byte[] encodedBytes = cipher.doFinal(bytes);
            // Base64.DEFAULT adds line breaks, and decrypt's Base64.DEFAULT decode ignores them.
            String encoded = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT) + separator + Base64.encodeToString(encodedBytes, Base64.DEFAULT);

            result.code = 0;
            result.payload = encoded.toCharArray();
            return result;

        } catch(UserNotAuthenticatedException e) {
            result.code = -101;
            result.payload = "".toCharArray();
            return result;
        }
        catch (KeyPermanentlyInvalidatedException e) {
            result.code = -102;
            result.payload = "".toCharArray();
            return result;
        }

        catch(BadPaddingException | KeyStoreException | UnrecoverableKeyException |
                NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
                NoSuchProviderException | InvalidKeySpecException | IllegalBlockSizeException |
                CertificateException | IOException e) {
            result.code = -100;

            result.payload = e.getLocalizedMessage() != null ? e.getLocalizedMessage().toCharArray() : "".toCharArray();
            return result;
        }
    }

    /**
     * Returns the first nonzero code from getAvailability, then -4 or -100 from keyExists unless
     * forceRecreate is nonzero, then 0 after generating or -100.
     */
    public int createKey(int forceRecreate){

        int ag = getAvailability();
        if ( ag != 0)
            return ag;

        int ke = keyExists();
        // Example: if the key exists, ke is -4; with forceRecreate 0 the method returns -4, and
        // with 1 it generates a new key under the same alias.
        if ( ke !=  0 && forceRecreate == 0) {
            return ke;
        }
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, keystoreProvider);
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
            builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setKeySize(256)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // With no validity duration set, each encrypt and decrypt needs its own
            // authentication.
            builder.setUserAuthenticationRequired(true);
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
            return 0;

        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            return -100;
        }
    }

    /**
     * True from API 28 (Android P), where BiometricPrompt is available.
     */
    public boolean isPromptSupported(){
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when biometrics can be used, -1 when unavailable, -2 when no fingerprint is
     * enrolled, and -100 on SecurityException. API 28 and 29 take the FingerprintManager branches
     * because the first branch needs API 30.
     */
    public int getAvailability() {
        if (isPromptSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            BiometricManager manager = activity.getApplicationContext().getSystemService(BiometricManager.class);
            int bioAuth;
            // Only a strong biometric counts: createKey's per-use key and the prompt (with its
            // negative button) take no screen lock.
            bioAuth = BiometricChecker.canAuthenticate(manager, BiometricManager.Authenticators.BIOMETRIC_STRONG);
            if ( bioAuth != 0){
                return -1;
            }
        } else if ( fingerprintManager == null) {
            return -1;
        } else {
            try {
                if (!fingerprintManager.isHardwareDetected()) {
                    // Device doesn't support fingerprint authentication
                    return -1;
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    return -2;
                }
            } catch (SecurityException e) {
                return -100;
            }
        }
        return 0;

    }


    /**
     * The return values are inverted for a yes/no check: -4 means the alias exists, 0 means it
     * does not, and -100 means the keystore could not be read.
     */
    public int keyExists() {
        try {
            KeyStore ks = KeyStore.getInstance(keystoreProvider);
            ks.load(null);
            if (ks.containsAlias(keyAlias)) {
                return -4;
            }
            return 0;
        }catch (Exception e){
            return -100;
        }
    }
}

package app.localization;

import javax.crypto.Cipher;

public interface OtpCallback {
    /**
     * The char arrays and label given to BiometricCipher come back next to the Cipher.
     */
    void onCipherReady(int mode, Cipher cipher, char[] primaryChars, char[] secondaryChars, String label);
    void onReset();
    void onError(int errorCode, CharSequence message);
    void onFinish();
    void onNotice(int messageCode, CharSequence message);
}

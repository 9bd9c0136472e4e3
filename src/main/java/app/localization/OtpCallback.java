package app.localization;

import javax.crypto.Cipher;

public interface OtpCallback {
    /**
     * Credentials arrive as char arrays next to the Cipher and seed.
     */
    void onCipherReady(int mode, Cipher cipher, char[] id, char[] masterPwd, String seed);
    void onReset();
    void onError(int errorCode, CharSequence message);
    void onFinish();
    void onNotice(int messageCode, CharSequence message);
}

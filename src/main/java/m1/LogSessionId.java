package m1;

import android.util.Base64;

import java.util.Random;

public final class LogSessionId {
    private static final Random random = new Random();

    public static String generate() {
        byte[] value = new byte[16];
        random.nextBytes(value);
        // URL-safe, no padding, no wrap: 16 bytes give 22 characters.
        return Base64.encodeToString(value, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}

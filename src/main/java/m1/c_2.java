package m1;

import android.util.Base64;

import java.util.Random;

public final class c_2 {
    private static final Random a = new Random();

    public static String a() {
        byte[] value = new byte[16];
        a.nextBytes(value);
        // Flags 11 mean URL-safe, no padding, no wrap: 16 bytes give 22 characters.
        return Base64.encodeToString(value, 11);
    }
}

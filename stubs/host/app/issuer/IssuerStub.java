package app.issuer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small stand-in for the issuer's activation server, which can't be had. It makes the offline
 * activation text 1.<wrapped>.<payload> for a device id, an activation password P and a token
 * record: wrapped is P sealed under SHA-256 of the device id, payload the record sealed under
 * SHA-256 of P (each Base64 of a 12-byte IV + AES-GCM ciphertext).
 *
 * Run: java stubs/host/app/issuer/IssuerStub.java DEVICEID PASSWORD RECORD
 */
public class IssuerStub {
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java stubs/host/app/issuer/IssuerStub.java DEVICEID PASSWORD RECORD");
            System.exit(2);
        }
        System.out.println(activation(args[0], args[1], args[2]));
    }

    public static String activation(String deviceId, String password, String record) throws Exception {
        return "1." + seal(deviceId, password) + "." + seal(password, record);
    }

    // Base64 of IV + AES-GCM ciphertext of text, the key SHA-256 of keyText's UTF-8 bytes.
    static String seal(String keyText, String text) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[12];
        new SecureRandom().nextBytes(out);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, out));
        byte[] cipher = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
        out = Arrays.copyOf(out, 12 + cipher.length);
        System.arraycopy(cipher, 0, out, 12, cipher.length);
        return Base64.getEncoder().encodeToString(out);
    }
}

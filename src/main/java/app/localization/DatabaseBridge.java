/*
 * Wraps a DH instance built from a Context and forwards each call to one DH method, returning its
 * result unchanged. Password arguments arrive as char arrays and are turned into Strings with
 * String.valueOf just before the call, so a null array throws NullPointerException here rather
 * than inside DH. No state is kept besides the DH reference, so calls can come in any order once
 * the constructor has finished.
 */
package app.localization;

import android.content.Context;

import com.normefen.ais.theubeg.ubegmotp.DH;

public class DatabaseBridge {
    private final DH db;

    public DatabaseBridge(Context context) {
        db = new DH(context);
        try {
            // The writable database is opened and closed once at construction. Any exception is
            // only printed, so the bridge is still built and later calls reach the same DH object.
            db.getWritableDatabase().close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String deviceId(Object context) {
        return db.F2(context);
    }

    public String buildCode(String secret, int kind, int period, int digits, int algorithm, int offset) {
        return db.F7(secret, kind, period, digits, algorithm, offset);
    }

    public String ocraCode(String secret, int kind, String suite, String question, int length) {
        return db.F8(secret, kind, suite, question, length);
    }

    public int lockState(String name) {
        return db.D10(name);
    }

    public int failedTries(String name) {
        return db.D12(name);
    }

    public int activate(Object context, char[] encPassword, char[] newPassword, String name, String data, int mode, Object out) {
        // Both arrays are converted in the order given, encPassword then newPassword, and passed
        // right after the context as the second and third arguments.
        return db.D18(context, String.valueOf(encPassword), String.valueOf(newPassword), name, data, mode, out);
    }

    public String readSeed(String name) {
        return db.D22(name);
    }

    public int keepSeed(String name, String seed) {
        return db.D23(name, seed);
    }

    public int forgetSeed(String name) {
        return db.D24(name);
    }


    public int changePassword(String name, char[] oldPassword, char[] newPassword, String value, int flag) {
        // The old and new passwords keep their order when converted, going in as the second and
        // third arguments after the name.
        return db.D3(name, String.valueOf(oldPassword), String.valueOf(newPassword), value, flag);
    }

    public String newFingerprintKey(String name) {
        return db.D32(name);
    }

    public int deleteProfile(String name) {
        return db.D33(name);
    }


    public int checkDevice(Object context, char[] ignored) {
        return db.D44(context);
    }

    public String[] listTokens() {
        return db.D5();
    }


    public String[] openProfile(Object context, char[] password, String name) {
        return db.D6(context, String.valueOf(password), name);
    }

    public String normalizeText(char[] password) {
        // String.valueOf copies the array's characters into a new String, so the text the DH call
        // receives is fixed at call time.
        return db.F1(String.valueOf(password));
    }
}

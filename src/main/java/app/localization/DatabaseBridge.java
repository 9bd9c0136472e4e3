package app.localization;

import android.content.Context;

import com.normefen.ais.theubeg.ubegmotp.DH;

/**
 * Every method passes straight through to DH, some after turning char arrays into Strings.
 */
public class DatabaseBridge {
    private final DH db;

    public DatabaseBridge(Context context) {
        db = new DH(context);
        try {
            // Opening once here surfaces create or open errors early; they are only printed and
            // the bridge is still built.
            db.getWritableDatabase().close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String formatKey(Object source) {
        return db.F2(source);
    }

    public String buildCode(String key, int first, int second, int third, int fourth, int fifth) {
        return db.F7(key, first, second, third, fourth, fifth);
    }

    public String encodeFor(String key, int mode, String first, String second, int flag) {
        return db.F8(key, mode, first, second, flag);
    }

    public int countRecords(String key) {
        return db.D10(key);
    }

    public int countRows(String key) {
        return db.D12(key);
    }

    public int storeToken(Object source, char[] first, char[] second, String name, String value, int mode, Object extra) {
        // String.valueOf throws NullPointerException on a null char array, as in every method that
        // converts one.
        return db.D18(source, String.valueOf(first), String.valueOf(second), name, value, mode, extra);
    }

    public String readSeed(String key) {
        return db.D22(key);
    }

    public int checkPair(String first, String second) {
        return db.D23(first, second);
    }

    public int countTokens(String key) {
        return db.D24(key);
    }


    public int saveToken(String key, char[] first, char[] second, String value, int mode) {
        return db.D3(key, String.valueOf(first), String.valueOf(second), value, mode);
    }

    public String readKey(String key) {
        return db.D32(key);
    }

    public int countKeys(String key) {
        return db.D33(key);
    }


    public int deleteToken(Object source, char[] chars) {
        return db.D44(source);
    }

    public String[] listTokens() {
        return db.D5();
    }


    public String[] listEntries(Object source, char[] chars, String key) {
        return db.D6(source, String.valueOf(chars), key);
    }

    public String normalizeText(char[] chars) {
        return db.F1(String.valueOf(chars));
    }
}

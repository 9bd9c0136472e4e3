package com.normefen.ais.theubeg.ubegmotp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.localization.OtpConstants;

/**
 * Opens "otpdata.db" at version 1 and does the token work: profiles whose records are kept
 * encrypted with their passwords, offline activation, and the HOTP, TOTP and OCRA codes.
 */
public class DH extends SQLiteOpenHelper {
    private static final String[] HMACS = {"HmacSHA1", "HmacSHA256", "HmacSHA512"};
    private static final Pattern OCRA = Pattern.compile("OCRA-1:HOTP-SHA(1|256|512)-(\\d{1,2}):Q([ANH])(\\d\\d)");
    private final SecureRandom random = new SecureRandom();
    private Context context;

    // Keeps the context and opens the database; -1 when it cannot be opened.
    private int	D0(Object context) {
        this.context = (Context) context;
        try {
            getWritableDatabase();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // One table of profiles in creation order, one row holding the device id.
    private void	D1(Object db) {
        SQLiteDatabase d = (SQLiteDatabase) db;
        d.execSQL("CREATE TABLE profiles (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE,"
                + " record TEXT NOT NULL, tries INTEGER NOT NULL DEFAULT 0, locked INTEGER NOT NULL DEFAULT 0,"
                + " seed TEXT NOT NULL DEFAULT '')");
        d.execSQL("CREATE TABLE device (id TEXT NOT NULL)");
    }

    // Activation: mode 0 checks the data and puts its password in out, mode 1 creates the profile.
    public int	D18(Object context, String encPassword, String newPassword, String name, String data,
                                     int mode, Object out) {
        if (mode == 1 && (encPassword == null || encPassword.isEmpty())) return -1;
        String[] parts = data == null ? new String[0] : data.split("\\.", -1);
        // android.util.Base64 skips characters outside its alphabet, so they are refused here first.
        if (parts.length != 3 || !(parts[1] + "." + parts[2]).matches("[A-Za-z0-9+/]+=*\\.[A-Za-z0-9+/]+=*")) return -4;
        byte[] wrapped, payload;
        try {
            wrapped = Base64.decode(parts[1], Base64.DEFAULT);
            payload = Base64.decode(parts[2], Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return -4;
        }
        if (!parts[0].equals(String.valueOf(OtpConstants.MODE_ACTIVATION))) return -5;
        String device = F2(context);
        if (device.isEmpty()) return -7;
        String password = open(device, wrapped);
        if (password == null) return -6;
        String record = open(mode == 1 ? encPassword : password, payload);
        if (record == null) return mode == 1 ? -2 : -3;
        if (!validRecord(record)) return -12;
        int done = rooted() ? 1 : 0;
        if (mode != 1) {
            if (out instanceof StringBuffer) {
                ((StringBuffer) out).setLength(0);
                ((StringBuffer) out).append(password);
            }
            return done;
        }
        String newPass = F1(newPassword);
        if (F1(name).isEmpty() || newPass.isEmpty()) return -8;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (row(db, name) != null) return -9;
            if (DatabaseUtils.queryNumEntries(db, "profiles") >= OtpConstants.MAX_PROFILES) return -10;
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("record", encrypt(newPass, record));
            return db.insert("profiles", null, values) == -1 ? -11 : done;
        } catch (Exception e) {
            return -11;
        }
    }

    // 1 when the profile is locked, 0 when not or unknown, -1 on a database error.
    public int   D10(String name) {
        try {
            String[] row = row(getReadableDatabase(), name);
            return row == null ? 0 : Integer.parseInt(row[2]);
        } catch (Exception e) {
            return -1;
        }
    }

    // Failed tries so far, 0 when unknown, -1 on a database error.
    public int   D12(String name) {
        try {
            String[] row = row(getReadableDatabase(), name);
            return row == null ? 0 : Integer.parseInt(row[1]);
        } catch (Exception e) {
            return -1;
        }
    }

    // The fingerprint-encrypted seed, "" when none.
    public String   D22(String name) {
        try {
            String[] row = row(getReadableDatabase(), name);
            return row == null ? "" : row[3];
        } catch (Exception e) {
            return "";
        }
    }

    // Keeps the seed: 0, -1 unknown profile, -2 database error.
    public int   D23(String name, String seed) {
        try {
            ContentValues values = new ContentValues();
            values.put("seed", seed);
            return getWritableDatabase().update("profiles", values, "name = ?", new String[]{name}) == 0 ? -1 : 0;
        } catch (Exception e) {
            return -2;
        }
    }

    // Forgets the seed: 0, -1 unknown profile, -2 database error.
    public int   D24(String name) {
        return D23(name, "");
    }

    // Password change: 0, -1 no such profile, -2 old password wrong, -3 record unreadable, -4 update failed.
    public int   D3(String name, String oldPassword, String newPassword, String value, int flag) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String[] row = row(db, name);
            if (row == null) return -1;
            String record;
            try {
                record = decrypt(F1(oldPassword), row[0]);
            } catch (Exception e) {
                return -3;
            }
            if (record == null) return -2;
            String newPass = F1(newPassword);
            if (newPass.isEmpty()) return -4;
            ContentValues values = new ContentValues();
            values.put("record", encrypt(newPass, record));
            return db.update("profiles", values, "name = ?", new String[]{name}) == 1 ? 0 : -4;
        } catch (Exception e) {
            return -4;
        }
    }

    // A new random key (32 hex digits) for switching the profile to fingerprint; "" when unknown.
    public String   D32(String name) {
        try {
            return row(getReadableDatabase(), name) == null ? "" : hex(16);
        } catch (Exception e) {
            return "";
        }
    }

    // Deletes the profile: 0, -1 unknown, -2 database error.
    public int   D33(String name) {
        try {
            return getWritableDatabase().delete("profiles", "name = ?", new String[]{name}) == 0 ? -1 : 0;
        } catch (Exception e) {
            return -2;
        }
    }

    // Device check: 0, -1 without a device id, -2 when the database is not usable.
    public int   D44(Object context) {
        try {
            DatabaseUtils.queryNumEntries(getWritableDatabase(), "profiles");
        } catch (Exception e) {
            return -2;
        }
        return F2(context).length() == 16 ? 0 : -1;
    }

    // The profile names in creation order.
    public String[] D5() {
        ArrayList<String> names = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name FROM profiles ORDER BY id", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        } catch (Exception e) {
            names.clear();
        }
        return names.toArray(new String[0]);
    }

    // Opens a profile: {"0" or "-5", record}, or one code: -1 wrong password, -2 locked, -3 no such
    // profile, -4 record unreadable, -10 database error.
    public String[] D6(Object context, String password, String name) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String[] row = row(db, name);
            if (row == null) return new String[]{"-3"};
            if (!row[2].equals("0")) return new String[]{"-2"};
            String record;
            try {
                record = decrypt(password, row[0]);
            } catch (Exception e) {
                return new String[]{"-4"};
            }
            int tries = record == null ? Integer.parseInt(row[1]) + 1 : 0;
            ContentValues values = new ContentValues();
            values.put("tries", tries);
            if (tries >= OtpConstants.MAX_TRIALS) values.put("locked", 1);
            db.update("profiles", values, "name = ?", new String[]{name});
            if (record == null) return new String[]{tries >= OtpConstants.MAX_TRIALS ? "-2" : "-1"};
            return new String[]{rooted() ? "-5" : "0", record};
        } catch (Exception e) {
            return new String[]{"-10"};
        }
    }

    // The password without leading and trailing white space.
    public String F1(String password) {
        return password == null ? "" : password.trim();
    }

    // The device id: 16 upper-case hex digits, made once and kept; "" on a database error.
    public String F2(Object context) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            try (Cursor c = db.rawQuery("SELECT id FROM device LIMIT 1", null)) {
                if (c.moveToFirst()) return c.getString(0);
            }
            String id = hex(8);
            ContentValues values = new ContentValues();
            values.put("id", id);
            return db.insert("device", null, values) == -1 ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    // HOTP (kind 0, counter = offset) or TOTP (kind 1, counter = time / period + offset); "" on bad input.
    public String	F7(String secret, int kind, int period, int digits,
                                     int algorithm, int offset) {
        byte[] key = base32(secret);
        if (key == null || key.length == 0 || period < 1 || digits < 4 || digits > 10
                || algorithm < 0 || algorithm > 2) return "";
        long counter = kind == 1 ? System.currentTimeMillis() / 1000 / period + offset : offset;
        return truncate(HMACS[algorithm], key, ByteBuffer.allocate(8).putLong(counter).array(), digits);
    }

    // OCRA response (RFC 6287) for OCRA-1:HOTP-SHA1|SHA256|SHA512-<digits>:Q<A|N|H><nn> suites; length > 0
    // overrides the digits; "" for any other suite or a bad question.
    public String F8(String secret, int kind, String suite, String question, int length) {
        byte[] key = base32(secret);
        Matcher m = OCRA.matcher(suite == null ? "" : suite);
        if (key == null || key.length == 0 || !m.matches() || question == null) return "";
        int digits = length > 0 ? length : Integer.parseInt(m.group(2));
        int max = Integer.parseInt(m.group(4));
        if (digits < 4 || digits > 10 || max < 4 || max > 64 || question.isEmpty() || question.length() > max) return "";
        // Suite, a zero byte, then the question left-aligned in 128 bytes.
        byte[] name = suite.getBytes(StandardCharsets.UTF_8);
        byte[] msg = Arrays.copyOf(name, name.length + 129);
        String hex;
        if (m.group(3).equals("A")) {
            byte[] text = question.getBytes(StandardCharsets.UTF_8);
            if (text.length > 128) return "";
            System.arraycopy(text, 0, msg, name.length + 1, text.length);
            hex = "";
        } else if (m.group(3).equals("N")) {
            if (!question.matches("[0-9]+")) return "";
            hex = new BigInteger(question).toString(16);
        } else {
            if (!question.matches("[0-9A-Fa-f]+")) return "";
            hex = question;
        }
        for (int i = 0; i < hex.length(); i++) {
            msg[name.length + 1 + i / 2] |= (byte) (Character.digit(hex.charAt(i), 16) << (i % 2 == 0 ? 4 : 0));
        }
        int algorithm = m.group(1).equals("1") ? 0 : m.group(1).equals("256") ? 1 : 2;
        return truncate(HMACS[algorithm], key, msg, digits);
    }

    public DH(Context context) {
        super(context, "otpdata.db", null, 1);
        D0(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        D1(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // The profile's {record, tries, locked, seed}, null when there is none.
    private static String[] row(SQLiteDatabase db, String name) {
        try (Cursor c = db.rawQuery("SELECT record, tries, locked, seed FROM profiles WHERE name = ?", new String[]{name})) {
            if (!c.moveToFirst()) return null;
            return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        }
    }

    // Nine fields; format, kind, digits, period and algorithm must be numbers.
    private static boolean validRecord(String record) {
        String[] fields = record.split("\\|", -1);
        if (fields.length != 9) return false;
        try {
            for (int i : new int[]{0, 1, 4, 5, 6}) Integer.parseInt(fields[i]);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // A device with an su binary is allowed but flagged.
    private static boolean rooted() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append("0123456789ABCDEF".charAt((x >> 4) & 0xf)).append("0123456789ABCDEF".charAt(x & 0xf));
        return s.toString();
    }

    // RFC 4648 Base32, case-insensitive, padding optional; null when it is not Base32.
    private static byte[] base32(String text) {
        if (text == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0, bits = 0;
        for (char ch : text.toUpperCase(Locale.ROOT).replaceAll("=+$", "").toCharArray()) {
            int v = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(ch);
            if (v < 0) return null;
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out.write(buffer >> bits);
                buffer &= (1 << bits) - 1;
            }
        }
        return out.toByteArray();
    }

    // HMAC of the message with dynamic truncation (RFC 4226), left-padded with zeros.
    private static String truncate(String algorithm, byte[] key, byte[] message, int digits) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            byte[] h = mac.doFinal(message);
            int o = h[h.length - 1] & 0xf;
            long bin = ((h[o] & 0x7fL) << 24) | ((h[o + 1] & 0xffL) << 16) | ((h[o + 2] & 0xffL) << 8) | (h[o + 3] & 0xffL);
            StringBuilder code = new StringBuilder(Long.toString(bin % (long) Math.pow(10, digits)));
            while (code.length() < digits) code.insert(0, '0');
            return code.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // Activation data: IV+AES-GCM ciphertext under SHA-256 of the key text; null when it does not open.
    private static String open(String keyText, byte[] data) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
            return new String(c.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] passwordKey(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    // A stored record: Base64 of salt (16) + IV (12) + AES-GCM ciphertext, key from the password.
    private String encrypt(String password, String record) throws Exception {
        byte[] out = new byte[28];
        random.nextBytes(out);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(passwordKey(password, Arrays.copyOf(out, 16)), "AES"),
                new GCMParameterSpec(128, out, 16, 12));
        byte[] cipher = c.doFinal(record.getBytes(StandardCharsets.UTF_8));
        out = Arrays.copyOf(out, 28 + cipher.length);
        System.arraycopy(cipher, 0, out, 28, cipher.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    // The record; null for a wrong password (the GCM tag fails), an exception when it is unreadable.
    private static String decrypt(String password, String stored) throws Exception {
        byte[] b = Base64.decode(stored, Base64.DEFAULT);
        if (b.length < 44) throw new IllegalArgumentException("record too short");
        if (password.isEmpty()) return null;
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(passwordKey(password, Arrays.copyOf(b, 16)), "AES"),
                new GCMParameterSpec(128, b, 16, 12));
        try {
            return new String(c.doFinal(b, 28, b.length - 28), StandardCharsets.UTF_8);
        } catch (AEADBadTagException e) {
            return null;
        }
    }
}

package com.normefen.ais.theubeg.ubegmotp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "otpdata.db" at version 1. The native methods come from the library loaded in the static
 * block.
 */
public class DH extends SQLiteOpenHelper {
    private native int	D0(Object dbhelper);
    private native void	D1(Object db);
    public native int	D18(Object db, String accountname, String issuer, String icon, String encry_username,
                                     int category, Object key);
    public native int   D10(String encDeviceId);
    public native int   D12(String tableName);
    public native String   D22(String tableName);
    public native int   D23(String tableName, String encryptedUsingPass);
    public native int   D24(String tableName);
    public native int   D3(String tableName, String creationDate, String encryptedAppData, String encryptedDMKey, int flag);
    public native String   D32(String tableName);
    public native int   D33(String tableName);
    public native int   D44(Object obj);
    public native String[] D5();

    public native String[] D6(Object source, String selection, String value);

    public native String F1(String orgCode);

    public native String F2(Object data);

    public native String	F7(String registrationNumber, int assetType, int userId, int activationMethod,
                                     int hashType, int codeSource);

    public native String F8(String aesKey, int codeSource, String input, String nounce, int codeLength);

    public DH(Context context) {
        super(context, "otpdata.db", null, 1);
        D0(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.close();
        D1(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static {
        // Runs when the class loads, before any native method can be called. If the library is
        // missing, UnsatisfiedLinkError is thrown.
        System.loadLibrary("ubegmotplib2");
    }
}

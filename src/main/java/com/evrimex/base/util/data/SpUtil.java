/*
 * Stores small values in the private SharedPreferences file "AboutSp". Each value is turned into a
 * string and encrypted with AESUtils under AES_KEY before writing, and decrypted on reading. The
 * typed getters return the caller's default for an absent key; otherwise they parse the decrypted
 * text. initSP must run before any other method, since sp is null until then. The public wrappers
 * cover privacy consent, real name, first entry, item unlock counts, login time, ad and user first
 * flags, and an OAID.
 */
package com.evrimex.base.util.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtil {
    private static final String SP_NAME = "AboutSp";
    private static final String KEY_FIRST_ENTRY = "KEY_FIRST_ENTRY";
    private static final String KEY_AGREE_PRIVACY = "KEY_AGREE_PRIVACY";
    private static final String KEY_REAL_NAME = "KEY_REAL_NAME";


    private static final String AES_KEY = "YOUR_AES_KEY";
    private static SharedPreferences sp;

    public static void initSP(Application application) {
        sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

    }

    public static boolean checkAgree() {
        return getValue(KEY_AGREE_PRIVACY, false);
    }

    public static void userAgreePrivacy() {
        saveValue(KEY_AGREE_PRIVACY, true);
    }


    public static boolean checkRealName() {
        return getValue(KEY_REAL_NAME, false);
    }

    public static void userRealName() {
        saveValue(KEY_REAL_NAME, true);
    }


    public static boolean checkFirstEntry() {
        return getValue(KEY_FIRST_ENTRY, false);
    }

    public static void userFirstEntry() {
        saveValue(KEY_FIRST_ENTRY, true);
    }

    public static int checkGameItemUnlockTimes(String itemName) {
        return getValue(itemName, 0);
    }

    public static void gameItemUnlockTimes(String itemName, int times) {
        saveValue(itemName, times);
    }

    /**
     * Removes the raw key, so the next checkGameItemUnlockTimes returns the default 0.
     */
    public static void removeUnlockGameItem(String itemName) {

        SharedPreferences.Editor edit = sp.edit();
        edit.remove(itemName);
        edit.apply();
    }

    public static void putLoginTime(String key, String value) {
        saveValue(key, value);

    }

    public static String getLoginTime(String key) {
        // The default "0" lets callers that parse the result as a number work before the first
        // write.
        return getValue(key, "0");
    }

    private static void saveValue(String key, Object value) {
        String saveValue = String.valueOf(value);
        saveValue = AESUtils.encrypt(saveValue, AES_KEY);
        // apply commits to disk asynchronously, and the new value is readable from sp at once.
        sp.edit().putString(key, saveValue).apply();
    }

    private static String getValue(String key, String value) {
        String str = sp.getString(key, null);
        if (str == null) {
            return value;
        }
        return AESUtils.decrypt(str, AES_KEY);
    }

    private static int getValue(String key, int value) {
        String str = sp.getString(key, null);
        if (str == null) {
            return value;
        }
        // The decrypted text must be an integer or parseInt throws. For example, times 3 is saved
        // as "3" and read back as 3.
        return Integer.parseInt(AESUtils.decrypt(str, AES_KEY));
    }

    private static boolean getValue(String key, boolean value) {
        String str = sp.getString(key, null);
        if (str == null) {
            return value;
        }
        // parseBoolean gives true only for "true" in any case. Any other decrypted text reads as
        // false.
        return Boolean.parseBoolean(AESUtils.decrypt(str, AES_KEY));
    }

    public static void putAdFirst(String key) {
        saveValue(key, true);
    }

    public static boolean getAdFirst(String key) {
        return getValue(key, false);
    }

    public static void putUserFirst(String key) {
        saveValue(key, true);
    }

    public static boolean getUserFirst(String key) {
        return getValue(key, false);
    }

    public static void putOaid(String key, String oaid) {
        saveValue(key, oaid);
    }

    public static String getOaid(String key) {
        return getValue(key, "");
    }

}

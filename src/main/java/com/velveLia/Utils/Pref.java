/*
 * Static helpers that read and write string, boolean and int values in one private
 * SharedPreferences file named after the app's package, so every screen sees the same stored
 * values.
 */
package com.velveLia.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (session, coins, flags), kept in one SharedPreferences file.
 */
public class Pref {
    /**
     * Looked up on every call; the platform caches SharedPreferences instances by name, so
     * repeated lookups return the same object.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type makes the getter
     * throw ClassCastException.
     */
    public static String getStringValue(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    /**
     * apply updates the in-memory map at once, so the next read sees the value, while the disk
     * write finishes in the background.
     */
    public static void setStringValue(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntValue(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void setIntValue(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }
}

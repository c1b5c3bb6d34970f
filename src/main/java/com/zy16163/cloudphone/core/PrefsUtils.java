/*
 * Reads and writes long and string values in one private SharedPreferences file named
 * yd_share_data.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;

public class PrefsUtils {
    private static final String NAME = "yd_share_data";

    public static long getLong2(Context context, String key) {
        // A key that is not stored reads as -1, so a stored -1 cannot be told apart from an absent
        // key.
        return context.getSharedPreferences(NAME, 0).getLong(key, -1);
    }

    public static void putLong2(Context context, String key, long value) {
        // apply updates memory at once and writes to disk in the background.
        context.getSharedPreferences(NAME, 0).edit().putLong(key, value).apply();
    }

    public static void putString2(Context context, String key, String value) {
        context.getSharedPreferences(NAME, 0).edit().putString(key, value).apply();
    }

    public static String getString2(Context context, String key) {
        return context.getSharedPreferences(NAME, 0).getString(key, "");
    }
}

/*
 * Reads and writes string and long values in one private preferences file named settings.
 */
package com.garrador.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    private static final String NAME = "settings";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存过时返回 ""
     */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    /**
     * 没有保存过时返回 0
     */
    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0);
    }

    public static void setValue(Context context, String key, String value) {
        // apply saves to disk in the background, but the next read already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void setValue(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}

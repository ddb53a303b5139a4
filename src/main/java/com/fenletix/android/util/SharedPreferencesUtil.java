package com.fenletix.android.util;

import android.content.Context;

/**
 * Ints in the app's private SharedPreferences file of the given name.
 */
public class SharedPreferencesUtil {

    public static int getInt(Context context, String prefsName, String key, int defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}

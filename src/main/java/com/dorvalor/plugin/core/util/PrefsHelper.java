/*
 * Reads and writes single values in a named private SharedPreferences file.
 */
package com.dorvalor.plugin.core.util;

import android.content.Context;

public class PrefsHelper {

    public static String getString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply writes to disk in the background, but a later read in the same process already
        // sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}

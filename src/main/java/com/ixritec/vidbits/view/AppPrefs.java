/*
 * A static holder for one private preferences file, opened from the application context so it does
 * not keep an Activity alive. Writes use apply, so they reach disk in the background, while later
 * reads in the same process already see the new value.
 */
package com.ixritec.vidbits.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. init must run before any read or write.
 */
public class AppPrefs {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("vidbits_prefs", Context.MODE_PRIVATE);
    }

    // Returns null for a key never stored.
    public static String getString(String key) {
        return prefs.getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // Returns 0 for a key never stored.
    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}

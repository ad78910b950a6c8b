/*
 * Static wrappers over one private preference file. Each save uses apply, so the write goes to
 * disk in the background but is visible at once to the next read in the same process. The readers'
 * defaults make an absent key indistinguishable from one saved as "", 0 or false.
 */
package com.jalvavio.dera.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. A missing string reads as "", a missing int as 0 and a missing boolean
 * as false.
 */
public class PreferenceStorage {

    private static final String PREFS_NAME = "dera_prefs";

    /**
     * The preferences are looked up on every call rather than held in a field. Android returns the
     * same instance for the same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntPref(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}

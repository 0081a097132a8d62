/*
 * Static helpers over the default SharedPreferences. The getPrefs overloads return the stored
 * value or the caller's default, and the savePrefs overloads write one key through apply, which
 * updates memory at once and writes to disk later. Config data is kept as a single Gson JSON
 * string. Step tracking keeps three values under Constants keys: the last time, today's count and
 * the sensor's running total. Every call looks the preferences up again, so the class holds no
 * state.
 */
package com.raldafen.watch.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Reads and writes the app's settings in the default SharedPreferences, which MainFragment also
 * reads directly.
 */
public class PreferencesUtil {

    /**
     * No instances; every member is static.
     */
    private PreferencesUtil() {
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefs(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static int getPrefs(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getPrefs(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static long getPrefs(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    public static float getPrefs(Context context, String key, float defaultValue) {
        return getSharedPreferences(context).getFloat(key, defaultValue);
    }

    public static void savePrefs(Context context, String key, String value) {
        // Each save opens its own editor, so two saves in a row are two separate apply calls.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void savePrefs(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void savePrefs(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void savePrefs(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void savePrefs(Context context, String key, float value) {
        getSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    /**
     * Returns the object stored by storeConfigData, or null when none was stored.
     */
    public static <T> T getConfigData(Context context, Class<T> configDataClass) {
        // A null default, rather than an empty string, tells "never stored" apart from a stored
        // value.
        String json = getPrefs(context, Constants.KEY_CONFIG_DATA, (String) null);
        if (json == null) {
            return null;
        }
        // Gson builds a new object of the given class from the JSON each time it is read.
        return new Gson().fromJson(json, configDataClass);
    }

    /**
     * Stores the whole object as JSON under Constants.KEY_CONFIG_DATA.
     */
    public static void storeConfigData(Context context, Object configData) {
        // Overwrites the whole stored object; no fields are merged with the old JSON.
        savePrefs(context, Constants.KEY_CONFIG_DATA, new Gson().toJson(configData));
    }

    /**
     * Time of the last stored step count, 0 when none was stored.
     */
    public static long getLastStepCountTime(Context context) {
        // 0L selects the long overload. A plain 0 would call getInt, and SharedPreferences throws
        // ClassCastException when the stored value is a long.
        return getPrefs(context, Constants.LAST_STEPS_TIME, 0L);
    }

    public static void storeLastStepCountTime(Context context, long time) {
        savePrefs(context, Constants.LAST_STEPS_TIME, time);
    }

    /**
     * Steps counted today up to the last sensor event.
     */
    public static float getLastStepCounts(Context context) {
        // 0f selects the float overload, matching storeLastStepCounts.
        return getPrefs(context, Constants.LAST_STEPS_COUNT, 0f);
    }

    public static void storeLastStepCounts(Context context, float stepCount) {
        savePrefs(context, Constants.LAST_STEPS_COUNT, stepCount);
    }

    /**
     * The step counter sensor's running total at the last sensor event.
     */
    public static float getLastTotalStepCounts(Context context) {
        // Kept so the next sensor event can work out the steps taken since this one.
        return getPrefs(context, Constants.LAST_TOTAL_STEPS_COUNT, 0f);
    }

    public static void storeLastTotalStepCounts(Context context, float totalStepCount) {
        savePrefs(context, Constants.LAST_TOTAL_STEPS_COUNT, totalStepCount);
    }
}

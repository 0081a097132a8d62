package com.raldafen.watch.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Keeps whole objects as JSON in the default SharedPreferences. putObject only stages a value;
 * commit writes it.
 */
public class ComplexPreferences {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;
    private final Gson gson = new Gson();

    private ComplexPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context) {
        return new ComplexPreferences(context);
    }

    public void putObject(String key, Object object) {
        editor.putString(key, gson.toJson(object));
    }

    public void commit() {
        editor.commit();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> objectClass) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, objectClass);
    }
}

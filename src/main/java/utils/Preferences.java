/*
 * A thin wrapper over the default shared preferences: a missing boolean reads as false and a
 * missing long as 0, and writes use apply, so they are visible in memory at once and reach disk in
 * the background.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.res.PreferencesHelper;

/**
 * Reads and writes the app's flags and dates in its default shared preferences.
 */
public class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = PreferencesHelper.getPreferences(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}

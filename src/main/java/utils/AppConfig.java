/*
 * Loads key/value settings from the config.properties asset once, when the object is built, and
 * then serves them by key.
 */
package utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, shipped as assets/config.properties.
 */
public class AppConfig {

    public static boolean debugMode;

    private final Properties values = new Properties();

    public AppConfig(Context context) {
        try (InputStream in = context.getAssets().open("config.properties")) {
            values.load(in);
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, which leaves the set empty, so every
            // getValue returns null and the constructor does not fail.
            AppUtils.log("AppConfig", "No config.properties: " + e);
        }
    }

    /** The value of key, or null when it isn't set. */
    public String getValue(String key) {
        return values.getProperty(key);
    }
}

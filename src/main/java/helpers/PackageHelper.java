/*
 * Keeps a context in a static field, set when init is called.
 */
package helpers;

import android.content.Context;

/**
 * Set up by MyApplication at start; it keeps the application context.
 */
public class PackageHelper {

    private static Context appContext;

    public static void init(Context context) {
        // Storing the application context instead of the argument means no Activity is held after
        // it ends.
        appContext = context.getApplicationContext();
    }
}

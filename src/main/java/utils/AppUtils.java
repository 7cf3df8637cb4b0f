/*
 * Stateless static helpers for text checks, logging, screen sizing, theme and locale lookups, and
 * number formatting; every call reads the current context or system state, and only the shared
 * Random is kept between calls.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Random;

/**
 * Small helpers shared by the whole app: text checks, logging, sizes, theme and locale values.
 */
public class AppUtils {

    private static final Random random = new Random();

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static void log(String tag, String message) {
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // passing null to Log.d.
        Log.d(tag, "" + message);
    }

    public static boolean isValidEmail(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int dpToPx(int dp) {
        // Uses the system resources' density, so scaling specific to a context is ignored; for
        // example, 8 dp at density 2.75 gives round(22.0) = 22 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Number of columns of columnWidthDp that fit the screen width, at least 1. */
    public static int calculateSpanCount(Context context, int columnWidthDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts the width to dp and then floors the division: a 1080 px screen at density 3 is
        // 360 dp, and 360 / 170 gives 2 columns; a column wider than the screen still gives 1.
        return Math.max(1, (int) (metrics.widthPixels / metrics.density / columnWidthDp));
    }

    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The final true resolves references, so value.data holds the colour itself; an attribute
        // that does not resolve leaves data at its initial 0.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public static boolean isNightModeEnabled(Context context) {
        // Keeps only the night bits of uiMode, so both UNDEFINED and NO count as not night, and
        // isLightTheme reports them as light.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isLightTheme(Context context) {
        return !isNightModeEnabled(context);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /** Random number between min and max, both included. */
    public static int randomInt(int min, int max) {
        // The bound is max - min + 1 so that max can be reached: for 3..5, nextInt(3) gives 0 to
        // 2, plus 3. max must be at least min, otherwise the bound is not positive and nextInt
        // throws.
        return min + random.nextInt(max - min + 1);
    }

    public static double round(double value, int places) {
        // Rounds half up at the given number of decimal places, so 3.14159 with 2 places gives
        // 3.14.
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** The price with two decimals, in the format of the context's locale. */
    public static String formatPrice(double price, Context context) {
        // Uses the configuration's locale, not the default one, so 1234.5 becomes 1234,50 under a
        // German configuration and 1234.50 under an English one, with no grouping separators.
        return String.format(context.getResources().getConfiguration().locale, "%.2f", price);
    }
}

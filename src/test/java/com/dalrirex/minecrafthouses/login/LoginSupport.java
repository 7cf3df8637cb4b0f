/*
 * Shared base of the login and account tests. It provides the running API server rule and resets
 * the consent singleton before each test. It also offers a polling wait that advances the main
 * looper's clock, direct POSTs to the server and a depth-first view search used to check what a
 * window shows.
 */
package com.dalrirex.minecrafthouses.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;

import http.RequestParams;
import testsupport.TestServer;
import utils.ConsentManager;
import utils.HttpClient;

/** What the login and account tests share: the API server, waiting, the server's answers and what a screen shows. */
abstract class LoginSupport {

    /**
     * JUnit rule giving each test its own server; server.get() returns it running, with the base
     * URL the POST helpers use.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void resetConsent() throws Exception {
        // Each test is a fresh app: the consent singleton must read this test's preferences.
        Field consent = ConsentManager.class.getDeclaredField("instance");
        // The field is private and static, so it is opened by reflection and set to null on no
        // instance.
        consent.setAccessible(true);
        consent.set(null, null);
    }

    /** Runs the main looper (and its clock, for snackbars) until the condition holds, for up to 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms. On timeout it returns without failing, which is why callers
        // assert the condition again afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // idleFor advances the paused looper's clock so delayed posts run; the sleep gives
            // background request threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The activity that the screen started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the last started intent, so the same started activity cannot be taken twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    JSONObject post(String path, String... keysAndValues) throws Exception {
        RequestParams.Builder params = new RequestParams.Builder();
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) params.addParam(keysAndValues[i], keysAndValues[i + 1]);
        return new JSONObject(new HttpClient().makeServiceCall(server.get().getBaseUrl() + path, HttpClient.POST, params.build()));
    }

    /** The server's answer to a login: Success, and the profile when it is 1. */
    JSONObject login(String email, String password) throws Exception {
        return post("user/login", "username", email, "password", password);
    }

    static View find(View view, Predicate<View> match) {
        // Pre-order depth-first search; the first matching view wins, and null means none matched.
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the activity's window shows the string (a snackbar's, for one). */
    static boolean shows(Activity activity, int stringId) {
        String text = activity.getString(stringId);
        // Matches only a TextView whose whole text equals the string exactly.
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null;
    }
}

/*
 * Shared Robolectric helpers: storeUser writes a User into the default Realm with its password
 * hashed by sha256, and waitFor pumps the main looper so that posted callbacks are delivered.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import models.User;

/** What the tests share around a session: the stored user, password hashes, waiting for the main thread. */
public final class TestSession {

    private TestSession() {}

    /** Puts a user into the app's store as a login leaves it (password kept as its hash; null fields stay unset). */
    public static User storeUser(String id, String email, String password, String token) {
        User user = new User();
        user.setId(id);
        user.setEmail(email);
        user.setPassword(password == null ? null : sha256(password));
        user.setToken(token);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        return user;
    }

    /** SHA-256 of the text, lower-case hex, as the app and the server keep passwords. */
    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each byte becomes exactly two hex digits, so the result is always 64 characters;
            // "%02x" keeps the leading zero of bytes below 16.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of a 50 ms sleep make up the limit; the real sleep lets work on other
        // threads, such as ApiServer's request pool, finish between idles.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This last idle runs even if the condition never held; no exception marks a timeout, so
        // the caller must check the condition itself.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

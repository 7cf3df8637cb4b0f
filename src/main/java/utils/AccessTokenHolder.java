/*
 * Process-wide static slot for the signed-in user's access token; sign-in code assigns token
 * directly, and get() returns null until it does.
 */
package utils;

/**
 * The access token of the signed-in user, shared by the API clients (each client reads it once,
 * when it is built).
 */
public class AccessTokenHolder {

    public static String token;

    public static boolean enabled = true;

    public static String get() {
        return token;
    }
}

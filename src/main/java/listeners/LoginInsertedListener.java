/*
 * A single callback, so both typed values arrive together in one call.
 */
package listeners;

/** The email and password typed in the login form. */
public interface LoginInsertedListener {
    void onLoginInserted(String email, String password);
}

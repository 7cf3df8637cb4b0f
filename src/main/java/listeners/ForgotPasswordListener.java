/*
 * One callback that carries the typed email string to the code that restores the password.
 */
package listeners;

/** The email typed to restore a password. */
public interface ForgotPasswordListener {
    void onForgotPassword(String email);
}

/*
 * One callback that hands the signed-in GoogleSignInAccount to the receiver.
 */
package listeners;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** The Google account of a signed-in user. */
public interface GoogleLoginListener {
    void onGoogleLogin(GoogleSignInAccount account);
}

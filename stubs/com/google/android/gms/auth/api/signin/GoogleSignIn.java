/*
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth; the sign-in service cannot be had).
 * The sign-in screen is the service's; it answers with a result intent whose extras carry the account:
 * "id", "email", "givenName", "familyName". A result without an "id" is a cancelled sign-in.
 * The Task and ApiException are the real play-services ones. Only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Status code of a sign-in that the user left (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {}

    /**
     * The options are ignored here; the real client signs in with the scopes and fields they ask
     * for.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("givenName"), data.getStringExtra("familyName")));
    }
}

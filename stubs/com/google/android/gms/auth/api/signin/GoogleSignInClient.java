/* Stand-in for Google Sign-In's GoogleSignInClient (see GoogleSignIn): opens the sign-in screen, signs out. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
    }

    /** No account is kept between sign-ins, so signing out is done at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}

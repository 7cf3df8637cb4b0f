/*
 * Stand-in for the Facebook SDK's LoginManager. Facebook Login is hidden in this app and the service
 * cannot be had: a login attempt ends at once in the registered callback's onError.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) callback.onError(new FacebookException("Facebook Login is not available"));
    }

    /**
     * Does nothing here; the SDK's logOut clears the current access token and profile.
     */
    public void logOut() {
    }
}

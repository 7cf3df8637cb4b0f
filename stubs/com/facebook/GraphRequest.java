/*
 * Stand-in for the Facebook SDK's GraphRequest (see login/LoginManager): the Graph API cannot be
 * reached, so a request completes with no object and an error response, as the SDK reports a failure.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    /**
     * The callback runs before this returns; the SDK runs it after its request completes.
     */
    public void executeAsync() {
        callback.onCompleted(null, new GraphResponse());
    }
}

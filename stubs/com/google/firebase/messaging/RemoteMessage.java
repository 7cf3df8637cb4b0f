/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: the sender ("from") and the data of a
 * delivered message, read from its bundle. Only the members the app calls.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        for (String key : bundle.keySet()) {
            // The SDK's data also omits reserved google. and gcm. keys.
            if (!key.equals("from")) data.put(key, String.valueOf(bundle.get(key)));
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}

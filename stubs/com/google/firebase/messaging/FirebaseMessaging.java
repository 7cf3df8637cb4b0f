/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the real SDK needs Google's servers):
 * issues a device token once, keeps it and the subscribed topics in the app's local preferences,
 * and hands a newly issued token to the app's messaging service. Only the members the app calls.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private final Context context;
    private final SharedPreferences store;

    private FirebaseMessaging(Context context) {
        this.context = context;
        store = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    /**
     * Makes a new object on each call over the same preferences; the SDK returns one shared
     * instance for the default app.
     */
    public static FirebaseMessaging getInstance() {
        try {
            // The real SDK gets the application from its init provider; the platform keeps it here.
            return new FirebaseMessaging((Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Task<String> getToken() {
        String token = store.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format("%02x", b));
            token = hex.toString();
            store.edit().putString("token", token).apply();
            context.startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                    .setPackage(context.getPackageName())
                    .putExtra(FirebaseMessagingService.EXTRA_NEW_TOKEN, token));
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return setSubscribed(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return setSubscribed(topic, false);
    }

    /**
     * There is no topic-name check here; the SDK rejects names outside its allowed characters or
     * length.
     */
    private Task<Void> setSubscribed(String topic, boolean subscribed) {
        Set<String> topics = new HashSet<>(store.getStringSet("topics", new HashSet<String>()));
        if (subscribed) topics.add(topic); else topics.remove(topic);
        store.edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }
}

/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain service that turns
 * each delivered intent into onNewToken (a token issued by the FirebaseMessaging stand-in) or
 * onMessageReceived (a message, its extras as the data). Only the members the app calls.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String EXTRA_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /**
     * Runs the callbacks on the main thread; the SDK calls them on a background thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.hasExtra(EXTRA_NEW_TOKEN)) onNewToken(intent.getStringExtra(EXTRA_NEW_TOKEN));
        else onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

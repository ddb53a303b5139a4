// Stand-in for the push-messaging client library's service base class, which cannot be had here.
// Only what the app overrides: onMessageReceived(RemoteMessage) and onNewToken(String). Nothing
// calls them here; a run hands messages in itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}

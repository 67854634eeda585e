// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: no push server here; a push arrives
// when the caller hands a RemoteMessage to onMessageReceived, as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. There is no push host here:
// whoever plays it (a test) calls onMessageReceived / onNewToken on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Hook for a delivered push; the app's service overrides it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Hook for a newly made push token; the app's service overrides it. */
    public void onNewToken(String token) {
    }

    /** Pushes are delivered by calls, not through binding. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

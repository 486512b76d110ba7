// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the push token is made locally (no
// Google servers) once per process and handed out again on every request.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** With auto-init on, the token is made now rather than on the first request. */
    public void setAutoInitEnabled(boolean enable) {
        if (enable) {
            token();
        }
    }

    public Task<String> getToken() {
        return Tasks.forResult(token());
    }

    private synchronized String token() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}

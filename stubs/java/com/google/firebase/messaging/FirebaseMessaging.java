// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. A real token comes from Google's
// servers, which can't be reached here: this one makes a token of its own, once per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = "stub-fcm-" + UUID.randomUUID();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Answers at once with this stand-in's token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}

// Stand-in for Firebase's FirebaseInstanceId: a push token kept in memory, made at random once per process.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** Drops the token: the next getToken() makes a new one (the host then drives onTokenRefresh). */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}

// Stand-in for Firebase's FirebaseMessagingService: a plain Service; the host (a test or the start
// command) builds a RemoteMessage and calls onMessageReceived on the app's subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    /** Not bindable: the host drives it by calling onMessageReceived. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for Firebase's FirebaseInstanceIdService: a plain Service; the host (a test or the start
// command) calls onTokenRefresh on the app's subclass.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {
    public abstract void onTokenRefresh();

    /** Not bindable: the host drives it by calling onTokenRefresh. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

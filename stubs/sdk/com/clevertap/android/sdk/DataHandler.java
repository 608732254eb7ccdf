// Stand-in for CleverTap's device data pushes (the CleverTapAPI.data field): records each push, sends nothing.
package com.clevertap.android.sdk;

import android.util.Log;

public class DataHandler {
    private static final String TAG = "CleverTapAPI";

    DataHandler() {
    }

    public void pushGcmRegistrationId(String registrationId, boolean register) {
        Log.i(TAG, "data.pushGcmRegistrationId " + registrationId + " register=" + register);
    }
}

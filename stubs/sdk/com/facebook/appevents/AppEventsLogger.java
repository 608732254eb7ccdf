// Stand-in for Facebook app events (com.facebook.appevents.AppEventsLogger): records each call, sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Only logs each call, tagged with the package name, whereas the Facebook SDK's logger sends the
 * events to Facebook.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    public void logEvent(String eventName) {
        Log.i(TAG, packageName + " logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, packageName + " logEvent " + eventName + " " + parameters);
    }
}

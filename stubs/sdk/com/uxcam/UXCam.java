// Stand-in for the UXCam SDK: records each call in the log, sends nothing.
package com.uxcam;

import android.app.Application;
import android.util.Log;
import android.view.View;

import com.uxcam.lifecycle.BackgroundDetector;

public class UXCam {
    private static final String TAG = "UXCam";
    private static Application started;

    /**
     * Starts the session recorder: the detector drives SessionHelper from the activity lifecycle.
     * The detector registers itself with the first Application only; a host that makes a new one in
     * the same process (each Robolectric test) has it registered with that one here.
     */
    public static void startWithKey(Application application, String appKey) {
        Log.i(TAG, "startWithKey appKey=" + appKey);
        BackgroundDetector detector = BackgroundDetector.getInstance(application);
        if (started != null && started != application) {
            application.registerActivityLifecycleCallbacks(detector);
        }
        started = application;
    }

    public static void tagScreenName(String screenName) {
        Log.i(TAG, "tagScreenName " + screenName);
    }

    public static void occludeSensitiveView(View view) {
        Log.i(TAG, "occludeSensitiveView " + view);
    }
}

// Stand-in for the UXCam SDK: records each call in the log, sends nothing.
package com.uxcam;

import android.app.Application;
import android.util.Log;
import android.view.View;

import com.uxcam.lifecycle.BackgroundDetector;

public class UXCam {
    private static final String TAG = "UXCam";

    /** Starts the session recorder: the detector drives SessionHelper from the activity lifecycle. */
    public static void startWithKey(Application application, String appKey) {
        Log.i(TAG, "startWithKey appKey=" + appKey);
        BackgroundDetector.getInstance(application);
    }

    public static void tagScreenName(String screenName) {
        Log.i(TAG, "tagScreenName " + screenName);
    }

    public static void occludeSensitiveView(View view) {
        Log.i(TAG, "occludeSensitiveView " + view);
    }
}

// Stand-in for UXCam's session control: keeps the session's activities and logs each step, records nothing.
package com.uxcam;

import android.app.Activity;
import android.util.Log;

import com.uxcam.video.screen.ActivityRegistry;

public class SessionHelper {
    private static final String TAG = "UXCam";

    public static void start(Activity activity) {
        ActivityRegistry.activities.add(activity);
        Log.i(TAG, "session start " + activity.getClass().getName());
    }

    public static void pause() {
        Log.i(TAG, "session pause");
    }

    public static void stop() {
        Log.i(TAG, "session stop");
    }
}

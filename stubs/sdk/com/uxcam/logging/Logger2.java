// Stand-in for UXCam's logger: writes to the Android log.
package com.uxcam.logging;

import android.util.Log;

public class Logger2 {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}

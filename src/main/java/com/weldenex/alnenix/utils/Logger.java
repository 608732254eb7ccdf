package com.weldenex.alnenix.utils;

import android.util.Log;

/**
 * The app's log calls, passed on to android.util.Log with the same tag and message.
 */
public class Logger {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

package com.weldenex.alnenix.utils;

import android.content.Context;

/**
 * Helper for showing how long ago something happened; it is created with the screen that shows
 * the time.
 */
public class TimeAgo {

    private final Context context;

    public TimeAgo(Context context) {
        this.context = context;
    }
}

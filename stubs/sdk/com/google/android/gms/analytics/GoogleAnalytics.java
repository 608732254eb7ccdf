// Stand-in for Google Analytics' GoogleAnalytics: hands out Trackers that log each call and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Log.i(Tracker.TAG, "newTracker " + trackingId);
        return new Tracker(trackingId);
    }
}

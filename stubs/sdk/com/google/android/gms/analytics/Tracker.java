// Stand-in for Google Analytics' Tracker: records (logs) each call with its values; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    static final String TAG = "GoogleAnalytics";
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Only logs; the real Tracker would install a handler that reports uncaught exceptions.
     */
    public void enableExceptionReporting(boolean enable) {
        record("enableExceptionReporting " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        record("enableAdvertisingIdCollection " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        record("enableAutoActivityTracking " + enable);
    }

    /** Kept and sent with every later hit, as "&cd". */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
        record("setScreenName " + screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        record("send " + hit);
    }

    private void record(String call) {
        Log.i(TAG, trackingId + ": " + call);
    }
}

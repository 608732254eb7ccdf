// Stand-in for CleverTap's event pushes (the CleverTapAPI.event field): records each event, sends nothing.
package com.clevertap.android.sdk;

import android.util.Log;

import com.clevertap.android.sdk.exceptions.InvalidEventNameException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventHandler {
    private static final String TAG = "CleverTapAPI";

    EventHandler() {
    }

    private static boolean valid(String eventName) {
        return eventName != null && !eventName.trim().isEmpty();
    }

    /** An invalid (null or blank) name is dropped. */
    public void push(String eventName) {
        push(eventName, null);
    }

    /** An invalid (null or blank) name is dropped. */
    public void push(String eventName, Map<String, Object> properties) {
        if (!valid(eventName)) {
            Log.w(TAG, "event dropped, invalid name: " + eventName);
            return;
        }
        Log.i(TAG, "event.push " + eventName + " " + properties);
    }

    public void push(String eventName, Map<String, Object> details, ArrayList<HashMap<String, Object>> items)
            throws InvalidEventNameException {
        if (!valid(eventName)) {
            throw new InvalidEventNameException("Invalid event name: " + eventName);
        }
        Log.i(TAG, "event.push " + eventName + " " + details + " items=" + items);
    }
}

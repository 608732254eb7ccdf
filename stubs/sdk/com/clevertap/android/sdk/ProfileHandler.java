// Stand-in for CleverTap's profile pushes (the CleverTapAPI.profile field): records each push, sends nothing.
package com.clevertap.android.sdk;

import android.util.Log;

import com.google.android.gms.plus.model.people.Person;

import java.util.Map;

public class ProfileHandler {
    private static final String TAG = "CleverTapAPI";

    ProfileHandler() {
    }

    public void push(Map<String, Object> profile) {
        Log.i(TAG, "profile.push " + profile);
    }

    public void pushGooglePlusPerson(Person person) {
        Log.i(TAG, "profile.pushGooglePlusPerson "
                + (person == null ? null : person.getId() + " " + person.getDisplayName()));
    }
}

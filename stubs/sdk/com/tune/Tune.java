// Stand-in for the Tune attribution SDK (com.tune.Tune): records each call, sends nothing.
// Tune.init creates the instance that getInstance() returns afterwards (null before init).
package com.tune;

import android.content.Context;
import android.util.Log;

/**
 * Each call, init included, only writes its arguments to the Android log under the tag Tune, and
 * each later init replaces the instance that getInstance returns.
 */
public class Tune {
    private static final String TAG = "Tune";
    private static Tune instance;

    private Tune() {
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        Log.i(TAG, "init " + context.getPackageName() + " advertiserId=" + advertiserId
                + " conversionKey=" + conversionKey);
        instance = new Tune();
        return instance;
    }

    public static synchronized Tune getInstance() {
        return instance;
    }

    public void measureEvent(String eventName) {
        Log.i(TAG, "measureEvent " + eventName);
    }

    public void measureEvent(TuneEvent event) {
        Log.i(TAG, "measureEvent " + event);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public void setUserEmail(String email) {
        Log.i(TAG, "setUserEmail " + email);
    }

    public void setUserName(String name) {
        Log.i(TAG, "setUserName " + name);
    }

    public void setAge(int age) {
        Log.i(TAG, "setAge " + age);
    }

    public void setGender(TuneGender gender) {
        Log.i(TAG, "setGender " + gender);
    }

    public void setFacebookUserId(String facebookUserId) {
        Log.i(TAG, "setFacebookUserId " + facebookUserId);
    }

    public void setGoogleUserId(String googleUserId) {
        Log.i(TAG, "setGoogleUserId " + googleUserId);
    }
}

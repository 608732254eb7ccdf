package com.weldenex.alnenix.processors;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.weldenex.alnenix.data.Pref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the result of the Google sign-in screen. A signed-in account is stored where the login
 * and sign-up screens read it (prefs social_key = the Google account id, social_source =
 * "google", name, email; Google gives no gender), then the listener gets its profile.
 */
public class GoogleLoginProcessor {

    private static final String TAG = "GoogleLoginProcessor";
    private final Pref pref;
    private SocialLoginResponceListener listener;

    public GoogleLoginProcessor(Activity activity) {
        pref = new Pref(activity);
    }

    public void setSocialLoginResponceListener(SocialLoginResponceListener listener) {
        this.listener = listener;
    }

    public void processLogin(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (!result.isSuccess()) {
            Log.d(TAG, "Google sign-in not completed: " + result.getStatus());
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        pref.put("social_key", account.getId());
        pref.put("social_source", "google");
        putOrDelete("name", account.getDisplayName());
        putOrDelete("email", account.getEmail());
        pref.delete("gender");

        JSONObject profile = new JSONObject();
        try {
            profile.put("id", account.getId());
            profile.putOpt("name", account.getDisplayName());
            profile.putOpt("email", account.getEmail());
        } catch (JSONException e) {
            Log.e(TAG, "profile : " + e);
        }
        listener.onGoogleResponse(profile);
    }

    private void putOrDelete(String key, String value) {
        if (value == null || value.isEmpty()) {
            pref.delete(key);
        } else {
            pref.put(key, value);
        }
    }
}

package com.weldenex.alnenix.processors;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.weldenex.alnenix.data.Pref;

import org.json.JSONObject;

/**
 * Facebook login callback. After a successful login it asks the Graph API for the account's
 * profile and stores it where the login and sign-up screens read it (prefs social_key = the
 * Facebook user id, social_source = "facebook", name, email, gender), then tells the listener.
 */
public class FacebookLoginProcessor implements FacebookCallback<LoginResult> {

    private static final String TAG = "FacebookLoginProcessor";
    private final Pref pref;
    private SocialLoginResponceListener listener;

    public FacebookLoginProcessor(Activity activity) {
        pref = new Pref(activity);
    }

    public void setSocialLoginResponceListener(SocialLoginResponceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        final AccessToken accessToken = loginResult.getAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object == null) {
                    Log.e(TAG, "no Facebook profile: " + response);
                    return;
                }
                pref.put("social_key", accessToken.getUserId());
                pref.put("social_source", "facebook");
                // A value the profile lacks is removed, so an earlier account's value is not used.
                putOrDelete("name", object.optString("name"));
                putOrDelete("email", object.optString("email"));
                putOrDelete("gender", object.optString("gender"));
                listener.onFacebookResponce(object);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "Facebook login cancelled");
    }

    @Override
    public void onError(FacebookException error) {
        Log.e(TAG, "Facebook login failed: " + error);
    }

    private void putOrDelete(String key, String value) {
        if (value == null || value.isEmpty()) {
            pref.delete(key);
        } else {
            pref.put(key, value);
        }
    }
}

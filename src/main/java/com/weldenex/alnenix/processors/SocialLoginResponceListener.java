package com.weldenex.alnenix.processors;

import org.json.JSONObject;

/**
 * Told when a social sign-in has finished and its account is stored in the preferences
 * (social_key, social_source, name, email, gender). The JSON is the account's profile.
 */
public interface SocialLoginResponceListener {
    void onFacebookResponce(JSONObject response);

    void onGoogleResponse(JSONObject response);
}

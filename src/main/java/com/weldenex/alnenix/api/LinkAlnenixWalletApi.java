package com.weldenex.alnenix.api;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Links an existing wallet to the patient once its OTP is verified (saveWalletPatientMapperMob).
 * A JSON body answered with a JSON object, sent like every PostApi.
 */
public class LinkAlnenixWalletApi extends PostApi {

    public LinkAlnenixWalletApi(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}

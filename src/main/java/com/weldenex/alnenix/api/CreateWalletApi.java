package com.weldenex.alnenix.api;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Creates the patient's wallet, or finds the one their number already has (createWalletMob).
 * A JSON body answered with a JSON object, sent like every PostApi.
 */
public class CreateWalletApi extends PostApi {

    public CreateWalletApi(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}

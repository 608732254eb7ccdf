package com.weldenex.alnenix.api;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * GET of the patient's wallet consumer id (getWalletConsumerId). The caller supplies the full URL;
 * the reply is a JSON object.
 */
public class WalletConsumerIdApi extends GetApi {

    public WalletConsumerIdApi(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String url) {
        super(listener, errorListener, url);
    }
}

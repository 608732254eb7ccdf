package com.weldenex.alnenix.api;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Asks the wallet service for the payment page that adds money to the wallet (getPaymentURLMob).
 * A JSON body answered with a JSON object, sent like every PostApi.
 */
public class WalletFundApi extends PostApi {

    public WalletFundApi(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}

package com.weldenex.alnenix.api;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Posts the patient's id and app key to the account balance URL the caller gives; the reply
 * carries the signed "account_balance" (MySubscriptionActivity.getBalance).
 */
public class CheckBalaceApi extends PostApi {

    public CheckBalaceApi(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                          String url, JSONObject body) {
        super(Method.POST, url, body, listener, errorListener);
    }
}

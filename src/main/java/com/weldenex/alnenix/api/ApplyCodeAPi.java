package com.weldenex.alnenix.api;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * POST of a promo or referral code to promo/apply (OrderFragment, ShareEarnActivity); the answer
 * carries "status" as a number, "message" and, for a booking, the discounted "value". Sent like
 * the app's other JSON requests.
 */
public class ApplyCodeAPi extends PostApi {

    public ApplyCodeAPi(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}

package com.weldenex.alnenix.api;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A GET of the given URL, answered with a JSON object; headers, retries and the logout check are
 * PostApi's.
 */
public class GetApi extends PostApi {

    public GetApi(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String url) {
        super(Method.GET, url, null, listener, errorListener);
    }
}

package com.weldenex.alnenix.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import com.weldenex.alnenix.app.App;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's own JSON requests that parse the reply themselves: a subclass gives the URL
 * and reads the response; this class sends the app's DEVICE_ID header, as the other patientapp
 * requests do.
 */
public abstract class AlnenixJsonObjectRequest extends Request<JSONObject> {

    public AlnenixJsonObjectRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

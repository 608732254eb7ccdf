/*
 * Sends the new family member as a Volley JSON POST to a fixed URL, with the DEVICE_ID header and
 * the app's timeout. The status code of each reply and each HTTP error goes to
 * Utils.sendLogoutBroadCast before Volley handles it as usual.
 */
package com.weldenex.alnenix.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds a new family member to the signed-in patient: posts the member's details (the body holds
 * the owner's patientId and appKey) and hands the reply, with its "status" and "message", to the
 * listener.
 */
public class AddFamilyAPI extends JsonObjectRequest {

    private static final String URL = "https://api.homecare.example/patientapp/family/add?version=5";
    private final Context context;

    public AddFamilyAPI(Context context, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener, JSONObject body) {
        super(Method.POST, URL, body, listener, errorListener);
        // Only the application context is kept, so a request waiting in the queue holds no
        // Activity. It is used only for the logout broadcast.
        this.context = context.getApplicationContext();
        // Uses the app-wide timeout with Volley's default retry count and backoff.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Successful statuses are reported too, and parsing goes on unchanged afterwards.
        Utils.sendLogoutBroadCast(context, response.statusCode);
        return super.parseNetworkResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // A failure with no HTTP reply, such as a timeout or no connection, has no status to
        // report.
        if (volleyError.networkResponse != null) {
            Utils.sendLogoutBroadCast(context, volleyError.networkResponse.statusCode);
        }
        return volleyError;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // These are the request's only headers; no Authorization header is added.
        HashMap<String, String> params = new HashMap<>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

package com.weldenex.alnenix.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A GET of the given URL, answered with a JSON object. Like the app's other request classes it
 * sends the DEVICE_ID header and reports every status code to Utils.sendLogoutBroadCast.
 */
public class GetApi extends JsonObjectRequest {

    public GetApi(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String url) {
        super(Request.Method.GET, url, null, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {
        }
        return super.parseNetworkResponse(response);
    }

    /**
     * networkResponse is null when no HTTP response arrived (timeout, no connection).
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null) {
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
        }
        return volleyError;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

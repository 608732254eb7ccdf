/*
 * Defines a GET request to a caller-given URL that sends the DEVICE_ID header. It uses
 * Constants.API_TIMEOUT_MS with Volley's default retry count and backoff.
 */
package com.weldenex.alnenix.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiveFeedbackAPI extends Request<JSONObject> {

    /**
     * Log tag for the verbose output in getApiUrl.
     */
    private static final String TAG = "GiveFeedbackAPI";

    private final Response.Listener<JSONObject> listener;


    public GiveFeedbackAPI(Response.Listener<JSONObject> result, Response.ErrorListener error,
                                     String url) {
        super(Method.GET, url, error);
        // The base Request takes only the error listener, so the success listener is held in a
        // field.
        this.listener = result;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Builds the add-care-order URL
     *
     * @return the URL
     */
    private String getApiUrl() {

        // Returns a fixed address with version=2 in its query and logs it at verbose level; the
        // constructor builds the request from its url argument rather than from this method.
        String URL;

        URL = "https://api.carehub.example/patientapp/order/care/add?version=2";

        Log.v(TAG, "url : " + URL);
        return URL;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return null;
    }

    @Override
    protected void deliverResponse(JSONObject response) {

    }

    /**
     * Passing some request headers
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The header map holds only DEVICE_ID, taken from App.deviceId.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }

}

/*
 * Posts a JSON body to a fixed version check URL and leaves body parsing and error wrapping to
 * JsonObjectRequest. Both overrides first pass the HTTP status code to Utils.sendLogoutBroadCast
 * inside a try that swallows failures, then log and hand off to the superclass. No headers are
 * added.
 */
package com.weldenex.alnenix.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import org.json.JSONObject;

public class VersionCheckApi extends JsonObjectRequest {
    Response.Listener<JSONObject> listener;

    public VersionCheckApi(JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, getApiUrl(), jsonRequest, listener, errorListener);
        this.listener = listener;

        // Default retry count and backoff, with the app-wide timeout.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static String getApiUrl() {
        String api_name = "version/check";
        return "https://api.carehub.example/patientapp/" + api_name;
    }

    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {
        }
        Log.e("", "promo code apply reply : " + response);
        // JsonObjectRequest decodes with the header charset and returns a ParseError Response if
        // the text is not JSON.
        return super.parseNetworkResponse(response);
    }

    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            // networkResponse is null when no reply arrived, e.g. on a timeout; the exception is
            // swallowed so the superclass still gets the error.
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
        } catch (Exception e) {

        }
        Log.e("", "PUT BookAppt Volley Error : " + volleyError);
        return super.parseNetworkError(volleyError);
    }

}

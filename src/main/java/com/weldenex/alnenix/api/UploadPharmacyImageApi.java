/*
 * Posts a JSON body to a fixed pharmacy image upload URL and passes the parsed JSON reply to the
 * listener. parseNetworkResponse and parseNetworkError both report the HTTP status code to
 * Utils.sendLogoutBroadCast before anything else, each in a try that swallows failures. Each
 * request carries only a DEVICE_ID header, and Volley's default retry count and backoff apply with
 * the app-wide timeout.
 */
package com.weldenex.alnenix.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadPharmacyImageApi extends JsonObjectRequest {
    String appKey;
    String patientId;
    private Response.Listener<JSONObject> listener;

    public UploadPharmacyImageApi(Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener, JSONObject jsonRequest) {
        // getApiUrl has to be static because it is evaluated inside super(...), before the
        // instance exists; it ignores its argument and returns the same URL on each call.
        super(Method.POST, getApiUrl(jsonRequest), jsonRequest, listener,
                errorListener);
        this.listener = listener;
        Log.e("", "Upload pharmacy API: " + getApiUrl(jsonRequest));
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    static String getApiUrl(JSONObject o) {

        String api_name = "order/upload/image?version=2";
        String s;
        s = "";
        try {
            s = "https://api.carehub.example/patientapp/" + api_name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {
            // Kept in its own try so a failure here cannot stop the body from being parsed.
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {
        }

        try {
            // Uses the header charset, falling back to ISO-8859-1 when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            // Any decoding or JSON failure is logged by one of the two catches below and falls
            // through to the null return.
            return Response.success(appObj,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            Log.e("", "Upload Pharmacy Pic api exception : " + e);
        } catch (Exception e) {
            Log.e("", "Upload Pharmacy Pic exception : " + e);
        }
        return null;
    }

    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            // networkResponse is null when no reply arrived, e.g. on a timeout; the exception is
            // swallowed and the error is returned unchanged.
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
        } catch (Exception e) {

        }
        return volleyError;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<String, String>();

        // DEVICE_ID from App is the sole header.
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

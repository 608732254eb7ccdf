/*
 * Posts a JSON body to a fixed profile image upload URL and delivers the parsed JSON reply to the
 * listener. The constructor also stores filePath in a static field shared by all instances. The
 * parse and error paths report the HTTP status code to Utils.sendLogoutBroadCast first, each in a
 * try that swallows failures, and each request sends only a DEVICE_ID header.
 */
package com.weldenex.alnenix.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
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

public class UploadProfileApi extends JsonObjectRequest {
    static final int MAX_HEIGHT = 800;
    static final int MAX_WIDTH = 800;
    static JSONObject o;
    private static String imagePath;
    private Response.Listener<JSONObject> listener;

    public UploadProfileApi(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, JSONObject jsonRequest, String filePath) {
        // getApiUrl is static because it is called inside super(...); it is called a second time
        // for the log line.
        super(Method.POST, getApiUrl(), jsonRequest, listener, errorListener);
        this.listener = listener;
        // Static, so it holds only the path given to the most recently constructed request.
        UploadProfileApi.imagePath = filePath;
        Log.e("", "Upload Profile API: " + getApiUrl());

        // Volley's default retry count and backoff, with the app-wide timeout.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    static String getApiUrl() {
        String api_name = "upload/image";
        String s;
        s = "";
        try {
            s = "https://api.carehub.example/patientapp/" + api_name;
            Log.e("", "user api : " + s);
        } catch (Exception e) {
            Log.e("", "get api url : " + e);
        }
        return s;
    }

    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {
            // A separate try, so a failure here does not block parsing.
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {
        }

        try {
            // Uses the header charset, falling back to ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            return Response.success(appObj, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            Log.e("", "Upload Profile api exception : " + e);
        } catch (Exception e) {
            Log.e("", "Upload Profile api exception : " + e);
        }
        // Any parse failure returns an error Response.
        return Response.error(new ParseError());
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

        // DEVICE_ID from App is the only header.
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

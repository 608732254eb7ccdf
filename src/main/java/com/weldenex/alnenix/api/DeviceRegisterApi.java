/*
 * Registers the device with the server by POSTing a caller-built JSON body to a fixed endpoint.
 * The reply body is parsed into a JSONObject, logged, and handed to the listener through
 * deliverResponse. On an error with a status code, Utils.sendLogoutBroadCast runs before the error
 * is passed on. getHeaders is not overridden, so unlike the city and coupon requests no DEVICE_ID
 * header is added.
 */
package com.weldenex.alnenix.api;

import android.content.Context;
import android.util.Log;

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

import org.json.JSONObject;

public class DeviceRegisterApi extends JsonObjectRequest {

    private static final String TAG = "DeviceRegisterAPI";
    Context context;
    private Response.Listener<JSONObject> listener;


    /**
     * data goes out as the request body while the URL's data= parameter stays empty, so anything
     * the server needs must be inside this object.
     */
    public DeviceRegisterApi(Context context, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, JSONObject data) {
        super(Method.POST, getApiUrl(), data, listener, errorListener);
        this.context = context;
        this.listener = listener;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    static String getApiUrl() {
        // The URL is fixed and carries no user fields, so nothing here depends on App.getCurrentUser().
        String URL = "https://api.health-app.example/patientapp/register/deviceid?version=4&data=";
        Log.d(TAG, URL);
        return URL;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Any failure to read the body as a JSON object is logged and delivered as a parse error.
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = new JSONObject(jsonString);
            Log.d(TAG, jsonString);
            return Response.success(obj,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse response body", e);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // networkResponse is null when nothing came back, for example on a timeout. The catch then
        // skips the broadcast, and the error is still returned.
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), error.networkResponse.statusCode);
        } catch (Exception e) {

        }
        return error;
    }


}

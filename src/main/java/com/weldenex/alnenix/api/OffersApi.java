/*
 * Fetches the offers list from a fixed URL that carries no patient data, and hands the parsed JSON
 * object to the listener without storing it. Status codes from responses and errors go to
 * Utils.sendLogoutBroadCast, and each request sends the DEVICE_ID header.
 */
package com.weldenex.alnenix.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OffersApi extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;

    public OffersApi(Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(Method.GET, getApiUrl(), errorListener);
        listener = reponseListener;
        // Allows at most two attempts; the second timeout is doubled because the multiplier of 1.0
        // is applied to the current timeout.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));
        // getApiUrl runs a second time here only to build this log text, so its own log line is
        // written twice for each request.
        Log.e("", "Notification API: "+getApiUrl());

    }

    /**
     * Static because it is evaluated inside the super(...) call. Returns the base path with
     * version 5 and no data parameter.
     */
    static String getApiUrl() {
        String api_name = "offers/get?version=5";
        String URL;
        try{

            URL = "https://api.homecare.example/patientapp/"+api_name;
            Log.e("", "Offer api : "+URL);
        }catch (Exception e){
            URL = api_name;
            Log.e("", "Offer api url : "+e);
        }
        return URL;
    }

    /**
     * No fields are checked, so any well-formed JSON object body succeeds.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {
        }
        try {
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            return Response.success(appObj,HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e("", "Notifocation api exception : "+e);
        } catch(Exception e){
            Log.e("", "Notifocation api exception : "+e);
        }
        return null;
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    /**
     * networkResponse is null when no HTTP reply arrived. The resulting exception is swallowed and
     * the error is returned unchanged.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
        } catch (Exception e) {
        }
        return volleyError;
    }

    /**
     * Replaces Volley's default headers with DEVICE_ID alone.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

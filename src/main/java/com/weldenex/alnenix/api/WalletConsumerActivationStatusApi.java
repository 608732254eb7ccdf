/*
 * Fetches a wallet consumer status object with a GET to a URL the caller supplies whole. Extending
 * Request directly means no body is sent. parseNetworkResponse reports the status code to
 * Utils.sendLogoutBroadCast, then decodes the body and returns it as a success, or wraps any
 * failure in a ParseError so the error listener receives it.
 */
package com.weldenex.alnenix.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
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

public class WalletConsumerActivationStatusApi extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;

    /**
     * Copy of the URL; the superclass already holds it for the request itself.
     */
    private String urlParam;

    public WalletConsumerActivationStatusApi(Response.Listener<JSONObject> listener,Response.ErrorListener errorListener, String urlParam) {
        super(Method.GET, urlParam, errorListener);
        this.listener = listener;

        this.urlParam = urlParam;
        Log.e("", "Walet Consumer Id API: " + urlParam);
        // Default retry count and backoff, with the app-wide timeout.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {
        }


        try {
            // Uses the header charset, falling back to ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            return Response.success(appObj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e("", "Wallet Activiation Status api exception : " + e);
            // Both catches give a ParseError carrying the cause, so the error listener is called
            // instead of the success listener.
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            Log.e("", "Wallet Activiation Status api exception : " + e);
            return Response.error(new ParseError(e));
        }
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

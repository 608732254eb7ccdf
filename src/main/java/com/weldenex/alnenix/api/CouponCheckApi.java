/*
 * Sends a coupon JSON object from the caller as the body of a POST to the pharmacy coupon endpoint
 * and returns the server's JSON reply. Headers carry the stored pharmacy token as Authorization,
 * plus the device id. The reply is parsed into a JSONObject here and passed to the listener in
 * deliverResponse. Errors go back untouched, with no logout broadcast, unlike the city requests.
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouponCheckApi extends JsonObjectRequest {

    private Response.Listener<JSONObject> listener;
    /**
     * The timeout is in milliseconds, so 40000 is 40 s per attempt. The field is public and not
     * final, and its value is copied into the retry policy in the constructor, so a change affects
     * only requests created afterwards.
     */
    public static int API_TIMEOUT_MS = 40000;

    public CouponCheckApi(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener
            , JSONObject pCouponObj) {
        super(Method.POST, getApiUrl(), pCouponObj, listener, errorListener);
        this.listener = listener;
        setRetryPolicy(new DefaultRetryPolicy(
                API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    static String getApiUrl() {
        String api_name = "coupons/apply";
        String dummy = "https://api.health-app.example/pharmacy-api/" + api_name;
        Log.d("Coupon check api", dummy);
        return dummy;
    }

    /**
     * The token is read from preferences each time headers are requested, not when the request is
     * built.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return createBasicAuthHeader(App.getPref().get("pharmacy_token"));
    }

    /**
     * The token value goes into Authorization exactly as stored, with nothing added to it.
     */
    Map<String, String> createBasicAuthHeader(String pAuth){
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", pAuth);
        headerMap.put("DEVICE_ID", App.deviceId);

        return headerMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = new JSONObject(jsonString);
            return Response.success(obj,
                    HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e) {
            Log.e("", "Pharmacy Coupon api exception : " + e);
            return Response.error(new ParseError(e));
        }catch (Exception e){
            Log.e("", "Pharmacy Coupon api exception  : " + e);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }
}

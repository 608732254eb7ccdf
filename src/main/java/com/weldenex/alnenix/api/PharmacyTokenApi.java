/*
 * Exchanges the user's app key for a pharmacy token by POSTing the given JSON body to
 * auth/exchange_auth_key. On a parsable reply it saves data.auth_token under the "pharmacy_token"
 * preference before delivery. That preference is what the authorized pharmacy requests in this
 * package read into their Authorization header. Because the token is stored while parsing, a
 * listener that broadcasts a reload sees the new token already in place.
 */
package com.weldenex.alnenix.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldenex.alnenix.app.App;

import org.json.JSONObject;

public class PharmacyTokenApi extends JsonObjectRequest {

    private Response.Listener<JSONObject> listener;

    public PharmacyTokenApi(JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener)   {

        // getApiUrl is static because it runs before instance fields are set; JsonObjectRequest
        // serializes jsonRequest as the body.
        super(Method.POST, getApiUrl(), jsonRequest, listener, errorListener);
        this.listener=listener;
        // With Volley's default single retry and multiplier 1, the waits are 40000 ms and then
        // 80000 ms.
        setRetryPolicy(new DefaultRetryPolicy(API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    static final String BASE_URL = "https://api.pharmacy.example/pharmacy-api/" ;
    static final String API_NAME = "auth/exchange_auth_key";

    public static int API_TIMEOUT_MS=40000;


    static String getApiUrl() {


        String url = BASE_URL + API_NAME;

        return url;
    }


    @Override
    protected Response <JSONObject> parseNetworkResponse(NetworkResponse response) {


        Response response1 = null;

            try{
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));

                JSONObject obj = new JSONObject(jsonString);

                // When "data" is absent, dataObj is null and the next line throws, so no token is
                // stored and a ParseError is returned.
                JSONObject dataObj = obj.optJSONObject("data");

                String pharmacy_token = dataObj.optString("auth_token");

                // store the exchanged token for the authorized pharmacy requests
                App.getPref().put("pharmacy_token", pharmacy_token);

                // Success is returned only after the token has been written to the preference.
                response1 = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
            }

            catch (Exception e){
                Log.e("", "Pharmacy Token api exception : "+e);
                e.printStackTrace();
                // Sends a ParseError to the error listener; the callers in this package pass empty
                // error listeners.
                response1 = Response.error(new ParseError(e));
            }

        return response1;
    }

    @Override
    protected void deliverResponse(JSONObject response) {

        // Delivers the parsed exchange reply to the listener.
        listener.onResponse(response);

    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // Returns network errors unchanged.
        return volleyError;
    }

}

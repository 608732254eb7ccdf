/*
 * Posts a JSON body to the switch_user endpoint and hands the parsed JSON reply to the listener.
 * It adds no headers of its own and stores nothing from the reply, unlike PharmacyTokenApi.
 */
package com.weldenex.alnenix.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class PharmacySwitchTokenApi  extends JsonObjectRequest {


    private Response.Listener<JSONObject> listener;


    public PharmacySwitchTokenApi(JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener)   {

        // getApiUrl is static because it is evaluated as a super argument; JsonObjectRequest
        // serializes the body.
        super(Method.POST, getApiUrl(), jsonRequest, listener, errorListener);
        this.listener=listener;
        // Volley's default single retry with multiplier 1 gives waits of 40000 ms and then 80000
        // ms.
        setRetryPolicy(new DefaultRetryPolicy(API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    static final String BASE_URL = "https://api.pharmacy.example/pharmacy-api/" ;
    static final String API_NAME = "switch_user";

    public static int API_TIMEOUT_MS=40000;


    static String getApiUrl() {


        String url = BASE_URL + API_NAME;

        return url;
    }


    @Override
    protected Response <JSONObject> parseNetworkResponse(NetworkResponse response) {


        // Stays null when decoding or parsing throws, and that null is what the method returns.
        Response response1 = null;

        try{
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            JSONObject obj = new JSONObject(jsonString);
            // Any parsable JSON counts as success here; no "status" field is checked.
            response1 = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        }

        catch (Exception e){
            Log.e("", "Pharmacy Token api exception : "+e);
            e.printStackTrace();
        }

        return response1;
    }

    @Override
    protected void deliverResponse(JSONObject response) {

        // Passes the parsed reply to the listener kept from the constructor.
        listener.onResponse(response);

    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // Errors go to the error listener unchanged.
        return volleyError;
    }

}

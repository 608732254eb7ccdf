/*
 * Posts a JSON feedback body to a URL given by the caller and leaves parsing of both replies and
 * errors to JsonObjectRequest. Each override first hands the HTTP status to
 * Utils.sendLogoutBroadCast, logs, and then defers to the superclass. getHeaders adds the
 * DEVICE_ID header.
 */
package com.weldenex.alnenix.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackApi extends JsonObjectRequest {

    /**
     * Kept because deliverResponse is overridden and calls it directly.
     */
    Response.Listener<JSONObject> listener;

    public FeedbackApi(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
        this.listener = listener;


        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));

    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

                try{

            // networkResponse is null when no reply arrived; the catch absorbs the resulting
            // exception.
            Utils.sendLogoutBroadCast(App.getAppContext(),volleyError.networkResponse.statusCode);
        }
        catch (Exception e)
        {

        }



        Log.e("", "PUT Feedback Volley Error : " + volleyError);

        return super.parseNetworkError(volleyError);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {


        try{

            Utils.sendLogoutBroadCast(App.getAppContext(),response.statusCode);
        }
        catch (Exception e)
        {
         e.printStackTrace();

        }


        Log.e("", "PUT Feedback Response : " + response);

        // The superclass parses the body into a JSONObject and returns a ParseError when the body
        // is not valid JSON.
        return super.parseNetworkResponse(response);
    }


    @Override
    protected void deliverResponse(JSONObject response) {

        listener.onResponse(response);

    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        params.put("DEVICE_ID", App.deviceId );
        return params;
    }
}

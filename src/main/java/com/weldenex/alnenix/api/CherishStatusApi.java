/*
 * Builds a GET request that fetches the current user's cherish score, identified only by patient
 * id and app key in the URL. The URL is built by a static helper before the superclass constructor
 * runs, so it reflects the user at the moment the request object is created, not when it is sent.
 * Volley parses the reply into a JSONObject, and deliverResponse passes it to the stored listener.
 * It uses the same cherishScore path and version 8 as the redeem request.
 */
package com.weldenex.alnenix.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CherishStatusApi extends Request<JSONObject> {

    private Context context;
    Response.Listener<JSONObject> listener;

    private static final String TAG = "CherishStatusApi";

    public CherishStatusApi(Context context, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(Method.GET, getApiUrl(), errorListener);
        this.context = context;
        this.listener = listener;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Without a current user the data parameter is the encoded empty object %7B%7D, so the request
     * still goes out with no identity fields. An encoding failure leaves the URL ending at data=.
     */
    private static String getApiUrl() {
        String URL;
        URL = "https://api.health-app.example/patientapp/cherishScore/get?version=8&data=";
        try {
            JSONObject o = new JSONObject();
            if (App.getCurrentUser() != null){
                o.put("patientId", App.getCurrentUser().getPatientid());
                o.put("appKey", App.getCurrentUser().getAppkey());
            }
            final String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            URL = URL + encoded_params;
        } catch (Exception e) {

        }
        return URL;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            return Response.success(appObj,
                    HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e) {
            Log.e(TAG, "cherish api exception : " + e);
        }catch (Exception e){
            Log.e(TAG, "cherish api exception : " + e);
        }
        return null;
    }
}

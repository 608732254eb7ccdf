/*
 * Requests advertisement offers with a GET whose data parameter is URL-encoded JSON of the current
 * user's patient id and app key. When no user is loaded, it sends an empty object instead. The
 * parsed reply goes to the listener unchanged.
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

/**
 * Advertisement Api (get service advertisement from server end and show it in app)
 */
public class ServiceAdApi extends Request<JSONObject> {
    private static final String TAG = "ServiceAdApi";
    Response.Listener<JSONObject> listener;
    private Context context;
    private String apiUrl;


    /**
     * Get Advertisement Api
     *
     * @param listener     Sucess Listener
     * @param errorListner Error listener
     */
    public ServiceAdApi(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListner) {
        super(Method.GET, getApiUrl(), errorListner);
        this.context = context;
        this.listener = listener;
        // Uses the shared timeout constant and allows one retry.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Static because it runs before super, so the URL is fixed when the request is built.
     */
    private static String getApiUrl() {
        Log.d(TAG, "getApiUrl: ");
        String URL = "https://api.homecare.example/patientapp/service/adv/offer?version=8&data=";
        try {
            JSONObject jsonObject = new JSONObject();
            // Without a current user, the data value is an empty object, encoded as %7B%7D.
            if (App.getCurrentUser() != null) {
                jsonObject.put("patientId", App.getCurrentUser().getPatientid());
                jsonObject.put("appKey", App.getCurrentUser().getAppkey());
            }

            String encoded_params = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            URL = URL + encoded_params;
            Log.d(TAG, "getApiUrl: request url built");

        } catch (Exception e) {
            Log.e(TAG, " error : " + e.getMessage());
            Log.e(TAG, "error getApiUrl: " + URL);
        }

        return URL;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            Log.d(TAG, "parseNetworkResponse: " + appObj.toString());
            return Response.success(appObj, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "ad api exception : " + e);
        } catch (Exception e) {
            Log.e(TAG, "ad api exception : " + e);
        }
        // Both catches only log, so any failure to decode or parse ends here with a null result.
        return null;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);


    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Delegates to Volley's default, which returns the error unchanged.
        return super.parseNetworkError(volleyError);
    }


}

/*
 * Builds a GET whose query carries URL-encoded JSON: the current user's patient id and app key,
 * plus the patient id and mobile number being searched. The parsed reply goes to the listener
 * without touching local storage. Requests send only a DEVICE_ID header.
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Search Family api - Used to search family members through mobile no and patient Id
 * <p/>
 */
public class SearchFamilyAPI extends Request<JSONObject> {

    private static final String TAG = "SearchFamilyAPI";
    private Response.Listener<JSONObject> listener;

    /**
     * TO call Search family api pass the following parameters
     *
     * @param listener        success Listener
     * @param errorListener   Error Listener
     * @param mobileNumber    mobile no to search
     * @param searchPatientId patient Id to search
     */
    public SearchFamilyAPI(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                           String mobileNumber, String searchPatientId) {
        // The URL is built in a static method before super, so it can't read instance fields and
        // reflects the user current at construction.
        super(Method.GET, getApiUrl(mobileNumber, searchPatientId), errorListener);
        this.listener = listener;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * gets the api Url
     *
     * @param pMobileNumber    mobile no to search
     * @param pSearchPatientId patientId to search
     */
    static String getApiUrl(String pMobileNumber, String pSearchPatientId) {
        // If anything in the try fails, this base URL is returned with an empty data value.
        String URL = "https://api.homecare.example/patientapp/search?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            // Requires a current user; if there is none, the exception is caught and the URL is
            // returned without data.
            Log.v(TAG, "patient Id : "+ App.getCurrentUser().getPatientid());
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            o.put("searchPatientId", pSearchPatientId);
            o.put("contactNumber", pMobileNumber);
            Log.v(TAG, "search : "+ o.toString());

            // Percent-encodes the JSON so it fits in one query value; {"a":"b"} becomes
            // %7B%22a%22%3A%22b%22%7D.
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            URL = URL + encoded_params;
            Log.v(TAG, "search family url : "+ URL);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return URL;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject appObj = null;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            appObj = new JSONObject(jsonString);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Reports success even when parsing failed, in which case the listener receives null.
        return Response.success(appObj, HttpHeaderParser.parseCacheHeaders(response));

    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        // Read each time headers are built. No Authorization header is sent.
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

package com.weldenex.alnenix.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the pharmacy service whether it delivers to a pincode. The reply's data.message says so
 * ("We deliver in your location." when it does). Queued on the queue without auth: the request
 * sets its own headers, the pharmacy token when one is stored.
 */
public class PincodeCheckApi extends JsonObjectRequest {

    static final String BASE_URL = "https://api.pharmacy.example/pharmacy-api/";

    public PincodeCheckApi(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String pincode) {
        super(Request.Method.GET, getApiUrl(pincode), null, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    static String getApiUrl(String pincode) {
        String url = BASE_URL + "pincode/check?pincode=";
        try {
            url += URLEncoder.encode(pincode, "UTF-8");
        } catch (Exception e) {
            url += pincode;
        }
        return url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        String token = App.getPref().get("pharmacy_token");
        if (token != null) {
            headers.put("Authorization", token);
        }
        headers.put("DEVICE_ID", App.deviceId);
        return headers;
    }
}

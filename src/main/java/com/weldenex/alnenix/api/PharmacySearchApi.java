package com.weldenex.alnenix.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldenex.alnenix.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Medicine search of the pharmacy API for the typed text. The reply's "data" array holds the
 * matching medicines (id, name, msrp, effective_msrp, pack, prescription_required,
 * discount_percentage, type, packaging). Open to guests: the cart is filled before login.
 */
public class PharmacySearchApi extends JsonObjectRequest {

    static final String BASE_URL = "https://api.pharmacy.example/pharmacy-api/";
    static final String API_NAME = "medicines/search?query=";

    public PharmacySearchApi(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                             String query) {
        super(Method.GET, getApiUrl(query), null, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    static String getApiUrl(String query) {
        try {
            return BASE_URL + API_NAME + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

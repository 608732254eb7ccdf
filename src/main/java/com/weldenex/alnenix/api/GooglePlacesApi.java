/*
 * Looks up place suggestions for typed text from the Google Places autocomplete service. The
 * constructor builds the full query URL from the search text, radius and location before calling
 * super. parseNetworkResponse then turns the predictions array into GoogleAddress objects holding
 * each prediction's description and id, and deliverResponse hands that list to the listener.
 * Nothing is stored locally and no headers are added.
 */
package com.weldenex.alnenix.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.pojo.GoogleAddress;
import com.weldenex.alnenix.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlacesApi extends Request<ArrayList<GoogleAddress>> {

    private Response.Listener<ArrayList<GoogleAddress>> listener;

    public GooglePlacesApi(Response.Listener<ArrayList<GoogleAddress>> result, Response.ErrorListener error,
                           String radius, String latLng, String values) {
        super(Method.GET, getApiUrl(radius, latLng, values), error);
        this.listener = result;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Static so it can run inside the super call, before any field exists. Only the search text is
     * URL-encoded as UTF-8, so input "new york" becomes new+york. radius and latLng are inserted
     * as given and must already be URL-safe.
     */
    static String getApiUrl(String radius, String latLng, String values) {

        try {
            // If encoding fails, the raw text is kept and the URL is still built.
            values = URLEncoder.encode(values, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Places autocomplete, JSON output
        String URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="
                + values +
                "&radius=" + radius +
                "&location=" + latLng +
                "&key=YOUR_GOOGLE_API_KEY";

        // Logs the complete URL at error level on every lookup.
        Log.e("google url", URL);
        return URL;
    }

    @Override
    protected Response<ArrayList<GoogleAddress>> parseNetworkResponse(NetworkResponse response) {
        try {

            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject object = new JSONObject(jsonString);

            JSONArray jArray = object.getJSONArray("predictions");
            ArrayList<GoogleAddress> addresses = new ArrayList<>();
            // The inner catch keeps the predictions parsed so far: if the third entry lacks an id,
            // the first two are still delivered as a success.
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject o = jArray.getJSONObject(i);
                    GoogleAddress address = new GoogleAddress();
                    address.setDescription(o.getString("description"));
                    address.setId(o.getString("id"));
                    addresses.add(address);
                }
            } catch (Exception e) {
                Log.e("", "e " + e);
            }
            // A missing predictions key throws before this point and falls to the outer catch.
            return Response.success(addresses,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e("", "locality api exception : " + e);
        } catch (Exception e) {
            Log.e("", "locality api exception : " + e);
        }
        return null;
    }

    @Override
    protected void deliverResponse(ArrayList<GoogleAddress> jsonObject) {
        listener.onResponse(jsonObject);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            // Logs the message and, when a response exists, its status code; without a response
            // the status line throws and only the stack trace is printed.
            Log.e("", "Volley Error          : " + volleyError.getMessage());
            Log.e("", "Volley error response : " + volleyError.networkResponse.statusCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volleyError;
    }

}

/*
 * Places a pharmacy order by POSTing the given order JSON to a URL carrying the current patient's
 * id. The request sends the pharmacy token along with fixed app name, platform and version
 * headers. A non-error reply is returned as success to the listener. An "Invalid Authorization
 * Token" reply starts a PharmacyTokenApi exchange, and its success broadcasts
 * "reload_place_order_data". No retry is set, so Volley sends each constructed order once.
 */
package com.weldenex.alnenix.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldenex.alnenix.app.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacePharmacyOrderApi extends JsonObjectRequest {
    private Response.Listener<JSONObject> listener;
    /**
     * Used only to reach LocalBroadcastManager after a token exchange.
     */
    private Context mContext;


    public PlacePharmacyOrderApi(Context pContext, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener, JSONObject pOrderData)   {

        // getApiUrl runs at construction and reads the current user's patient id, so a current
        // user must exist before this request is built.
        super(Method.POST, getApiUrl(), pOrderData, listener, errorListener);
        this.listener=listener;
        // With zero retries, Volley does not resend the order POST; after a 40000 ms timeout the
        // error listener receives the timeout.
        setRetryPolicy(new DefaultRetryPolicy(API_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mContext =pContext;

    }

    public static int API_TIMEOUT_MS=40000;

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {


        // Read at send time, so a token stored by an earlier exchange is used.
        String user_token = App.getPref().get("pharmacy_token");

        return createBasicAuthHeader(user_token);
    }


    Map<String, String> createBasicAuthHeader(String pAuth) {
        Map<String, String> headerMap = new HashMap<String, String>();
        // The bare token is the Authorization value; the three X-SAPP headers are constant
        // strings.
        headerMap.put("Authorization", pAuth);
        headerMap.put("X-SAPP-NAME", "PATIENT_APP");
        headerMap.put("X-SAPP-PLATFORM","Android");
        headerMap.put("X-SAPP-VERSION","4.4.2.13");
        return headerMap;
    }
    static final String BASE_URL = "https://api.pharmacy.example/pharmacy-api/";
    static final String API_NAME = "pharmacy-orders?patient_lid=";

    static String getApiUrl() {

        // the patient id carries a 3-character prefix that the api does not expect
        String patientId = App.getCurrentUser().getPatientid().substring(3);

        String url = BASE_URL + API_NAME;

        // An id of eight characters leaves its last five after "patient_lid="; an id shorter than
        // three characters makes substring throw while the request is being constructed.
        return url+patientId;
    }


    @Override
    protected Response <JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {

            String jsonString = new String(response.data,

                    HttpHeaderParser.parseCharset(response.headers));

            JSONObject obj = new JSONObject(jsonString);

            // Any status other than "error" ignoring case, including a missing one, counts as
            // success.
            if (!obj.optString("status").equalsIgnoreCase("error")) {

                return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
            }

            else {

                // A reply without a "data" object leaves eObj null, and the next line throws into
                // the catch.
                JSONObject eObj = obj.optJSONObject("data");
                String msg = eObj.optString("message");
                // Only this message, ignoring case, starts a token exchange.
                if (msg.equalsIgnoreCase("Invalid Authorization Token")) {
                    JSONObject tokenBody = new JSONObject();
                    try {
                        tokenBody.put("app_key", App.getCurrentUser().getAppkey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    PharmacyTokenApi api = new PharmacyTokenApi(tokenBody, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Uses a different action from the order list requests, so only
                            // receivers for the place-order action are signalled.
                            Intent intent = new Intent("reload_place_order_data");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                        }
                    }, new Response.ErrorListener() {
                        // A failed exchange is dropped silently.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

                    // Queued through App.getVolleyQueuewithoutAuth; the token request carries only
                    // its JSON body.
                    App.getVolleyQueuewithoutAuth().add(api);
                }
            }
        }

        catch (Exception e){
            Log.e("", "Pharmacy order  api exception : "+e);
        }

        // Reached after the error branch or any caught exception.
        return null;
    }

    @Override
    protected void deliverResponse(JSONObject response) {

        // Delivers the parsed reply to the constructor's listener.
        listener.onResponse(response);

    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // Passes Volley's error to the error listener unchanged.
        return volleyError;

    }
}

/*
 * Loads a single pharmacy order by its id with an authorized GET and passes the parsed JSON to the
 * listener, without touching the database. Every outcome becomes a Volley response: success for a
 * non-error status, an error carrying the server message for an error status, and a ParseError for
 * anything that throws. When the error message is "Invalid Authorization Token", it also starts a
 * PharmacyTokenApi exchange and broadcasts "reload_orders_data" after the new token is stored.
 */
package com.weldenex.alnenix.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.app.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PharmacyOrdersDetailsApi extends  Request<JSONObject>  {

    private Response.Listener<JSONObject> listener;
    /**
     * Used only for the broadcast after a token exchange.
     */
    private Context mContext;


    public PharmacyOrdersDetailsApi(Context pContext,
                                    Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorListener,String order_id){

        // The order id is appended as given, so "A12" becomes ".../pharmacy-orders/A12"; getApiUrl
        // is static because it runs before this instance's fields are set.
        super(Method.GET, getApiUrl(order_id), errorListener);
        this.listener=listener;
        // With Volley's default single retry and multiplier 1, the waits are 40000 ms and then
        // 80000 ms.
        setRetryPolicy(new DefaultRetryPolicy(API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mContext =pContext;

    }


    static final String BASE_URL = "https://api.pharmacy.example/pharmacy-api/";

    static final String API_NAME = "pharmacy-orders/";

    /**
     * Read once in the constructor, so changing it affects only requests built afterwards.
     */
    public static int API_TIMEOUT_MS=40000;

    static String getApiUrl(String pQuery) {


        String dummy = (BASE_URL + API_NAME);
        Log.d("Pharmacy Orders api", dummy);
        return dummy+pQuery;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {


        // Read at send time, so a newly exchanged token is used.
        String user_token = App.getPref().get("pharmacy_token");

        return createBasicAuthHeader(user_token);
    }

    Map<String, String> createBasicAuthHeader(String pAuth) {
        Map<String, String> headerMap = new HashMap<String, String>();
        // The bare token is the header value.
        headerMap.put("Authorization", pAuth);
        return headerMap;
    }

    @Override
    protected Response <JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {

            String jsonString = new String(response.data,

                    HttpHeaderParser.parseCharset(response.headers));

            JSONObject obj = new JSONObject(jsonString);

            // Any status other than "error" ignoring case, including none, counts as success.
            if (!obj.optString("status").equalsIgnoreCase("error")) {

                return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
            }

            else {

                // A missing "data" object makes the next line throw, which the catch turns into a
                // ParseError.
                JSONObject eObj = obj.optJSONObject("data");
                String msg = eObj.optString("message");
                // Only this message, ignoring case, starts an exchange here; "Authentication
                // required" does not.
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

                            Intent intent = new Intent("reload_orders_data");
                            // Sent after PharmacyTokenApi has saved the new token.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                        }
                    }, new Response.ErrorListener() {
                        // A failed exchange sends no broadcast.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

                    App.getVolleyQueuewithoutAuth().add(api);
                }
                // Returned whether or not an exchange was started, so the error listener receives
                // a VolleyError whose message is the server text.
                return Response.error(new VolleyError(msg));
            }
        }

        catch (Exception e){
            // Parse and JSON failures end here and are returned as a parse error.
            Log.e("", "Pharmacy order  api exception : "+e);
            return Response.error(new ParseError(e));
        }
    }


    @Override
    protected void deliverResponse(JSONObject jsonObject) {

        // Delivers the parsed order object to the listener.
        listener.onResponse(jsonObject);

    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // Network errors reach the error listener unchanged.
        return volleyError;
    }
}

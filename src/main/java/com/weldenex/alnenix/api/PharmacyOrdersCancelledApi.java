/*
 * Requests the patient's cancelled pharmacy orders in a single authorized GET with no page
 * parameter. Each order is stored as a row through App.getDb().insertPharmacyOrders, the same call
 * and column names the paged order list uses. Unlike the paged list, it never deletes stored
 * orders first, so cancelled rows are merged into what is already there. The Authorization header
 * comes from the "pharmacy_token" preference when the request is sent. On an auth error reply the
 * class requests a new token through PharmacyTokenApi and broadcasts "reload_orders_data" once
 * that succeeds, and the parsed reply goes to the listener passed in.
 */
package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing and the database insert run in parseNetworkResponse on Volley's network thread, and the
 * listener then receives the whole parsed object.
 */
public class PharmacyOrdersCancelledApi extends  Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    /**
     * Used only to reach LocalBroadcastManager after a token exchange.
     */
    private Context mContext;
    private int index;

    public PharmacyOrdersCancelledApi(Context pContext, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // getApiUrl is static because it is evaluated as a super argument before this instance's
        // fields exist; the URL is fixed and ends in "orders?status=cancelled".
        super(Method.GET, getApiUrl(), errorListener);
        this.listener = listener;
        index = index;
        mContext = pContext;
        // Volley's default single retry with multiplier 1 makes the waits 40000 ms and then 80000
        // ms.
        setRetryPolicy(new DefaultRetryPolicy(API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }


    // This is base url of our app
    static final String BASE_URL = "https://api.pharmacy.example/pharmacy-api/";

    // API name string of our app
    static final String API_NAME = "orders?status=cancelled";


    // this is the API TIME OUT KEPT TO 40 SECONDS
    public static int API_TIMEOUT_MS = 40000;


    // this is a override method ,used to add headers to api like auth, token
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Read at send time, so a token saved by a finished PharmacyTokenApi exchange is used by
        // any request sent afterwards.
        String user_token = App.getPref().get("pharmacy_token");

        return createBasicAuthHeader(user_token);

    }


    // builds the header map with the pharmacy token as authorization
    Map<String, String> createBasicAuthHeader(String pAuth) {
        Map<String, String> headerMap = new HashMap<String, String>();
        // The token is the entire header value, with no scheme word in front of it.
        headerMap.put("Authorization", pAuth);
        return headerMap;
    }


    // static method to getting the api url
    static String getApiUrl() {

        String dummy = BASE_URL + API_NAME;
        // Logs the full URL, since nothing is appended to it.
        Log.d("Pharmacy Cancelled Api", dummy);
        return dummy;

    }

    // this method will be used to get response from server,here we can code and logic to
    // manipulating the values get from sever
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {


        try {

            // Uses the Content-Type charset, or ISO-8859-1 when HttpHeaderParser finds none.
            String jsonString = new String(response.data,

                    HttpHeaderParser.parseCharset(response.headers));

            JSONObject obj = new JSONObject(jsonString);

            ArrayList<ContentValues> cons = new ArrayList<>();
            // Success is any "status" other than "error" ignoring case, including a missing
            // status.
            if (!obj.optString("status").equalsIgnoreCase("error")) {

                // Throws when "data" is missing or not an array, which ends in the catch and a
                // null result.
                JSONArray dataArray = obj.getJSONArray("data");

                if (dataArray != null && dataArray.length() > 0){

                    for (int i = 0; i < dataArray.length(); i++) {

                        JSONObject dataObj = dataArray.getJSONObject(i);

                        JSONObject patientDetails = dataObj.optJSONObject("patient_personal_details");

                        JSONObject patientGender = dataObj.optJSONObject("patient_details");

                        if (patientDetails == null) {
                            patientDetails = new JSONObject();
                        }
                        if (patientGender == null) {
                            patientGender = new JSONObject();
                        }

                        if (dataObj != null) {

                            String order_id = dataObj.optString("public_id");
                            // Missing or non-numeric amounts are stored as 0.
                            int order_cost = dataObj.optInt("effective_amount");
                            String order_status = dataObj.optString("status");
                            // The date column holds whatever Utils.parseDate returns for the raw
                            // created_at text.
                            String order_date = Utils.parseDate(dataObj.optString("created_at"));
                            ContentValues appCon = new ContentValues();
                            appCon.put("pharmacy_order_patient_name",  patientDetails.optString("name"));
                            appCon.put("pharmacy_order_patient_age", patientDetails.optString("approximateAge"));
                            appCon.put("pharmacy_order_patient_mail", patientDetails.optString("emailId"));
                            // Gender is taken from "patient_details", unlike the other patient
                            // fields.
                            appCon.put("pharmacy_order_patient_gender", patientGender.optString("gender"));
                            appCon.put("pharmacy_order_patient_phone", patientDetails.optString("mobileNumber"));
                            appCon.put("pharmacy_order_id", order_id);
                            appCon.put("pharmacy_order_date", order_date);
                            appCon.put("pharmacy_order_cost", order_cost);
                            appCon.put("pharmacy_order_status", order_status);
                            cons.add(appCon);

                        }

                    }
                }

                // No clearing step here; with CONFLICT_REPLACE, an incoming row that collides on a
                // unique key overwrites the stored row, and an empty list inserts nothing.
                App.getDb().insertPharmacyOrders(cons ,SQLiteDatabase.CONFLICT_REPLACE);

                // Returns the whole parsed object with cache headers parsed from the response.
                return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));


            }

            else {

                // A reply without a "data" object leaves eObj null, and the next line throws into
                // the catch.
                JSONObject eObj = obj.optJSONObject("data");
                String msg = eObj.optString("message");
                // Either message, ignoring case, triggers the token exchange; other error messages
                // are ignored.
                if (msg.equalsIgnoreCase("Invalid Authorization Token") ||
                        msg.equalsIgnoreCase("Authentication required")) {
                    JSONObject tokenBody = new JSONObject();
                    try {
                        // The exchange sends only the current user's app key.
                        tokenBody.put("app_key", App.getCurrentUser().getAppkey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    PharmacyTokenApi api = new PharmacyTokenApi(tokenBody, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Broadcasts the same action as the paged order list after the new
                            // token has been stored.
                            Intent intent = new Intent("reload_orders_data");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                        }
                    }, new Response.ErrorListener() {
                        // Exchange failures produce no broadcast.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

                    // Queued through App.getVolleyQueuewithoutAuth; the token request adds no
                    // Authorization header.
                    App.getVolleyQueuewithoutAuth().add(api);
                }
            }
        }

        catch (Exception e){
            Log.e("", "Pharmacy order list auth failed api exception : "+e);
        }

        // Reached after the error branch or any exception.
        return null;

    }


    // this method will be deliver response  from  method, which overriding the default api response,
    @Override
    protected void deliverResponse(JSONObject response) {

        // Passes the parsed object to the constructor's listener.
        listener.onResponse(response);

    }


    // this method as to do with  error catching, which returning error from Api
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // Returns Volley's error unchanged to the error listener.
        return volleyError;

    }}

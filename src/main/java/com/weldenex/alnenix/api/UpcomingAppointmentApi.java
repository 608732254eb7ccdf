/*
 * Fetches the patient's upcoming appointments with a GET and, on Volley's worker thread, copies
 * each one into the local database before the listener sees the reply. parseNetworkResponse first
 * passes the status code to Utils.sendLogoutBroadCast, then decides whether the body is a
 * status/message reply or an appointment list. For a list it builds one ContentValues row per
 * appointment and writes them all with one replace-on-conflict insert. deliverResponse then hands
 * the parsed object, or null for a status reply, to the listener on the main thread.
 */
package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingAppointmentApi extends JsonObjectRequest {
    /**
     * Kept so deliverResponse can call it directly; it is the same listener given to the
     * superclass.
     */
    private Response.Listener<JSONObject> listener;

    public UpcomingAppointmentApi(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String apiUrl) {
        // A GET, and no request body is sent.
        super(Method.GET, apiUrl, null, listener, errorListener);
        this.listener = listener;
        // One retry with a backoff multiplier of 1.0, so the retry waits the same
        // Constants.API_TIMEOUT_MS as the first try.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));
    }

    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Runs before any parsing, so the status code is reported even when the body is not
            // valid JSON.
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
            // Decodes with the charset from the Content-Type header; HttpHeaderParser falls back
            // to ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = new JSONObject(jsonString);

            String response_status = obj.optString("status");
            String response_message = obj.optString("message");


            // optString gives an empty string for a missing key, so this branch is taken only when
            // both keys carry text, e.g. {"status":"error","message":"..."}; the listener then
            // gets null and nothing is stored. A body with only one of the two still goes on to
            // the appointment branch.
            if(!response_message.equalsIgnoreCase("") && !response_status.equalsIgnoreCase("")){
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }else {
                JSONObject apt_obj;
                // A missing or non-array "appointments" gives null, which leaves cons empty; the
                // insert below is still called with that empty list.
                JSONArray appt_array = obj.optJSONArray("appointments");

                ArrayList<ContentValues> cons = new ArrayList<>();

                if (appt_array != null) {

                    for (int j = 0; j < appt_array.length(); j++) {
                        apt_obj = appt_array.optJSONObject(j);
                        String id = apt_obj.optString("id");
                        String startDateTime = apt_obj.optString("startDateTime");
                        String patientPackageId = apt_obj.optString("patientPackageId");
                        String isTrial = apt_obj.optString("isTrial");
                        String clinician_name = apt_obj.optString("clinician_name");
                        String service_name = apt_obj.optString("service_name");
                        String cost = apt_obj.optString("cost");
                        String discount = apt_obj.optString("discount");
                        String status = apt_obj.optString("status");
                        String subscriptionType = apt_obj.optString("subscriptionType");
                        String rating = apt_obj.optString("rating");
                        String comment = apt_obj.optString("comment");
                        String clinician_id = apt_obj.optString("clinician_id");
                        String clinician_number = apt_obj.optString("clinician_number");
                        String address_id = apt_obj.optString("patient_address_id");
                        String subservices = apt_obj.optString("subservices");
                        String serviceId = apt_obj.optString("serviceId");
                        String clinicianTrack = apt_obj.optString("clinician_track");

                        ContentValues appCon = new ContentValues();
                        // Server keys are mapped to the column names the database call expects,
                        // e.g. clinician_name goes to servedby and patient_address_id to
                        // address_id; every value is stored as a string, a missing one as an empty
                        // string.
                        appCon.put("appointmentId", id);
                        appCon.put("startDateTime", startDateTime);
                        appCon.put("patientPackageId", patientPackageId);
                        appCon.put("isTrial", isTrial);
                        appCon.put("servedby", clinician_name);
                        appCon.put("service", service_name);
                        appCon.put("cost", cost);
                        appCon.put("discount", discount);
                        appCon.put("status", status);
                        appCon.put("subscription_type", subscriptionType);
                        appCon.put("rating", rating);
                        appCon.put("comment", comment);
                        // Derived from startDateTime by Utils.getTimeStamp and stored beside the
                        // raw value.
                        appCon.put("timestamp", Utils.getTimeStamp(startDateTime));
                        // Fixed tag, so every row written by this request is marked upcoming.
                        appCon.put("type", "upcoming");
                        appCon.put("clinician_id", clinician_id);
                        appCon.put("clinician_number", clinician_number);
                        appCon.put("address_id", address_id);
                        appCon.put("sub_services", subservices);
                        appCon.put("service_id", serviceId);
                        appCon.put("track", clinicianTrack);

                        cons.add(appCon);
                    }
                }
                // With CONFLICT_REPLACE, a row that clashes with a stored one under a table
                // constraint replaces it instead of failing the insert.
                App.getDb().insertMySubscriptionAppointments(cons, SQLiteDatabase.CONFLICT_REPLACE);
                return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void deliverResponse(JSONObject jsonObject) {
        // Runs on the main thread with the value from the success Response built above.
        this.listener.onResponse(jsonObject);
    }

    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            // networkResponse is null when no reply arrived, e.g. on a timeout; the exception that
            // follows is swallowed and the original error is passed on unchanged.
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
        } catch (Exception e) {
        }
        return volleyError;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap();
        // The device id from App is the only header sent.
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

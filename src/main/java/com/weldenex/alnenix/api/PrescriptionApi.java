/*
 * Fetches the current patient's prescriptions with an authenticated GET and saves them locally
 * while Volley parses the response, before the listener sees the JSON. Each attachment of each
 * prescription becomes one database row. The URL is fixed when the request is built, from the
 * current user's patient id, and the Authorization header is read again from preferences each time
 * headers are built. When the server reports an error whose message says the token is invalid, the
 * class queues a token request. If that request succeeds, it sends a local
 * reload_prescription_data broadcast.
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
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener gets the server's top-level JSON object unchanged; saving the rows is a side effect
 * of parsing.
 */
public class PrescriptionApi extends Request<JSONObject> {
    /**
     * The value is public and not final, so changing it affects every request built afterwards; 40
     * * 1000 is 40 seconds for the first attempt.
     */
    public static int API_TIMEOUT_MS = 40 * 1000;
    private Response.Listener<JSONObject> listener;
    /**
     * Used only to reach LocalBroadcastManager after a token refresh succeeds.
     */
    private Context mContext;


    public PrescriptionApi(Context pContext, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        // getApiUrl runs before the object exists, so the URL reflects whichever user is current
        // at construction time.
        super(Method.GET, getApiUrl(), errorListener);
        this.listener = listener;
        // Allows one retry. Volley's default backoff multiplier of 1 adds the current timeout to
        // itself, so a second attempt waits up to 80 s.
        setRetryPolicy(new DefaultRetryPolicy(API_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.mContext = pContext;
    }

    static String getApiUrl() {
        String patientId = App.getCurrentUser().getPatientid();
        int length = patientId.length();
        // Drops the first three characters of the patient id, so "ABC12345" is sent as "12345".
        // The id must have at least three characters, or substring throws.
        patientId = patientId.substring(3, length);
        String api_name = "prescriptions?patient_id=";
        String URL = "https://api.homecare.example/pharmacy-api/" + api_name;
        // The log shows only the base URL, without the patient id that is appended on the next
        // line.
        Log.d("Prescription api ", URL);
        return URL + patientId;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Read on every header build, so a token stored by a later refresh applies to the next
        // request without rebuilding anything.
        String auth = App.getPref().get("pharmacy_token");
        return createBasicAuthHeader(auth);
    }

    /**
     * Stores the given token unchanged as the Authorization value, with no scheme prefix or
     * encoding.
     */
    Map<String, String> createBasicAuthHeader(String pAuth) {

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", pAuth);
        return headerMap;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Volley picks the charset from the Content-Type header and falls back to ISO-8859-1
            // when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = new JSONObject(jsonString);
            ArrayList<ContentValues> cons = new ArrayList<>();
            // A single counter runs across all prescriptions in this response, so _id values are
            // positions, not server ids.
            int id = 0;
            // Any status other than "error", including a missing status, counts as success. In
            // that case "data" must be an array, or the JSONException is caught and a parse error
            // is returned.
            if (!obj.optString("status").equalsIgnoreCase("error")) {

                JSONArray precriptionArray = obj.getJSONArray("data");
                for (int i = 0; i < precriptionArray.length(); i++) {
                    JSONObject lObj = precriptionArray.getJSONObject(i);
                    if (lObj != null) {
                        // Every attachment row of this prescription shares this patient id; optInt
                        // gives 0 when the field is missing or not numeric.
                        int patient_id = lObj.optInt("patientId");
                        JSONArray presArray = lObj.optJSONArray("attachments");
                        // A prescription with no attachments array, or an empty one, adds no rows.
                        if (presArray != null && presArray.length() > 0) {
                            for (int j = 0; j < presArray.length(); j++) {
                                // Example: two prescriptions with 2 and 3 attachments produce _id
                                // values 1 to 5, and the count starts again at 1 on the next
                                // response.
                                id++;
                                JSONObject object = presArray.getJSONObject(j);
                                if (object != null) {

                                    int prescription_id = object.optInt("id");
                                    String prescription_name = object.optString("name");
                                    String prescription_image = object.optString("url");
                                    int is_deleted = object.optInt("isDeleted");
                                    ContentValues appCon = new ContentValues();
                                    appCon.put("_id", id);
                                    appCon.put("pres_id", prescription_id);
                                    appCon.put("pres_patient_id", patient_id);
                                    appCon.put("pres_name", prescription_name);
                                    appCon.put("pres_image", prescription_image);
                                    appCon.put("pres_isdeleted", is_deleted);
                                    cons.add(appCon);
                                }
                            }
                        }
                    }
                }
                // Stored before the insert, and also when no rows were built.
                App.getPref().put("prescription_time", String.valueOf(Utils.getCurrentTimeStamp()));
                // All rows go in one call with SQLite's REPLACE conflict algorithm.
                App.getDb().insertPrescription(cons, SQLiteDatabase.CONFLICT_REPLACE);
                return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // optJSONObject returns null when "data" is missing or not an object. The next
                // line then throws a NullPointerException, which the generic catch turns into a
                // ParseError.
                JSONObject eObj = obj.optJSONObject("data");
                String msg = eObj.optString("message");
                // The match ignores case. Any other error message leads straight to the null
                // return below, with no further action.
                if (msg.equalsIgnoreCase("Invalid Authorization Token")) {
                    JSONObject tokenBody = new JSONObject();
                    try {
                        // The current user's app key is the only field in the token request body.
                        tokenBody.put("app_key", App.getCurrentUser().getAppkey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PharmacyTokenApi api = new PharmacyTokenApi(tokenBody, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Intent intent = new Intent("reload_prescription_data");
                            // The intent carries no extras; it only tells receivers registered
                            // with mContext to reload.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }, new Response.ErrorListener() {
                        // A failed token request is ignored, so no reload broadcast is sent.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    App.getVolleyQueuewithoutAuth().add(api);
                }
            }


        } catch (UnsupportedEncodingException e) {
            Log.e("", "Prescription  api exception : " + e);
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            Log.e("", "Prescription api exception : " + e);
            return Response.error(new ParseError(e));
        }
        // Reached only from the error-status branch, whether or not a token refresh was queued.
        return null;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);

    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // HTTP failures pass through unchanged; no token refresh is tried for them.
        return volleyError;
    }
}

/*
 * Fetches a patient's health records and flattens its two arrays, treatments and diagnostics, into
 * one list of rows with a shared set of columns. Each row is marked with the category Treatment or
 * Diagnostic. Fields that a kind of record lacks are stored as empty strings. All rows go to the
 * database in a single insert before the original JSON object is delivered to the listener. Status
 * codes go to Utils.sendLogoutBroadCast, and the DEVICE_ID header is sent.
 */
package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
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

/**
 * GET - health records (treatments and diagnostics)
 */
public class HealthRecordApi extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;

    public HealthRecordApi(Response.Listener<JSONObject> result, Response.ErrorListener error,
                           String url) {
        super(Method.GET, url, error);
        this.listener = result;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Kept in its own try so that a failure while sending the logout broadcast cannot stop the
        // records from being parsed and stored.
        try {
            // Send Log-out Call if error status code
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {
        }
        try {
            // inserting health records into db
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject object = new JSONObject(jsonString);

            // Both the treatments and diagnostics keys are required. If one is missing,
            // JSONException is thrown and nothing is inserted, because the insert comes after both
            // loops.
            JSONArray array = object.getJSONArray("treatments");
            // j carries the last _id used by treatments so that diagnostics continue the
            // numbering. With three treatments, ids 0, 1 and 2 are used and j ends at 2, so
            // diagnostics get 3, 4 and onward. With no treatments, j stays 0 and the first
            // diagnostic gets 1.
            int j = 0;
            ArrayList<ContentValues> cons = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                ContentValues appCon = new ContentValues();
                JSONObject jsonobject = array.getJSONObject(i);

                String diagnosticCreatedAt = "";
                String diagnosticPreparedAt = jsonobject.getString("prepared_on");
                // Underscores in the type become spaces, so a_b is stored as a b.
                String diagnosticType = jsonobject.getString("type").replace("_", " ");
                String diagnosticSpeciality = "";
                String diagnosticDownloadURL = jsonobject.getString("url");
                String diagnosticname = "";

                // _id comes from the record's position in this reply, not from any server value.
                appCon.put("_id", i);
                appCon.put("category", "Treatment");
                appCon.put("name", diagnosticname);
                appCon.put("downloadurl", diagnosticDownloadURL);
                appCon.put("speciality", diagnosticSpeciality);
                appCon.put("type", diagnosticType);
                appCon.put("preparedat", diagnosticPreparedAt);
                appCon.put("createdat", diagnosticCreatedAt);
                cons.add(appCon);
                j = i;
            }
            JSONArray diaArray = object.getJSONArray("diagnostics");
            for (int i = 0; i < diaArray.length(); i++) {
                // j is advanced before use, so the first diagnostic takes the id just after the
                // last treatment.
                j = (j + 1);
                ContentValues appCon = new ContentValues();
                JSONObject jsonobject = diaArray.getJSONObject(i);
                String diagnosticCreatedAt = jsonobject.getString("created_on");
                String diagnosticPreparedAt = "";
                String diagnosticType = "";
                String diagnosticSpeciality = "";
                String diagnosticDownloadURL = jsonobject.getString("url");
                String diagnosticname = jsonobject.getString("title");

                appCon.put("_id", j);
                appCon.put("category", "Diagnostic");
                appCon.put("name", diagnosticname);
                appCon.put("downloadurl", diagnosticDownloadURL);
                appCon.put("speciality", diagnosticSpeciality);
                appCon.put("type", diagnosticType);
                appCon.put("preparedat", diagnosticPreparedAt);
                appCon.put("createdat", diagnosticCreatedAt);
                cons.add(appCon);
            }

            // No delete runs before this insert; how existing rows are handled depends on the
            // CONFLICT_REPLACE rule the helper receives.
            App.getDb().insertHealthDiagnostic(cons, SQLiteDatabase.CONFLICT_REPLACE);

            return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Without a network response, reading statusCode throws; the exception is ignored and the
        // original error is still returned.
        try {
            // Send Log-out Call
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
        } catch (Exception e) {
        }
        return volleyError;
    }

    /**
     * Passing some request headers
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // DEVICE_ID is the only header sent, read from App.deviceId when Volley builds the
        // request.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

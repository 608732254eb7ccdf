/*
 * Sends a POST with a caller-supplied JSON body and copies each entry of payment_history.result
 * into the local payment history table, tagging each row with the requested page number. It then
 * hands the whole response object to the listener. Status codes from both successful and failed
 * responses are passed to Utils.sendLogoutBroadCast first. Every request carries the DEVICE_ID
 * header and uses Constants.API_TIMEOUT_MS with Volley's default retry count and backoff.
 */
package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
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
import org.json.JSONObject;

/**
 * POST - get payment history
 */
public class GetPaymentHistoryApi extends JsonObjectRequest {

    /**
     * Kept so deliverResponse can call the listener directly; the same listener is also passed to
     * the superclass.
     */
    private Response.Listener<JSONObject> listener;
    /**
     * Stored unchanged in every row's payment_page column.
     */
    private int page;
    public GetPaymentHistoryApi(Response.Listener<JSONObject> result, Response.ErrorListener error,
                                String url, int page, JSONObject jsonObject) {
        super(Method.POST, url, jsonObject, result, error);
        this.listener = result;
        this.page = page;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Volley calls parseNetworkResponse before deliverResponse, so the database write has
        // finished before the listener sees the response.
        try {
            // Send Log-out Call if error status code
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
            // inserting payment history into db
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing "payment_history" or "result" key throws JSONException; the catch below
            // then returns a parse error and nothing is stored.
            JSONArray appArray = jsonObject.getJSONObject("payment_history").getJSONArray("result");
            ArrayList<ContentValues> conList = new ArrayList<>();
            if (appArray != null) {
                // An empty result array skips the insert, which leaves rows stored earlier as they
                // are.
                if (appArray.length() > 0) {
                    for (int i = 0; i < appArray.length(); i++) {
                        // Each getString throws if its key is missing. Because the insert comes
                        // after the loop, one bad entry among five means none of the five is
                        // stored and a parse error is returned.
                        JSONObject responseitemObj = appArray.getJSONObject(i);

                        String id = responseitemObj.getString("id");
                        String amount = responseitemObj.getString("amount");
                        String mode = responseitemObj.getString("mode");
                        String date = responseitemObj.getString("transactionDate");

                        ContentValues appCon = new ContentValues();
                        appCon.put("payment_amount", amount);
                        appCon.put("transaction_date", date);
                        appCon.put("payment_mode", mode);
                        appCon.put("payment_id", id);
                        appCon.put("payment_page", page);
                        conList.add(appCon);
                    }
                    // All rows go in one batch call, with CONFLICT_REPLACE passed to the database
                    // helper as the conflict rule.
                    App.getDb().insertPaymentHistory(conList, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            return Response.success(jsonObject,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            Log.e("", "Getpatient api exception : " + e);
        } catch (Exception e) {
            Log.e("", "Getpatient api exception : " + e);
            return Response.error(new ParseError(e));
        }
        return null;
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // An error without a network response makes reading statusCode throw; that exception is
        // swallowed and the error is returned unchanged either way.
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
        // DEVICE_ID is the only header sent, and App.deviceId is read at the moment Volley asks
        // for headers.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

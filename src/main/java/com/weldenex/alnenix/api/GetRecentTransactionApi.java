/*
 * Fetches recent transactions with a GET whose reply body is a bare JSON array and replaces the
 * locally stored recent transactions with its entries. It then passes the same array to the
 * listener. The parsing and the database work both happen in parseNetworkResponse, before
 * delivery. Status codes from success and failure go to Utils.sendLogoutBroadCast, and every
 * request sends the DEVICE_ID header with the shared timeout and Volley's default retries.
 */
package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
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
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET - recent transactions
 */
public class GetRecentTransactionApi extends Request<JSONArray> {


    /**
     * Held here because the base Request takes only the error listener; deliverResponse calls this
     * one.
     */
    private Response.Listener<JSONArray> listener;


    public GetRecentTransactionApi(Response.Listener<JSONArray> result, Response.ErrorListener error,
                                   String url) {
        // The base Request receives the URL and error listener; the success listener is kept in
        // this class instead.
        super(Method.GET, url, error);
        this.listener = result;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Send Log-out Call if error status code
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);

            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The top-level body must be a JSON array; an object here throws, and the method
            // returns a parse error.
            JSONArray appArray = new JSONArray(jsonString);
                ArrayList<ContentValues> conList = new ArrayList<>();
                // An empty array skips both the delete and the insert, so the stored transactions
                // stay as they were rather than being cleared.
                if (appArray.length() > 0) {
                    for (int i = 0; i < appArray.length(); i++) {
                        JSONObject responseitemObj = appArray.getJSONObject(i);

                        // Every field is read with getString. One entry missing any of these seven
                        // keys therefore aborts the whole batch before the delete below runs, and
                        // the previous rows remain.
                        String transaction_id = responseitemObj.getString("transaction_id");
                        String transaction_amount= responseitemObj.getString("transaction_amount");
                        String transaction_status = responseitemObj.getString("status");
                        String transaction_package_name = responseitemObj.getString("package_name");
                        String transaction_payment_method = responseitemObj.getString("payment_method");
                        String transaction_date= responseitemObj.getString("created_on");
                        String transaction_gateway= responseitemObj.getString("gateway");

                        ContentValues appCon = new ContentValues();

                        // The column names are the same as the JSON keys they come from.
                        appCon.put("transaction_id", transaction_id);
                        appCon.put("transaction_amount", transaction_amount);
                        appCon.put("created_on", transaction_date);
                        appCon.put("gateway", transaction_gateway);
                        appCon.put("status", transaction_status);
                        appCon.put("package_name", transaction_package_name);
                        appCon.put("payment_method", transaction_payment_method);
                        conList.add(appCon);
                    }
                    // Deleting first makes the table hold only the latest list, so an entry no
                    // longer returned by the server disappears locally.
                    App.getDb().deleteRecentTransactions();
                    App.getDb().insertRecentTransactions(conList, SQLiteDatabase.CONFLICT_REPLACE);
                }

            // The array delivered to the listener is the same one whose entries were just stored.
            return Response.success(appArray,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            Log.e("", "recenttransaction api exception : " + e);
        } catch (Exception e) {
            Log.e("", "recenttransaction api exception : " + e);
            return Response.error(new ParseError(e));
        }
        return null;
    }

    @Override
    protected void deliverResponse(JSONArray appArray) {
        listener.onResponse(appArray);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // If there is no network response, reading statusCode throws; the exception is ignored and
        // the original error is returned.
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
        // DEVICE_ID is the only header sent with the request.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

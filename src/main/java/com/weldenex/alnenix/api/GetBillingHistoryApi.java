/*
 * POSTs a JSON body built by the caller to a billing history URL and caches one page of invoices
 * locally. parseNetworkResponse reports the status to Utils.sendLogoutBroadCast, then reads
 * billing_history.result. Each invoice becomes a row tagged with the page number from the
 * constructor, and the rows are inserted with replace-on-conflict before the full response object
 * reaches the listener. Nothing is deleted, so rows from earlier pages remain.
 */
package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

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
import org.json.JSONObject;

public class GetBillingHistoryApi extends JsonObjectRequest {

    private Response.Listener<JSONObject> listener;

    /**
     * Written into billing_page on every row of this response; for page 2, each row gets
     * billing_page 2.
     */
    private int page;
    public GetBillingHistoryApi(Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener,
                                String url,int page, JSONObject jsonRequest) {
        super(Method.POST, url, jsonRequest,
                listener, errorListener);
        this.listener = listener;
        this.page=page;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));

    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Unlike the other request classes, an exception from this call is not caught
            // separately, so it aborts parsing.
            Utils.sendLogoutBroadCast(App.getAppContext(),response.statusCode);


            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing billing_history or result throws, and the request ends in the generic
            // catch with nothing stored.
            JSONObject responseobj=jsonObject.getJSONObject("billing_history");
            JSONArray appArray = responseobj.getJSONArray("result");
            ArrayList<ContentValues> conList = new ArrayList<ContentValues>();
            // With an empty result nothing is inserted, but the response still succeeds.
            if (appArray != null && appArray.length() >0) {

                String invoiceNumber;
                String billAmount, billDate, invoiceId, url;
                JSONObject responseitemObj;
                for (int i=0;i<appArray.length();i++) {

                    responseitemObj = appArray.getJSONObject(i);
                     invoiceNumber = responseitemObj.getString("invoice_number");
                     billAmount = responseitemObj.getString("amount_payable");
                     billDate = responseitemObj.getString("invoiceDateTime");
                     invoiceId = responseitemObj.getString("invoice_id");
                     // optString gives "" when the link is absent, so such invoices are still
                     // stored; the four fields above are required.
                     url = responseitemObj.optString("opsPdfDownloadLink");

                    ContentValues appCon = new ContentValues();
                    appCon.put("bill_amount", billAmount);
                    appCon.put("billing_date", billDate);
                    appCon.put("invoice_number", invoiceNumber);
                    appCon.put("invoice_id", invoiceId);
                    appCon.put("billing_page", page);
                    appCon.put("billing_url", url);
                    conList.add(appCon);
                }
                App.getDb().insertBillingHistory(conList,SQLiteDatabase.CONFLICT_REPLACE);

            }
            return Response.success(jsonObject,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e("", "Getpatient api exception : " + e);
        } catch (Exception e) {

            Log.e("", "Getpatient api exception : " + e);
        }
        // Reached only after a logged failure; no parsed object is delivered.
        return null;


    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {

        listener.onResponse(jsonObject);

    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        try{

            // networkResponse is null when no reply arrived; the catch absorbs the exception.
            Utils.sendLogoutBroadCast(App.getAppContext(),volleyError.networkResponse.statusCode);
        }
        catch (Exception e)
        {

        }

        return volleyError;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }

}

/*
 * Downloads the diagnostic test catalogue with a GET request to a fixed URL and rebuilds the local
 * copy of it while Volley parses the response. parseNetworkResponse first passes the HTTP status
 * to Utils.sendLogoutBroadCast. It then turns every subservice of every area into one row and
 * clears the stored individual tests. The rows are inserted one batch per area before the parsed
 * object goes to deliverResponse and on to the listener. parseNetworkError only forwards the
 * status to the same broadcast helper, and every request carries the DEVICE_ID header.
 */
package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

public class DiagnosticsSearchApi extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    String cityId;
    int start = 0;

    public DiagnosticsSearchApi(Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener
    ) {
        super(Method.GET, getApiUrl(),
                errorListener);

        this.listener = listener;
        // One retry after the first attempt. Volley raises the timeout by timeout times the
        // multiplier, so with a 1.0 multiplier a 10000 ms first try gets a 20000 ms retry.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));


    }

    /**
     * Static because it runs inside the super(...) call, before any instance field exists.
     */
    static String getApiUrl()
    {
         String  apiUrl = "https://api.healthcare.example/patientapp/diagnostic/get?version=3";

        Log.d("diag",apiUrl);
        return apiUrl;

    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try{

            // The empty catch keeps a failing broadcast from stopping the parse below.
            Utils.sendLogoutBroadCast(App.getAppContext(),response.statusCode);
        }
        catch (Exception e)
        {

        }
        try {
            // parseCharset takes the charset from the Content-Type header and falls back to
            // Volley's default when the header names none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));




            JSONObject appObj = new JSONObject(jsonString);
            JSONObject obj = appObj;
            // getJSONArray throws when "diagnostics" is missing, so the request ends in the
            // generic catch before anything is deleted.
            JSONArray array = obj.getJSONArray("diagnostics");
            Log.i("", " array " + array);
            // Every area is parsed first; stored tests are deleted only once all areas parsed, so a
            // malformed area leaves the stored catalogue untouched.
            ArrayList<ArrayList<ContentValues>> batches = new ArrayList<ArrayList<ContentValues>>();
            // tests are stored per area, one batch per area
            for(int i=0;i<array.length();i++)
            {
                ArrayList<ContentValues> cons = new ArrayList<ContentValues>();
                JSONObject o = array.getJSONObject(i);
                // Area id and name are copied onto every test row of that area.
                String cityId = o.getString("areaId");
                String cityName = o.getString("areaName");

                JSONArray areaArray = o.getJSONArray("subservices");


                for(int j=0;j<areaArray.length();j++)
                {
                    ContentValues appCon = new ContentValues();
                    JSONObject singleArea = areaArray.getJSONObject(j);
                    String labCode = singleArea.getString("id");
                    String labName = singleArea.getString("name");
                    String labCost = singleArea.getString("cost");

                    appCon.put("diag_cityid",cityId);
                    appCon.put("diag_cityname",cityName);

                    appCon.put("diag_labcode",labCode);
                    appCon.put("diag_labtest", labName);
                    appCon.put("diag_price", labCost);
                    // Every row from this endpoint is stored with the text "false", not a boolean.
                    appCon.put("diag_ispackage", "false");
                    cons.add(appCon);
                }
                batches.add(cons);

            }
            App.getDb().deleteAllIndividualtest();
            for (ArrayList<ContentValues> batch : batches) {
                // CONFLICT_REPLACE makes a row that clashes with a stored one on a unique key
                // overwrite it instead of failing the insert.
                App.getDb().insertDiagnostics(batch, SQLiteDatabase.CONFLICT_REPLACE);
            }


            return Response.success(appObj,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e("", "Diagnostic api exception : " + e);
        } catch (Exception e) {

            Log.e("", "Diagnostic api exception : " + e);
        }
        // Reached only after a failure has been logged; no parsed object is handed to
        // deliverResponse.
        return null;


    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {

        listener.onResponse(jsonObject);

    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try{

            // networkResponse is null when no reply arrived, for example on a timeout; the
            // resulting exception is swallowed here.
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

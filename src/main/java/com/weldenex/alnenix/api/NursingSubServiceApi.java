/*
 * Downloads nursing subservices and replaces the stored nursing subservice rows with one row per
 * area and subservice pair. The URL is fixed except for the encoded service id and is built once
 * during construction. parseNetworkResponse sends the status code to Utils.sendLogoutBroadCast,
 * parses every area into rows, then clears and rewrites the table before returning the body. Any
 * parse or database failure becomes a ParseError for the error listener. Each request carries the
 * DEVICE_ID header.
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NursingSubServiceApi extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    int start = 0;
    String cityId;
    public NursingSubServiceApi(Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(Method.GET, getApiUrl(), errorListener);
        listener = reponseListener;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));
    }

    /**
     * Only serviceId 1 is ever requested. The base URL gets data=%7B%22serviceId%22%3A1%7D
     * appended to it.
     */
    static String getApiUrl() {
        String dummy = "https://api.homecare.example/patientapp/subService/get?version=5&data=";
        JSONObject o = new JSONObject();
        try {
            o.put("serviceId", 1);
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            dummy += encoded_params;

            Log.d("nurseapi",dummy);

        } catch (Exception e) {
        }

        return dummy;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {
        }
        try {
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            JSONArray array = appObj.getJSONArray("result");
            Log.i("", " array "+array);
            // All areas are parsed before the rows are cleared. A failure partway leaves the
            // stored rows untouched, and a parse error is returned.
            ArrayList<ArrayList<ContentValues>> allCons = new ArrayList<ArrayList<ContentValues>>();

            for(int i=0;i<array.length();i++){
                ArrayList<ContentValues> cons = new ArrayList<ContentValues>();

                JSONObject o = array.getJSONObject(i);
                // getString throws on a missing areaId or areaName, failing the whole response. It
                // also turns numeric values into strings, so areaId 2 is stored as "2".
                String cityId = o.getString("areaId");
                String cityName = o.getString("areaName");

                JSONArray areaArray = o.getJSONArray("subservices");
                for(int j=0;j<areaArray.length();j++){
                    // Area id and name are repeated in every subservice row, so an area with 4
                    // subservices yields 4 rows.
                    ContentValues appCon = new ContentValues();

                    JSONObject singleArea = areaArray.getJSONObject(j);
                    // id, name and cost are all required. Any one missing in any area aborts the
                    // response before the table is cleared.
                    String subCode = singleArea.getString("id");
                    String subName = singleArea.getString("name");
                    String subCost = singleArea.getString("cost");

                    appCon.put("nurse_sub_cityId",cityId);
                    appCon.put("nurse_sub_cityName",cityName);
                    appCon.put("nurse_sub_id",subCode);
                    appCon.put("nurse_sub_name",subName);
                    appCon.put("nurse_sub_cost",subCost);

                    cons.add(appCon);

                }

                allCons.add(cons);

            }

            //db insert
            App.getDb().deleteNursingSubService();
            // Each area's rows go in a separate insert call with CONFLICT_REPLACE, after the table
            // has been cleared.
            for (ArrayList<ContentValues> cons : allCons) {
                App.getDb().insertNurserSubservice(cons, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // The listener gets the whole response object, not the stored rows.
            return Response.success(appObj,HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e("", "Diagnostic api exception : "+e);
            return Response.error(new ParseError(e));
        } catch(Exception e){
            Log.e("", "Diagnostic api exception : "+e);
            return Response.error(new ParseError(e));
        }

    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    /**
     * networkResponse is null for timeouts and connection failures. The exception this raises is
     * swallowed, so the error is still returned.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
        } catch (Exception e) {
        }
        return volleyError;
    }

    /**
     * Replaces Volley's default headers with DEVICE_ID alone.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

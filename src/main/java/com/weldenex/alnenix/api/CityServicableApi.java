/*
 * Fetches every city together with its services and per-unit cost, and stores them as rows in a
 * local table before returning the array. The query asks for all entries and carries no user
 * fields, so it works when no user is loaded, and each request sends a DEVICE_ID header. Each
 * response, and each error that has a status code, passes through Utils.sendLogoutBroadCast first.
 * Each array element becomes one row keyed by its id, holding the city name, service id and name,
 * and cost.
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

//city get
public class CityServicableApi extends Request<JSONArray> {

    private static final String TAG = "CityServicableAPI";

    private Response.Listener<JSONArray> listener;


    public CityServicableApi(Response.Listener<JSONArray> listener
            , Response.ErrorListener errorListener) {
        super(Method.GET, getApiUrl(), errorListener);
        this.listener = listener;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Unless encoding throws, the data value is the same on every call: {"getAll":"true"} encodes
     * to %7B%22getAll%22%3A%22true%22%7D. It starts as an empty data=, so an encoding failure
     * still yields a URL that can be sent.
     */
    static String getApiUrl() {

        String api_name = "cities/get";
        String URL = "https://api.health-app.example/patientapp/" + api_name;
        String dummy = URL + "?version=2&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("getAll", "true");
            final String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            dummy = dummy + encoded_params;
        } catch (Exception e) {

        }

        return dummy;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try{
            Utils.sendLogoutBroadCast(App.getAppContext(),response.statusCode);
        }catch (Exception e){

        }

        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONArray appObj = new JSONArray(jsonString);
            try {
                // Read-then-replace: every row is read before the old rows are deleted. A missing
                // field in any element stops the loop, leaves the old rows in place, and the array
                // is still returned as a success.
                ArrayList<ContentValues> cons = new ArrayList<>();
                for (int i = 0; i < appObj.length(); i++) {
                    ContentValues appCon = new ContentValues();
                    JSONObject o = appObj.getJSONObject(i);
                    String name = o.getString("name");
                    String cost = o.getString("costPerUnit");
                    String serviceId = o.getString("serviceId");
                    String service = o.getString("service");
                    // This only logs. The match ignores case, so "Bangalore" with service id "2"
                    // is logged too, and the row is built the same way either way.
                    if(name.equalsIgnoreCase("bangalore") && "2".equalsIgnoreCase(serviceId)) {
                        Log.v(TAG, "cost : " + cost + "city name : " + name + " service id : " + serviceId);
                    }
                    String id = o.getString("id");
                    // Row values stay strings: cost goes in exactly as read from costPerUnit, with
                    // no number conversion here.
                    appCon.put("id", id);
                    appCon.put("city_name", name);
                    appCon.put("service_id", serviceId);
                    appCon.put("service_name", service);
                    appCon.put("cost", cost);
                    cons.add(appCon);
                }
                App.getDb().deleteCitiesServices();
                App.getDb().insertCitiesService(cons, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e){
                e.printStackTrace();
            }

            return Response.success(appObj,
                    HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e) {
            Log.e("", "city api exception : " + e);
            return Response.error(new ParseError(e));
        }catch (Exception e){
            Log.e("", "city api exception : " + e);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray jsonObject) {
        listener.onResponse(jsonObject);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // The broadcast and both logs share one try. When networkResponse is null, as on a
        // timeout, the broadcast line throws first and neither log line runs. The error is
        // returned unchanged in every case.
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
            Log.e("", "Volley Error          : " + volleyError.getMessage());
            Log.e("", "Volley error response : " + volleyError.networkResponse.statusCode);
        }catch(Exception e){

        }

        return volleyError;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The header map is new on each call and holds only DEVICE_ID.
        HashMap<String, String> params = new HashMap<>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

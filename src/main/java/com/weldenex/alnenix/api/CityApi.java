/*
 * Fetches the list of cities as a JSON array and keeps a local copy of it in the app database
 * before passing the array on. The URL carries the user's patient id and app key, and each request
 * adds a DEVICE_ID header. Each response, and each error that has a status code, is first handed
 * to Utils.sendLogoutBroadCast, so the logout check runs before any parsing or error delivery.
 * Parsing then rewrites the city table and returns the array, which deliverResponse passes to the
 * listener.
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
public class CityApi extends Request<JSONArray> {

    private Response.Listener<JSONArray> listener;

    private static final String TAG = "CityApi";

    public CityApi(Response.Listener<JSONArray> listener
            , Response.ErrorListener errorListener, int serviceId) {
        super(Request.Method.GET, getApiUrl(serviceId), errorListener);
        this.listener = listener;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Starts from the URL with an empty data parameter, so if building or encoding the JSON
     * throws, the request still goes out ending at data=. With a user the data value is the UTF-8
     * URL-encoded JSON text; without one it is %7B%7D.
     */
    static String getApiUrl(int serviceId) {
        String api_name ;
        api_name = "cities/get";
        String URL = "https://api.health-app.example/patientapp/" + api_name;
        String dummy = URL + "?version=2&data=";
        try {
            JSONObject o = new JSONObject();
            if (App.getCurrentUser() != null){
                o.put("patientId", App.getCurrentUser().getPatientid());
                o.put("appKey", App.getCurrentUser().getAppkey());
            }
            final String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            dummy = URL + "?version=2&data=" +
                    encoded_params;
            Log.d(TAG, "getApiUrl: "+URL);
        } catch (Exception e) {

        }

        return dummy;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // Errors from the logout broadcast are swallowed, so a broadcast problem does not stop the
        // body from being parsed.
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(),response.statusCode);
        }catch (Exception e){

        }
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONArray appObj = new JSONArray(jsonString);
            Log.e(" ", "city api ex " + jsonString);
            Log.d("city", "city api ex " + jsonString);
            // The cached city table is replaced, not merged: every row is deleted before the new
            // ones are inserted. Both happen only after the whole array is read. An element
            // missing "name" or "id" therefore leaves the old rows in place, while the inner catch
            // still lets the parsed array return as a success.
            try {
                ArrayList<ContentValues> cons = new ArrayList<>();
                for (int i = 0; i < appObj.length(); i++){
                    ContentValues appCon = new ContentValues();
                    JSONObject o = appObj.getJSONObject(i);
                    String name = o.getString("name");
                    String id = o.getString("id");
                    appCon.put("city_id", id);
                    appCon.put("city_name", name);
                    cons.add(appCon);
                }
                App.getDb().deleteCities();
                App.getDb().insertCities(cons, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e){
                Log.e("", "e " + e);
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
        // volleyError.networkResponse is null when no response arrived, such as on a timeout or a
        // lost connection. The catch then skips the logout check, and the error is still returned
        // unchanged.
        try{
            Utils.sendLogoutBroadCast(App.getAppContext(),volleyError.networkResponse.statusCode);
        }catch (Exception e){

        }

        // Logging has its own try, so the message line is still written when networkResponse is
        // null and only the status line fails.
        try {
            Log.e("", "Volley Error          : " + volleyError.getMessage());
            Log.e("", "Volley error response : " + volleyError.networkResponse.statusCode);
        }catch(Exception e){

        }

        return volleyError;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only DEVICE_ID is sent; no Authorization header is added for this request.
        HashMap<String, String> params = new HashMap<>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

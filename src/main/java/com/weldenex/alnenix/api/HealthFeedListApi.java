/*
 * Fetches a fixed JSON array of health feed items and copies each item's id, title, description,
 * image, link, tags and category into table_health_feed, replacing its previous contents. It then
 * passes the array to the listener. The URL does not depend on the user or on any argument, and no
 * extra headers are sent.
 */
package com.weldenex.alnenix.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.app.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthFeedListApi extends Request<JSONArray> {

    private Response.Listener<JSONArray> listener;

    public HealthFeedListApi(Response.Listener<JSONArray> result, Response.ErrorListener error) {
        // getApiUrl is static so it can supply the URL inside the super call.
        super(Method.GET, getApiUrl(), error);
        this.listener = result;
        setRetryPolicy(new DefaultRetryPolicy(API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    static String getApiUrl() {

        return "https://api.myjson.com/bins/34o6z";
    }

    /**
     * Timeout for this request type only; read when the constructor sets the retry policy.
     */
    public static int API_TIMEOUT_MS = 20000;

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {

            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONArray jsonArray = new JSONArray(jsonString);
            ArrayList<ContentValues> cons = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString returns an empty string for a missing key, so incomplete items are
                // still stored with blank columns instead of failing the batch.
                JSONObject obj = jsonArray.optJSONObject(i);
                ContentValues con = new ContentValues();
                con.put("feed_id", obj.optString("feed_id"));
                con.put("feed_title", obj.optString("feed_title"));
                con.put("feed_description", obj.optString("feed_description"));
                con.put("feed_image", obj.optString("feed_image"));
                con.put("feed_link", obj.optString("feed_link"));
                // The JSON key is feed_tags, but the column is feed_tag.
                con.put("feed_tag", obj.optString("feed_tags"));
                con.put("feed_category", obj.optString("feed_category"));
                cons.add(con);
            }
            // The delete runs even when the array is empty, so an empty reply clears the stored
            // feed. The table name is passed explicitly to both calls.
            App.getDb().deleteHealthFeed("table_health_feed");
            App.getDb().insertHealthFeed("table_health_feed", cons, SQLiteDatabase.CONFLICT_REPLACE);
            return Response.success(jsonArray,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            Log.e("", "health feed api exception : " + e);
        }
        return null;
    }

    @Override
    protected void deliverResponse(JSONArray jsonObject) {
        listener.onResponse(jsonObject);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Logs the error; when there is no network response, the statusCode read throws and is
        // ignored.
        try {
            Log.e("", "Volley Error          : " + volleyError.getMessage());
            Log.e("", "Volley error response : " + volleyError.networkResponse.statusCode);
        } catch (Exception e) {
        }
        return volleyError;
    }
}

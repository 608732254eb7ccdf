/*
 * Downloads the health feed categories as a JSON array and turns each real category into a row
 * with an id, name, image and a 0/1 selected flag. Those rows replace the stored category table,
 * and the parsed array is then delivered to the listener unchanged. When a current user exists,
 * the URL carries that user's patient id and app key; otherwise the bare category URL is used.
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
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthFeedCategoryApi extends Request<JSONArray> {

    private Response.Listener<JSONArray> listener;

    public HealthFeedCategoryApi(Response.Listener<JSONArray> result, Response.ErrorListener error) {
        // getApiUrl runs once here, so the user values in the URL are fixed when the request is
        // constructed.
        super(Method.GET, getApiUrl(), error);
        this.listener = result;
        // Uses this class's own 20000 ms timeout, not Constants.API_TIMEOUT_MS.
        setRetryPolicy(new DefaultRetryPolicy(API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    static String getApiUrl() {

        String URL;

        if (App.getCurrentUser() != null) {
            URL = Constants.healthfeedCategoryURL
                    + "/?patient_id="
                    + App.getCurrentUser().getPatientid()
                    + "&app_key="
                    + App.getCurrentUser().getAppkey();
        } else {
            URL = Constants.healthfeedCategoryURL;
        }

        Logger.v("FEED_CATEGORY", URL);
        return URL;
    }

    /**
     * Public and non-final; its value is read when a request is constructed, so a change affects
     * only later requests.
     */
    public static int API_TIMEOUT_MS = 20000;

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger.v("FEED_CATEGORY_RESPONSE", jsonString);
            JSONArray jsonArray = new JSONArray(jsonString);

            ArrayList<ContentValues> cons = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                // Entries that carry a message key are skipped and never stored.
                if (obj.has("message")) {
                    continue;
                }
                ContentValues con = new ContentValues();
                con.put("feed_cat_id", obj.optString("id"));
                con.put("feed_cat_name", obj.optString("name"));
                // An image_url equal to the text false, in any letter case, is replaced by a fixed
                // default image address.
                if (obj.optString("image_url").equalsIgnoreCase("false")) {
                    con.put("feed_cat_image", "http://content.stage.carehub.example/wp-content/uploads/2016/08/eldercare.jpg");
                } else {
                    con.put("feed_cat_image", obj.optString("image_url"));
                }
                if (obj.has("selected")) {
                    // Only the text true, in any case, gives 1; false, any other value, or a
                    // missing key gives 0. optString turns a JSON boolean true into "true", so
                    // both forms count.
                    if (obj.optString("selected").equalsIgnoreCase("true")) {

                        con.put("feed_cat_selected", "1");
                    } else {
                        con.put("feed_cat_selected", "0");
                    }
                } else {
                    con.put("feed_cat_selected", "0");
                }
                cons.add(con);
            }
            // The table is cleared and refilled only when at least one row was built, so a reply
            // made only of message entries, e.g. [{"message":"x"}], leaves the old categories in
            // place.
            if (cons.size() > 0) {
                App.getDb().deleteHealthFeedCategory();
                App.getDb().insertHealthCategory(cons, SQLiteDatabase.CONFLICT_REPLACE);
            }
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
        // Logs the message and status code; the missing-response case throws on statusCode and is
        // ignored.
        try {
            Log.e("", "Volley Error          : " + volleyError.getMessage());
            Log.e("", "Volley error response : " + volleyError.networkResponse.statusCode);
        } catch (Exception e) {
        }
        return volleyError;
    }
}

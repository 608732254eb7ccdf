/*
 * Builds a GET request that asks the server to redeem a number of cherish points for the current
 * user, with every argument packed into the URL rather than a body. The URL comes from a static
 * helper because it must exist before the superclass constructor runs, ahead of any field
 * assignment. Volley then parses the reply body into a JSONObject and hands it to the stored
 * listener through deliverResponse.
 */
package com.weldenex.alnenix.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CherishRedeemApi extends Request<JSONObject> {

    private Context context;
    Response.Listener<JSONObject> listener;
    int pointToRedeem;
    int totalPoint;

    public CherishRedeemApi(Context context, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, int pointToRedeem, String totalPoint) {
        super(Method.GET, getApiUrl(pointToRedeem, totalPoint), errorListener);
        this.context = context;
        this.listener = listener;
        this.pointToRedeem = pointToRedeem;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Fills a JSONObject, URL-encodes its text as UTF-8 and appends it as the data parameter.
     * maxPoints is the caller's string as given, while amount turns the int into text: 50 becomes
     * "50", so {"amount":"50"} encodes to %7B%22amount%22%3A%2250%22%7D. With no current user the
     * object stays empty and data is %7B%7D. If building or encoding throws, the URL ends at
     * data=.
     */
    private static String getApiUrl(int pointToRedeem, String totalPoint) {
        String URL;
        URL = "https://api.health-app.example/patientapp/cherishScore/redeem?version=8&data=";
        try {
            JSONObject o = new JSONObject();
            if (App.getCurrentUser() != null){
                o.put("patientId", App.getCurrentUser().getPatientid());
                o.put("appKey", App.getCurrentUser().getAppkey());
                o.put("maxPoints", totalPoint);
                o.put("amount", "" + pointToRedeem);
            }
            final String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            URL = URL + encoded_params;
        } catch (Exception e) {

        }
        return URL;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            return Response.success(appObj,
                    HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e) {
            Log.e("", "city api exception : " + e);
        }catch (Exception e){
            Log.e("", "city api exception : " + e);
        }
        return null;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

}

/*
 * Requests the patient's notifications and passes the parsed JSON straight to the listener without
 * storing it. The constructor's super call runs getApiUrl once, encoding patient id, app key and a
 * paging window into the data parameter. Response and error paths send status codes to
 * Utils.sendLogoutBroadCast, and every request carries the DEVICE_ID header.
 */
package com.weldenex.alnenix.api;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationApi extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;

    public NotificationApi(Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(Method.GET, getApiUrl(), errorListener);
        listener = reponseListener;
        // Allows at most two attempts, the second with a doubled timeout.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));
        Log.e("", "Notification API requested");

    }

    /**
     * Only items from start 0 to end 50 are ever requested. If building the params throws, for
     * example when App.getCurrentUser() is null, the fallback is the bare path with no host.
     */
    static String getApiUrl() {
        String api_name = "notification/get?data=";
        String URL;
        try{
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey",App.getCurrentUser().getAppkey());
            o.put("start",0);
            o.put("end",50);
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            // Only api_name is logged on the next line, so the encoded patient id and app key stay
            // out of the log.
            URL = "https://api.homecare.example/patientapp/"+api_name+encoded_params;
            Log.e("", "Notifocation api : "+api_name);
        }catch (Exception e){
            URL = api_name;
            Log.e("", "Notifocation api url : "+e);
        }
        return URL;
    }

    /**
     * No fields are checked, so any well-formed JSON object body counts as a success.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {
        }
        try {
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            return Response.success(appObj,HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e("", "Notifocation api exception : "+e);
        } catch(Exception e){
            Log.e("", "Notifocation api exception : "+e);
        }
        // A body that is not valid JSON is reported as a parse error.
        return Response.error(new ParseError(response));
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    /**
     * When no HTTP reply arrived, networkResponse is null. The resulting exception is swallowed
     * and the error is returned unchanged.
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

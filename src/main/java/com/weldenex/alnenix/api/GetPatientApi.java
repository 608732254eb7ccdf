/*
 * Fetches a list of patients from a URL given by the caller and turns it into User objects for the
 * listener, without touching the local database. A body with a status key is taken as a server
 * message. Status 500 with "No patient found." yields a null list, and any other message yields an
 * empty list. Otherwise each patients entry becomes a User through optString, so absent fields
 * become empty strings. Other parse failures reach the error listener as a ParseError.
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
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPatientApi extends Request<ArrayList<User>> {

    /**
     * May receive null when the server reports that no patient was found.
     */
    private Response.Listener<ArrayList<User>> listener;


    public GetPatientApi(Response.Listener<ArrayList<User>> listener,
                                Response.ErrorListener errorListener,String url){
        super(Method.GET,url,errorListener);

        this.listener=listener;
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,1,1.0f));
    }

    @Override
    protected Response<ArrayList<User>> parseNetworkResponse(NetworkResponse response) {
        try{

            Utils.sendLogoutBroadCast(App.getAppContext(),response.statusCode);
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject appObj = new JSONObject(jsonString);
            JSONArray array;

            ArrayList<User> patList = new ArrayList<>();

            // When status is present, any patients array in the same body is ignored.
            boolean hasmessage=appObj.has("status");
            if(hasmessage){

                String status = appObj.optString("status");
                String message  = appObj.optString("message");
                // Both checks ignore case, so status "500" with "no patient found." also gives
                // null.
                if(status.equalsIgnoreCase("500") && message.equalsIgnoreCase("No patient found."))
                    patList = null;

            }
            else {
                // optJSONArray returns null when patients is missing. The length() call then
                // throws, and the request fails with a parse error.
                array = appObj.optJSONArray("patients");
                for (int i = 0; i < array.length(); i++) {
                    User patient = new User();
                    JSONObject e = array.getJSONObject(i);


                    patient.setPatientid(e.optString("customerId"));
                    patient.setName(e.optString("name"));
                    patient.setPhone(e.optString("mobileNumber"));
                    patient.setAltphoneno(e.optString("phoneNumber"));
                    patient.setAreaName(e.optString("areaName"));
                    patient.setEmail(e.optString("emailId"));
                    patient.setCreatedOn(e.optString("createdOn"));
                    patient.setAppkey(e.optString("appKey"));
                    
                    patList.add(patient);
                }
            }




            return Response.success(patList,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // This case falls through to return null below instead of producing a ParseError.
            Log.e("", "Getpatient api exception : " + e);
        } catch (Exception e) {

            Log.e("", "Getpatient api exception : " + e);
            // A ParseError sends the failure to the error listener instead of the response
            // listener.
            return Response.error(new ParseError(e));
        }
        return null;
    }

    @Override
    protected void deliverResponse(ArrayList<User> patList) {

        listener.onResponse(patList);
    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try{

            // networkResponse is null when no reply arrived; the exception this causes is
            // swallowed.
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

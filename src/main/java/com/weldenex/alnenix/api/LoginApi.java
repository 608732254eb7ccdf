/*
 * Posts a login JSON body, and while parsing the reply stores the patient's addresses and rewrites
 * the signed-in user record before the listener sees the response. It extends Volley's
 * JsonObjectRequest, so the request body is sent as JSON and the final parse is left to the
 * superclass after the database work. The target URL is supplied by the caller rather than built
 * here. Status codes from responses and errors go to Utils.sendLogoutBroadCast, and each request
 * carries the DEVICE_ID header from App.deviceId.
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
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginApi extends JsonObjectRequest {

    private static final String TAG = "LoginAPI";
    /**
     * Kept alongside the superclass copy because deliverResponse is overridden to call this field.
     */
    Response.Listener<JSONObject> listener;

    public LoginApi(String URL, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, URL, jsonRequest, listener, errorListener);
        this.listener = listener;
        // Allows at most two attempts. The second waits twice Constants.API_TIMEOUT_MS because the
        // multiplier of 1.0 is applied to the current timeout.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));
    }

    /**
     * Here the logout broadcast sits inside the main try. If it throws, the address and user
     * writes are skipped and only the superclass parse at the end runs.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(jsonString);
            Log.v(TAG, "login response status : "+jsonObject.optString("status"));
            Logger.e(TAG, "Login API response status : "+jsonObject.optString("status"));

            // optJSONObject returns null when "patient_details" is missing. The optString calls on
            // it further down then throw, and the catch absorbs that after the addresses are
            // written but before the user row is touched.
            JSONObject patient_details_json = jsonObject.optJSONObject("patient_details");

            //get patient address json array
            JSONArray jarr = jsonObject.optJSONArray("patient_address");

            ArrayList<ContentValues> conList = new ArrayList<ContentValues>();
            ContentValues appCon;

            // If "patient_address" is absent, jarr is null and no addresses are added.
            for(int i=0;jarr!=null && i<jarr.length();i++){


                // A non-object element yields null here. The next line would then throw,
                // abandoning the remaining addresses and the user update.
                JSONObject array_obj = jarr.optJSONObject(i);

                String address_id = array_obj.optString("id");
                String address = array_obj.optString("address");
                String patient_id = array_obj.optString("patientId");
                String location = array_obj.optString("location");
                String locality = array_obj.optString("locality");
                // optInt returns 0 for a missing or non-numeric cityId, so such addresses are
                // stored with city 0.
                Integer cityID = 0;
                try{
                    cityID = array_obj.optInt("cityId");
                }catch (Exception e){
                }

                String latitude = array_obj.optString("latitude");
                String longitude = array_obj.optString("longitude");
                // Stored as an integer flag; a missing or non-numeric value becomes 0.
                Integer id_primary = array_obj.optInt("is_primary");
                String updated_on = array_obj.optString("updated_on");





                //ContentValues
                    appCon = new ContentValues();
                    appCon.put("patient_id", patient_id);
                    appCon.put("address_id", address_id);
                    appCon.put("address", address);
                    appCon.put("location", location);
                    appCon.put("locality", locality);
                    appCon.put("cityid", cityID);
                    appCon.put("latitude", latitude);
                    appCon.put("longitude", longitude);
                    appCon.put("isprimary", id_primary);
                    appCon.put("updateon", updated_on);
                    // optInt returns 0 when is_deleted is missing, empty or not numeric.
                    appCon.put("isdeleted", array_obj.optInt("is_deleted"));

                // All addresses are collected first and written in one insertAddress call with
                // CONFLICT_REPLACE.
                conList.add(appCon);

                }
                //DB insert
                App.getDb().insertAddress(conList,SQLiteDatabase.CONFLICT_REPLACE);



                //ContentValues

                appCon = new ContentValues();

                // The user row is built from patient_details, with relation fixed to "Self" and
                // is_signedin set to 1. appkey comes from the top level of the response, not from
                // patient_details.
                appCon.put("patientid", patient_details_json.optString("patientId"));
                appCon.put("is_signedin",1);
                appCon.put("name",patient_details_json.optString("name"));
                appCon.put("gender",patient_details_json.optString("gender"));
                appCon.put("relation","Self");
                appCon.put("email",patient_details_json.optString("emailId"));
                appCon.put("phoneno",patient_details_json.optString("mobileNumber"));
                appCon.put("altphoneno",patient_details_json.optString("phoneNumber"));
                appCon.put("age",patient_details_json.optString("approximateAge"));
                appCon.put("profile_image",patient_details_json.optString("image"));
                appCon.put("area",patient_details_json.optString("area"));
                appCon.put("appkey",jsonObject.optString("appKey"));

                //DB insert
                App.getUserDb().deleteUser();

                // deleteUser runs before this insert, and loadCurrentUser runs only after it.
                // Whatever loadCurrentUser reads therefore already includes the new row.
                App.getUserDb().insertUser(appCon,SQLiteDatabase.CONFLICT_REPLACE);
                App.loadCurrentUser();

        } catch(Exception e){
            e.printStackTrace();
        }

        // The superclass decodes the body again and returns either the JSON object or a
        // ParseError. This happens whether or not the database writes above succeeded.
        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    /**
     * networkResponse is null when no HTTP reply arrived. The resulting exception is swallowed, so
     * only errors with a status code reach the logout check.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
        } catch (Exception e) {
        }
        Log.e("", "PUT OTP Volley Error : "+volleyError);
        return super.parseNetworkError(volleyError);
    }

    /**
     * Replaces Volley's default headers with DEVICE_ID alone. The JSON content type still comes
     * from JsonRequest's getBodyContentType, not from this map.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DEVICE_ID", App.deviceId);
        return params;
    }
}

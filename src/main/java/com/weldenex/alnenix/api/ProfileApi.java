/*
 * Downloads the signed-in patient's profile and rebuilds the local user and address tables from it
 * while Volley parses the response. The parser builds one row for the patient, rows for other
 * patients who share the number, and rows for listed relations. It then deletes the user table,
 * inserts all the rows and reloads the current user, so the address pass reads the new patient id.
 * Addresses are deleted and then rebuilt from the patient's addresses array; if that pass fails,
 * the insert is skipped but success is still returned. The response path and the error path both
 * pass the HTTP status code to a logout broadcast helper and ignore any exception it throws.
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
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileApi extends Request<JSONObject> {

    private static final String TAG = "ProfileAPI";
    private Response.Listener<JSONObject> listener;
    /**
     * Stored as the signed-in patient's app key. It comes from the caller, not from the response.
     */
    private String mAppkey;

    /**
     * @param listener      success Listener
     * @param errorListener Error Listener
     * @param url           API URL
     * @param appKey        app key of family member
     */
    public ProfileApi(Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener, String url, String appKey) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        // Uses the shared timeout constant and allows one retry.
        setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mAppkey = appKey;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Runs for every successful response, before any parsing. The empty catch keeps a
            // failure here from stopping the profile update.
            Utils.sendLogoutBroadCast(App.getAppContext(), response.statusCode);
        } catch (Exception e) {

        }
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = new JSONObject(jsonString);
            // Parse data and update SQLITE
            ArrayList<ContentValues> conList = new ArrayList<>();

            // optJSONArray returns null when a key is missing, and the matching loop below is then
            // skipped.
            JSONArray relationArray = obj.optJSONArray("patient_relation");
            JSONArray same_number_patients = obj.optJSONArray("same_number_patients");
            // patient details parsed here to update user table
            JSONObject userObj = obj.optJSONObject("patient_details");
            JSONObject refObj = obj.optJSONObject("referal_code");
            // These defaults are used when referal_code is missing, and also key by key when the
            // object exists but lacks code or amount.
            String promo = "HOMECARE";
            String refPrice = "100";
            if (refObj != null) {
                promo = refObj.optString("code", "HOMECARE");
                refPrice = refObj.optString("amount", "100");
            }
            // Falls back to the same default text as the promo code, not to a number.
            String refSen = obj.optString("referal_amount", "HOMECARE");
            // If patient_details is missing, userObj is null and this throws. The outer catch then
            // returns null before deleteUser runs, so the stored users are kept.
            String patId = userObj.optString("patientId");
            ContentValues userCon = new ContentValues();
            // Only this row is marked as signed in with relation Self; the other two lists store
            // 0.
            userCon.put("is_signedin", 1);
            userCon.put("relation", "Self");
            userCon.put("phoneno", userObj.optString("mobileNumber"));
            userCon.put("altphoneno", userObj.optString("phoneNumber"));
            userCon.put("email", userObj.optString("emailId"));
            userCon.put("name", userObj.optString("name"));
            userCon.put("patientid", userObj.optString("patientId"));
            userCon.put("dob", userObj.optString("dateOfBirth"));
            userCon.put("appkey", mAppkey);
            // The text "null", in any case, is stored as "No Address"; an empty or missing area is
            // stored as an empty string.
            if (userObj.optString("area").equalsIgnoreCase("null"))
                userCon.put("area", "No Address");
            else
                userCon.put("area", userObj.optString("area"));
            userCon.put("profile_image", userObj.optString("image"));
            userCon.put("gender", userObj.optString("gender"));
            Log.d("ProfileAPI", "gender : " + userObj.optString("gender"));
            // optInt stores 0 when approximateAge is missing or not numeric.
            userCon.put("age", userObj.optInt("approximateAge"));
            userCon.put("referral", promo);
            userCon.put("referral_sentence", refSen);
            userCon.put("referral_price", refPrice);
            userCon.put("chat_config", userObj.optString("chat_config", ""));
            conList.add(userCon);

            if (same_number_patients != null) {
                for (int i = 0; i < same_number_patients.length(); i++) {
                    JSONObject same_numberObj = same_number_patients.getJSONObject(i);
                    // Skips the signed-in patient's own entry by comparing customerId with
                    // patientId, ignoring case.
                    if (!patId.equalsIgnoreCase(same_numberObj.optString("customerId"))) {
                        ContentValues sameCon = new ContentValues();
                        sameCon.put("patientid", same_numberObj.optString("customerId"));
                        sameCon.put("is_signedin", 0);
                        sameCon.put("relation", "other");
                        sameCon.put("name", same_numberObj.optString("name"));
                        sameCon.put("email", same_numberObj.optString("emailId"));
                        sameCon.put("phoneno", same_numberObj.optString("mobileNumber"));
                        sameCon.put("altphoneno", same_numberObj.optString("phoneNumber"));
                        // Same "null" to "No Address" rule as the patient row, but read from
                        // areaName.
                        if (same_numberObj.optString("areaName").equalsIgnoreCase("null"))
                            sameCon.put("area", "No Address");
                        else
                            sameCon.put("area", same_numberObj.optString("areaName"));
                        sameCon.put("appkey", same_numberObj.optString("appKey"));
                        sameCon.put("profile_image", same_numberObj.optString("image"));
                        sameCon.put("gender", same_numberObj.optString("gender"));
                        sameCon.put("created_on", same_numberObj.optString("createdOn"));
                        conList.add(sameCon);
                    }
                }
            }

            // patient relation details parsed here and added to the user list
            if (relationArray != null) {
                // Relations are added after the same-number rows, with no check against them for
                // the same patient id.
                for (int i = 0; i < relationArray.length(); i++) {
                    JSONObject relationobj = relationArray.getJSONObject(i);
                    ContentValues appCon = new ContentValues();
                    appCon.put("patientid", relationobj.optString("rel_patientId"));
                    appCon.put("is_signedin", 0);
                    appCon.put("name", relationobj.optString("rel_name"));
                    appCon.put("gender", relationobj.optString("rel_gender"));
                    appCon.put("relation", relationobj.optString("rel_relationship"));
                    appCon.put("email", relationobj.optString("rel_emailId"));
                    appCon.put("phoneno", relationobj.optString("rel_mobileNumber"));
                    appCon.put("altphoneno", relationobj.optString("rel_phoneNumber"));
                    // Age is stored here as a string, while the patient row stores an int.
                    appCon.put("age", relationobj.optString("rel_age"));

                    // Relations use rel_city for the area, with the same "null" rule.
                    if (relationobj.optString("rel_city").equalsIgnoreCase("null"))
                        appCon.put("area", "No Address");
                    else
                        appCon.put("area", relationobj.optString("rel_city"));

                    appCon.put("profile_image", relationobj.optString("image"));
                    appCon.put("appkey", relationobj.optString("app_key"));

                    conList.add(appCon);
                }
            }

            // update the user table in SQLITE
            // delete user
            App.getUserDb().deleteUser();

            // insert user
            App.getUserDb().insertUserlist(conList, SQLiteDatabase.CONFLICT_REPLACE);
            // Must follow the insert, because the address loop reads getCurrentUser for the
            // patient id of every address row.
            App.loadCurrentUser();

            //  Parsing starts for address api
            JSONArray addressArrays = userObj.optJSONArray("addresses");
            // Runs outside the inner try, so stored addresses are deleted even if parsing the new
            // ones then fails.
            App.getDb().deleteAddress();
            ArrayList<ContentValues> addressTableCons = new ArrayList<>();
            // Any failure in this block stops the address pass only; the profile still counts as a
            // success.
            try {
                // A missing addresses array leaves addressArrays null, and length() throws into
                // the inner catch.
                for (int i = 0; i < addressArrays.length(); i++) {
                    JSONObject addressArray = addressArrays.getJSONObject(i);
                    String patientId = App.getCurrentUser().getPatientid();
                    // getString throws when any of these keys is missing, which drops every
                    // address; only type uses optString and may be absent.
                    String adrs_id = addressArray.getString("id");
                    String	adrs = addressArray.getString("address");
                    String pin = addressArray.getString("pinCode");
                    String addLocality = addressArray.getString("locality");
                    String	addCity = addressArray.getString("city");
                    String	location = addressArray.getString("location");
                    String	is_primary= addressArray.getString("is_primary");
                    String	is_deleted = addressArray.getString("is_deleted");
                    String	latitude= addressArray.getString("latitude");
                    String	longitude = addressArray.getString("longitude");
                    String addressType = addressArray.optString("type");

                    ContentValues addressTableCon = new ContentValues();

                    addressTableCon.put("address", adrs);
                    addressTableCon.put("address_id", adrs_id);
                    addressTableCon.put("patient_id", patientId);
                    // Location is trimmed before storing, and the city is trimmed only for the
                    // lookup below.
                    addressTableCon.put("location", location.trim());
                    addressTableCon.put("locality", addLocality);
                    addressTableCon.put("cityname", addCity);
                    addressTableCon.put("latitude", latitude);
                    addressTableCon.put("longitude", longitude);
                    addressTableCon.put("pincode", pin);
                    String cityId_str = App.getDb().getCityId(addCity.trim(), true);
                    int cityId;
                    // An empty or blank lookup result is stored as -1, and a numeric string such
                    // as "12" as 12. Non-numeric text makes parseInt throw, which ends the address
                    // pass.
                    if (cityId_str == null || cityId_str.trim().length() < 1){
                        cityId = -1;
                    }
                    else{
                        cityId = Integer.parseInt(cityId_str);
                    }
                    addressTableCon.put("cityid", cityId);
                    // Integer.valueOf requires numeric text, so a value such as "true" throws and
                    // ends the address pass.
                    addressTableCon.put("isprimary", Integer.valueOf(is_primary));
                    addressTableCon.put("isdeleted", Integer.valueOf(is_deleted));
                    addressTableCon.put("address_type", addressType);

                    addressTableCons.add(addressTableCon);
                    Log.e("pin ",addCity+pin);

                }
                // Addresses are inserted in one batch, only after every entry has parsed.
                App.getDb().insertAddress(addressTableCons, SQLiteDatabase.CONFLICT_REPLACE);
                Logger.v(TAG, "finished parsing profile api");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returned even when the address pass failed, because that failure was caught inside.
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after any failure in parsing, or in the user table update before this point.
        return null;
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            // networkResponse is null for failures with no HTTP reply, such as timeouts. The
            // resulting exception is swallowed, and the error is still returned.
            Utils.sendLogoutBroadCast(App.getAppContext(), volleyError.networkResponse.statusCode);
        } catch (Exception e) {

        }
        return volleyError;
    }
}

/*
 * On each token refresh, stores the new Firebase token under "firebase_token" and registers it
 * with the backend. It sends a gcm/add POST with patient id and app key only when a user is signed
 * in, and always sends a device registration carrying the device id and CleverTap id. The token is
 * also passed to CleverTap. Both requests go on the shared Volley queue, and their results are
 * only logged. The static methods take the token as an argument, so they can also be called
 * outside onTokenRefresh.
 */
package com.weldenex.alnenix.gcm;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.alnenix.porteasupport.Alnenix;
import com.weldenex.alnenix.api.DeviceRegisterApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;

import java.util.HashMap;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Saved before any network call, so the token is kept even if both requests fail.
        App.getPref().put("firebase_token", refreshedToken);

        Log.d(TAG, "Refreshed token received");

        // This guard is needed because updateGcmRegistrationId reads the current user without
        // checking for null.
        if (App.getCurrentUser() != null) {
            updateGcmRegistrationId(refreshedToken);
        }

        updateDeviceId(refreshedToken, getApplicationContext());


        Alnenix.cleverTap.data.pushGcmRegistrationId(refreshedToken, true);

    }

    /**
     * Precondition: App.getCurrentUser() must be non-null, since its fields are read unchecked.
     */
    public static void updateGcmRegistrationId(final String registrationId) {
        Log.d(TAG, "Registering id with server");

        String URL = "";
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        // Concatenating with "" turns a null token into the string "null" in the request body.
        params.put("gcm_key", "" + registrationId);

        String api_name ="gcm/add";
        URL = "https://api.health-app.example/" + "patientapp/" + api_name;

        // The params map becomes the JSON body of the POST. Success and failure are only logged,
        // and nothing retries.
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.e(TAG, "GCM Registration response : " + jsonObject);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "Volley Error for GCM Registration : " + volleyError);
            }
        });
        App.getVolleyQueue().add(api);
    }

    public static void updateDeviceId(String registrationId, final Context context) {
        Log.v(TAG, "inside registerDevice()");

        // The body comes from formJson, which returns null if building it threw; DeviceRegisterApi
        // receives that value unchanged.
        DeviceRegisterApi deviceRegisterApi = new DeviceRegisterApi(context,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v(TAG, response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v(TAG, "error device register");

                    }
                },
                formJson(registrationId, context));

        App.getVolleyQueue().add(deviceRegisterApi);
    }

    /**
     * Builds the device registration body: a deviceDetails object with the app version and an
     * empty imeiNumber, ANDROID_ID as deviceId, an empty referrerDetails, the CleverTap id and the
     * token. patientId and appKey are added only when a user is signed in. Any exception is logged
     * and null is returned in place of a partly built object.
     */
    private static JSONObject formJson(String registrationId, Context context) {
        Log.d(TAG, "formJson: ");
        JSONObject object = null;
        try {
            object = new JSONObject();
            JSONObject deviceDetailObj = new JSONObject();
            deviceDetailObj.put("appVersion", "4.4.2.13");
            deviceDetailObj.put("imeiNumber", "");
            object.put("deviceDetails", deviceDetailObj);
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            object.put("deviceId", android_id);
            object.put("referrerDetails", "");
            object.put("cleverTapId", Alnenix.cleverTap.getCleverTapID());
            object.put("gcm", registrationId);
            if (App.getCurrentUser() != null) {
                object.put("patientId", App.getCurrentUser().getPatientid());
                object.put("appKey", App.getCurrentUser().getAppkey());
            }
            Log.v(TAG, "device register json built");

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            object = null;
        }
        return object;
    }
}

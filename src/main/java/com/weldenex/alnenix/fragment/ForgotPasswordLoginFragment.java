/*
 * Recovers an account by logging in with a one-time password. A 10-character phone is checked
 * against the sign-up endpoint, and a "200" reply hands it to the activity for OTP verification.
 * When the fragment is created with "phone" and "otp" arguments, it instead calls sendLoginbyOTP
 * directly, which posts the code with device details; success leads to loadProfile. The profile
 * reply decides the exit. With exactly one stored user, the fragment finishes login and goes home,
 * or syncs a saved social key first, or returns a result code. With any other count it opens the
 * existing-patients screen. pDialog and fromOTPLogin are shared across these callbacks.
 */
package com.weldenex.alnenix.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alnenix.porteasupport.Alnenix;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.api.LoginApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordLoginFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "ForgotPaswordLoginFragm";

    //widgets
    Button otp_bt;
    EditText phone_et;

    //variables
    private String phone;
    /**
     * Replaced by each request method. Callbacks dismiss whichever dialog is current, so every
     * callback checks it for null first.
     */
    private ProgressDialog pDialog;
    private LoginRegisterActivity parentActivity;

    /**
     * Set to false only when the check endpoint answers "500" with "Not existing patient".
     */
    private boolean userRegistered = true;
    /**
     * Set true when the OTP login request succeeds. It then adds "type":"otp" to the
     * existing-patients handoff and an "otp" flag to the home bundle.
     */
    private boolean fromOTPLogin; //true if user is logging from otp

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_login_forgot_password, container, false);
        // initViews runs before initBundle because initBundle writes into phone_et and may start a
        // login whose callbacks use parentActivity.
        initViews(view);
        initializeToolbar();
        initBundle();
        return view;
    }

    private void initBundle() {
        Log.d(TAG, "initBundle: ");
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("phone")) {
                phone = bundle.getString("phone");
                phone_et.setText(phone);
            }
            // When both phone and otp arguments are present, login starts at once without a button
            // press; the field has already been filled by the check above.
            if (bundle.containsKey("phone") && bundle.containsKey("otp")) {
                Log.d(TAG, "initBundle: send login by otp : " + bundle.getString("phone"));
                sendLoginbyOTP(bundle.getString("phone"), bundle.getString("otp"));
            }
        }
    }

    private void initializeToolbar() {
        ((LoginRegisterActivity) (getActivity())).setToolbar("Recover Account", true);
    }

    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        // Kept for the response callbacks, which call passData and read TO_SCREEN on it.
        parentActivity = (LoginRegisterActivity) getActivity();

        otp_bt = (Button) view.findViewById(R.id.otp_login_bt);
        phone_et = (EditText) view.findViewById(R.id.et_phone);

        otp_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        switch (v.getId()) {
            case R.id.otp_login_bt:
                Utils.hideKeyboard(getActivity());
                Log.d(TAG, "onClick: otp button clicked");
                Tune.getInstance().measureEvent(
                        new TuneEvent("login_with_otp_click").
                                withAttribute2(Utils.getDeviceId(getActivity())));
                try {
                    // Only the length is checked, on the untrimmed text: "98765 43210" is 11
                    // characters and gets the snackbar, while any 10 characters, digits or not, go
                    // on to the server check.
                    if (phone_et.getText().toString() != null && 10 == phone_et.getText().toString().length()) {
                        JSONObject obj = new JSONObject();
                        obj.put("phone", phone_et.getText().toString());
                        isUserRegistered(phone_et.getText().toString(), obj);
                    } else {
                        Utils.showSnackBar("Please enter 10 digit phone number", phone_et);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Posts {"mobile": phone} to the sign-up check. obj is the already-built {"phone": ...}
     * payload that is forwarded when the number is registered.
     */
    private void isUserRegistered(final String phone, final JSONObject obj) {
        Log.v(TAG, "inside isUserRegistered()");
        pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Please Wait");
        pDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);

        String api_name = "signUp/check?version=6";
        String URL = "https://api.carehub.example/patientapp/" + api_name;

        Log.v(TAG, "url : " + URL);
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.v(TAG, "check patient :" + jsonObject);
                        if (pDialog != null)
                            pDialog.dismiss();
                        try {
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            // A "500" with exactly "Not existing patient" asks the user to sign
                            // up, and "200" moves on. Any other status or message only dismisses
                            // the dialog, with no message shown.
                            if (status.equalsIgnoreCase("500") && message.equalsIgnoreCase("Not existing patient")) {
                                userRegistered = false;
                                Log.v(TAG, "500 not registered");
                                Toast.makeText(getActivity(), "Please Sign up, your phone is not registered", Toast.LENGTH_LONG).show();
                            } else if (status.equalsIgnoreCase("200")) {
                                Log.v(TAG, "200 - phone no. is registered");
                                parentActivity.passData(obj.toString(), LoginRegisterActivity.TO_OTP_VERIFICATION_FOR_OTP_LOGIN);
                            }
                        } catch (Exception e) {
                            if (pDialog != null)
                                pDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG, "Volley Error : " + volleyError);
                        if (pDialog != null)
                            pDialog.dismiss();
                    }
                });
        // The timeout comes from Constants.API_TIMEOUT_MS rather than a literal, with Volley's
        // default retries and backoff.
        api.setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getVolleyQueue().add(api);
    }

    /**
     * Public so the fragment can start OTP login from its arguments. It sends phonenumber, otp and
     * deviceId, plus device build details, and on success only sets fromOTPLogin and calls
     * loadProfile; the response body is not read here.
     */
    public void sendLoginbyOTP(final String mobile_no, final String otp) {
        Log.d(TAG, "sendLoginbyOTP: ");
        pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Please Wait");
        pDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("phonenumber", mobile_no);
        params.put("otp", otp);
        params.put("deviceId", Utils.getDeviceId(getActivity()));

        // Build details are collected into their own object and then stored as a single string
        // under phone_details, so the server receives nested JSON as a string value.
        JSONObject infoObj = new JSONObject();
        try {
            infoObj.put("android.os.Build.VERSION.RELEASE", Build.VERSION.RELEASE);
            infoObj.put("android.os.Build.DEVICE", Build.DEVICE);
            infoObj.put("android.os.Build.MODEL", Build.MODEL);
            infoObj.put("android.os.Build.PRODUCT", Build.PRODUCT);
            infoObj.put("android.os.Build.BRAND", Build.BRAND);
        } catch (Exception e) {
        }
        params.put("phone_details", infoObj.toString());

        String api_name = "otp/login?version=5";
        String URL = "https://api.carehub.example/patientapp/" + api_name;
        LoginApi api = new LoginApi(URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (pDialog != null)
                            pDialog.dismiss();
                        try {
                            fromOTPLogin = true;
                            loadProfile(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG, "Volley Error : " + volleyError);
                        if (pDialog != null)
                            pDialog.dismiss();
                        Utils.showSnackBar("Seems like a network issue. Please try in a moment.", phone_et);
                    }
                });
        api.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This call replaces the policy set on the line above, so the request uses a 10000 ms
        // initial timeout.
        api.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getVolleyQueue().add(api);
    }

    /**
     * Fetches the profile of App's current user and chooses where to go next. The only call in
     * this fragment passes false for socialLogin.
     */
    private void loadProfile(final boolean socialLogin) {
        Log.d(TAG, "loadProfile: ");
        // The data parameter carries URL-encoded JSON: braces, quotes and colons in
        // {"patientId":...,"appKey":...} become %7B, %22 and %3A.
        String url = "https://api.carehub.example/patientapp/profile?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url += encoded_params;
        } catch (Exception e) {
            Log.e(TAG, "loadProfile: " + e.getMessage());
            e.printStackTrace();
            Utils.showSnackBar("Something went wrong", otp_bt);
            Navigate.toHome(getActivity(), new Bundle());
            getActivity().finish();
            return;
        }
        ProfileApi patientApi = new ProfileApi(
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v(TAG, "response load profile : " + response.toString());
                        if (pDialog != null)
                            pDialog.dismiss();

                        // The count of locally stored users, not the response body, decides the
                        // branch below.
                        ArrayList<User> users = App.getUserDb().getAllUsers();

                        // This branch finishes the activity but does not return, so execution
                        // still continues into the size check below.
                        if (socialLogin) {

                            App.loadCurrentUser();

                            getActivity().setResult(parentActivity.TO_SCREEN, new Intent());
                            getActivity().finish();
                        }

                        // Exactly one stored user completes login here. Zero or several users go
                        // to the existing-patients screen so one can be chosen.
                        if (users.size() == 1) {

                            App.loadCurrentUser();

                            // The "loggedin" broadcast is local to the app process; receivers
                            // registered with LocalBroadcastManager are told that login finished.
                            Intent in = new Intent("loggedin");
                            LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(in);
                            Utils.getPharmacyToken(App.getCurrentUser().getAppkey());
                            Utils.cleverPushProfile();
                            analyticsUserProfiling();

                            // A TO_SCREEN of 0 or 300 leads home. Any other value is returned to
                            // the caller as the activity's result code with an empty Intent.
                            if (parentActivity.TO_SCREEN == 0 || parentActivity.TO_SCREEN == 300) {
                                //App.getPref().isContains("social_source") && App.getPref().isContains("social_key")---> To check whether it is a social authorization or not.
                                if (App.getPref().isContains("social_source") && App.getPref().isContains("social_key")) {
                                    //Sending customer Social auth key to the server.
                                    updatingSocialKey();
                                    // Returning here skips the finish below. The social-key
                                    // callbacks finish the activity once the server answers.
                                    return;
                                } else {
                                    navigatingToHomeScreen();
                                }
                            } else {
                                getActivity().setResult(parentActivity.TO_SCREEN, new Intent());
                            }
                            getActivity().finish();
                        } else {
                            try {
                                JSONObject obj = new JSONObject();
                                if (fromOTPLogin) {
                                    obj.put("type", "otp");
                                }
                                // The JSON is empty unless this was an OTP login, in which case it
                                // is {"type":"otp"}.
                                parentActivity.passData(obj.toString(), parentActivity.TO_EXISTINGPATIENTS_FRAGMENT_FRM_LOGIN);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Volley Error : " + error);
                if (pDialog != null)
                    pDialog.dismiss();
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", phone_et);
            }
        }, url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue().add(patientApi);
    }

    /**
     * Sends the current phone with the social key and source saved in preferences. On a "200"
     * status, both preference entries are deleted and the user is sent home. Any reply or error
     * finishes the activity if the fragment is still attached.
     */
    private void updatingSocialKey() {
        Log.d(TAG, "updatingSocialKey: ");
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", App.getCurrentUser().getPhone());
        params.put("social_key", App.getPref().get("social_key"));
        params.put("social_source", App.getPref().get("social_source"));

        String api_name = "socialAuth/save?version=7";
        String URL = "https://api.carehub.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String status = jsonObject.getString("status");
                            // Only "200" clears the saved keys and navigates. Other statuses fall
                            // through to the finish below, leaving the keys stored.
                            if ("200".equalsIgnoreCase(status)) {

                                if (App.getPref().isContains("social_key") && App.getPref().isContains("social_source")) {
                                    App.getPref().delete("social_key");
                                    App.getPref().delete("social_source");
                                }
                                navigatingToHomeScreen();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("", "Volley Error : " + volleyError);
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                });
        App.getVolleyQueue().add(api);
    }

    /**
     * The bundle carries "otp"=true only after an OTP login; otherwise Navigate.toHome gets an
     * empty bundle.
     */
    private void navigatingToHomeScreen() {
        Log.d(TAG, "navigatingToHomeScreen: ");
        Bundle b = new Bundle();
        if (fromOTPLogin) {
            b.putBoolean("otp", fromOTPLogin);
        }
        Navigate.toHome(getActivity(), b);
        getActivity().finish();
    }

    /**
     * Pushes the current user's name, patient id, gender, area and age to the analytics profile;
     * it must run after App.loadCurrentUser so these values belong to the logged-in user.
     */
    private void analyticsUserProfiling() {
        Log.d(TAG, "analyticsUserProfiling: ");
        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("Name", App.getCurrentUser().getName());
        profileUpdate.put("Identity", App.getCurrentUser().getPatientid());
        profileUpdate.put("Gender", App.getCurrentUser().getGender());
        profileUpdate.put("Location", App.getCurrentUser().getAreaName());
        profileUpdate.put("Age", App.getCurrentUser().getAge());
        Alnenix.cleverTap.profile.push(profileUpdate);
    }
}

/*
 * Checks a typed phone number with the server and sends the host activity to OTP verification, as
 * a signup when the reply status is "500" and as a login otherwise. When the fragment resumes with
 * arguments of type FOR_OTP_LOGIN, it logs in with the phone and OTP, then loads the profile and
 * routes on the local user count. With exactly one user it announces the login, pushes analytics,
 * and then returns a result, links a saved social account or opens home. With any other count it
 * opens the existing-patients screen. Two progress dialogs are used: p_dialog for the number check
 * and pDialog for the OTP login and profile load. fromOTPLogin is set by the login reply and read
 * by the later routing.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alnenix.porteasupport.Alnenix;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.api.LoginApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ConfirmPhoneScreenFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ConfirmPhoneScreenFragment.class.getSimpleName();
    private Button continueButton;
    private EditText etPhoneNumber;
    /**
     * Set in onAttach only when the host implements FragmentDataPass, otherwise null; every
     * routing call to the activity goes through it.
     */
    private FragmentDataPass activityCallback;
    private LoginRegisterActivity parentActivity;
    /**
     * Sent as "gender" in the signup payload; nothing in this class assigns it after
     * initialisation.
     */
    private String patientGender = "";
    /**
     * Covers only the phone-number check; the OTP login and profile load use pDialog.
     */
    private ProgressDialog p_dialog;
    /**
     * Set to true once the OTP login request succeeds; it then adds an "otp" marker to the
     * existing-patients payload and to the home screen bundle.
     */
    boolean fromOTPLogin;
    ProgressDialog pDialog;


    private static final int RC_SIGN_IN = 1011;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a FragmentDataPass throws ClassCastException here, which is
            // swallowed, so activityCallback stays null.
            activityCallback = (FragmentDataPass) activity;
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_phone, container, false);
        // The host must be a LoginRegisterActivity, or this cast throws while the view is being
        // created.
        parentActivity = (LoginRegisterActivity) getActivity();
        initializeView(view);
        initializeToolbar();
        initializeContinueListener();
        return view;
    }

    private void initializeView(View view) {
        continueButton = (Button) view.findViewById(R.id.btn_continue);
        etPhoneNumber = (EditText) view.findViewById(R.id.et_phone_number);
    }

    private void initializeToolbar() {
        ((LoginRegisterActivity) getActivity()).setToolbar("Phone Verification", true);
    }

    private void initializeContinueListener() {
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // Closes the keyboard before the progress dialog appears over the form.
                hideKeyboard();
                continueVerification();
                break;
        }
    }

    /**
     * hideSoftInputFromWindow only hides, so a keyboard that is already hidden stays hidden. Any
     * exception, such as a missing activity, is only logged.
     */
    private void hideKeyboard() {
        Log.d(TAG, "hideKeyboard: ");
        try {
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(etPhoneNumber.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Validates the number locally, posts it, and picks the OTP route from the reply; it does not
     * itself show the OTP screen.
     */
    private void continueVerification() {
        final String phone = etPhoneNumber.getText().toString().trim();
        // Only a trimmed length of exactly 10 characters passes; the characters themselves are not
        // checked. For example, "98765 43210" is 11 characters and gets the inline error.
        if (phone.length() >= 10 && phone.length() <= 10) {
            p_dialog = new ProgressDialog(getActivity());
            p_dialog.setIndeterminate(true);
            p_dialog.setMessage("Checking phone number...");
            p_dialog.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("mobileNumber", phone);
            String api_name = "mobile/validate";
            final String URL = "https://api.care-service.example/patientapp/" + api_name;
            // The request body is {"mobileNumber": phone}; replies arrive through the listeners
            // below.
            PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Logger.v(TAG, "check patient :" + jsonObject);
                    try {
                        String message = jsonObject.getString("message");
                        String status = jsonObject.getString("status");
                        // Both "500" branches send phone and gender to the signup route. Any other
                        // status sends only the phone to the login route, e.g. status "200" gives
                        // {"phone":"9876543210"} with TO_OTP_VERIFICATION_FOR_OTP_SOCIAL_LOGIN.
                        if (status.equalsIgnoreCase("500") && message.equalsIgnoreCase("Please enter valid mobile number.")) {
                            if (p_dialog != null) {
                                p_dialog.dismiss();
                            }
                            JSONObject obj = new JSONObject();
                            obj.put("phone", phone);
                            obj.put("gender", patientGender);
                            activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_OTP_VERIFICATION_FOR_OTP_SOCIAL_SIGNUP);
                        } else if (status.equalsIgnoreCase("500")) {
                            if (p_dialog != null) {
                                p_dialog.dismiss();
                            }
                            JSONObject obj = new JSONObject();
                            obj.put("phone", phone);
                            obj.put("gender", patientGender);
                            activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_OTP_VERIFICATION_FOR_OTP_SOCIAL_SIGNUP);
                        } else {
                            if (p_dialog != null) {
                                p_dialog.dismiss();
                            }
                            try{
                                JSONObject obj = new JSONObject();
                                obj.put("phone", phone);
                                activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_OTP_VERIFICATION_FOR_OTP_SOCIAL_LOGIN);
                            }catch(Exception e){
                                Logger.e(TAG, "e :" + e);
                            }
                        }
                    } catch (Exception e) {
                        if (p_dialog != null) {
                            p_dialog.dismiss();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("", "Volley Error : " + volleyError);
                    if (p_dialog != null) {
                        p_dialog.dismiss();
                    }
                }
            });
            // The timeout comes from Constants.API_TIMEOUT_MS, with Volley's default retry count
            // and backoff.
            api.setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            App.getVolleyQueue().add(api);

        } else {
            etPhoneNumber.setError("Please enter 10 digit mobile number");
        }

    }
    /**
     * Once set from the arguments this is reset and "type" is removed from the arguments, so only
     * the first onResume with type FOR_OTP_LOGIN starts the OTP login.
     */
    int forwhat=0;
    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // getArguments() may be null; the type key is read only when present.
        if (args != null && args.containsKey("type")) {
            forwhat = args.getInt("type");
        }
        if (forwhat == LoginRegisterActivity.FOR_OTP_LOGIN) {
            forwhat = 0;
            args.remove("type");
            try {
                // "obj" must be a JSON string holding "phone" and "otp". A parse error or missing
                // key is swallowed before the dialog is shown, so nothing visible happens.
                JSONObject jsonObj = new JSONObject(args.getString("obj"));
                String phone = jsonObj.getString("phone");
                String otp = jsonObj.getString("otp");
                pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                // The dialog cannot be cancelled by the user. It is closed only by the login error
                // path or by a profile reply or error.
                pDialog.setCancelable(false);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.show();
                sendLoginbyOTP(phone,otp);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts phonenumber, otp, deviceId and phone_details, then chains to loadProfile on success.
     * Because params maps strings to strings, phone_details is sent as a JSON string nested in the
     * body, not as an object.
     */
    public void sendLoginbyOTP(String mobile_no, String otp) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phonenumber", mobile_no);
        params.put("otp", otp);
        params.put("deviceId", Utils.getDeviceId(getActivity()));
        JSONObject infoObj = new JSONObject();
        try {
            infoObj.put("android.os.Build.VERSION.RELEASE", Build.VERSION.RELEASE);
            infoObj.put("android.os.Build.DEVICE", Build.DEVICE);
            infoObj.put("android.os.Build.MODEL", Build.MODEL);
            infoObj.put("android.os.Build.PRODUCT", Build.PRODUCT);
            infoObj.put("android.os.Build.BRAND", Build.BRAND);
        } catch (Exception ex) {
        }
        params.put("phone_details", infoObj.toString());
        String api_name = "otp/login?version=5";
        final String URL = "https://api.care-service.example/patientapp/" + api_name;
        LoginApi api = new LoginApi(URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The reply body is not inspected; any successful response marks the OTP login and
                // loads the profile, with pDialog still showing.
                try {
                    fromOTPLogin = true;
                    loadProfile(false);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("", "ex : " + e);
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // The snackbar is anchored to continueButton, so it needs this fragment's view to
                // exist.
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", continueButton);
            }
        });
        api.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getVolleyQueue().add(api);
        api.setRetryPolicy(new DefaultRetryPolicy(10000,
               DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Sends patientId and appKey of App.getCurrentUser() as URL-encoded JSON in the data parameter. For
     * example, {"patientId":"12","appKey":"k"} becomes
     * %7B%22patientId%22%3A%2212%22%2C%22appKey%22%3A%22k%22%7D. It then routes on how many users
     * the local database holds.
     */
    private void loadProfile(boolean socialLogin) {
        String url = "https://api.care-service.example/patientapp/profile?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        } catch (Exception e) {
        }
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, "response load profile : " + response.toString());
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // Exactly one stored user counts as a completed login. Zero or several users lead
                // to the existing-patients screen.
                ArrayList<User> users = App.getUserDb().getAllUsers();
                if (users.size() == 1) {
                    App.loadCurrentUser();
                    Intent in = new Intent("loggedin");
                    LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(in);
                    Utils.getPharmacyToken(App.getCurrentUser().getAppkey());
                    Utils.cleverPushProfile();
                    analyticsUserProfiling();
                    // A pending TO_SCREEN other than 0 or 300 is handed back as the activity
                    // result code, e.g. TO_SCREEN 5 gives setResult(5) and finishes without
                    // opening home.
                    if (LoginRegisterActivity.TO_SCREEN != 0 && LoginRegisterActivity.TO_SCREEN != 300) {
                        getActivity().setResult(LoginRegisterActivity.TO_SCREEN, new Intent());
                        getActivity().finish();
                    }else if(App.getPref().isContains("social_source") && App.getPref().isContains("social_key"))
                    {
                        updatingSocialKey();
                    }else{
                        navigatingToHomeScreen();
                    }
                    // In the social key case the activity finishes only once the social key
                    // request has replied.
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        // Without an OTP login the payload is the empty object "{}".
                        if(fromOTPLogin){
                            obj.put("type", "otp");
                        }
                        activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_EXISTINGPATIENTS_FRAGMENT_FRM_LOGIN);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        }, url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue().add(patientApi);
    }

    /**
     * Pushes the current user's name, patient id, gender, area and age as the analytics profile;
     * it needs App.getCurrentUser() to be loaded first.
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


    /**
     * Links the stored social account to the user's phone. Only a "200" status deletes the saved
     * keys; it and an error open home. Any other status or an error leaves the keys for the next
     * login. Every reply closes this screen.
     */
    private void updatingSocialKey()
    {
        Log.d(TAG, "updatingSocialKey: ");
        // The phone comes from the loaded current user, not from the text field.
        HashMap<String, String> socialAccount = new HashMap<>();
        socialAccount.put("mobile_number", App.getCurrentUser().getPhone());
        socialAccount.put("social_key", App.getPref().get("social_key"));
        socialAccount.put("social_source", App.getPref().get("social_source"));
        String api_name = "socialAuth/save?version=7";
        final String URL = "https://api.care-service.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(socialAccount), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try{
                    String status = jsonObject.getString("status");
                    if("200".equalsIgnoreCase(status)){
                        // Both keys are removed only after the server returns "200".
                        if(App.getPref().isContains("social_key") && App.getPref().isContains("social_source")){
                            App.getPref().delete("social_key");
                            App.getPref().delete("social_source");
                        }
                        navigatingToHomeScreen();
                    }
                }catch(Exception ex){ex.printStackTrace();}
                getActivity().finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
                navigatingToHomeScreen();
            }
        });
    App.getVolleyQueue().add(api);
    }



    /**
     * Opens home and finishes the host activity, so back does not return to login. The "otp" flag
     * is put in the bundle only after an OTP login; otherwise the key is absent.
     */
    private void navigatingToHomeScreen()
    {
        Bundle b = new Bundle();
        if(fromOTPLogin) {
            b.putBoolean("otp", fromOTPLogin);
        }
        Navigate.toHome(getActivity(), b);
        getActivity().finish();
    }
  }

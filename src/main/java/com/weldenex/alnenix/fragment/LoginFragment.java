/*
 * Runs the sign-in screen inside LoginRegisterActivity: password login, OTP login, and an
 * OTP-backed password reset, each sent as a Volley request to the patient app backend. A
 * successful password or OTP login continues in loadProfile. loadProfile counts the locally stored
 * users and either completes the login (broadcast, analytics, optional social-key save, then home
 * or a result to the caller) or asks the host for the existing-patients screen. Navigation to
 * other screens goes through the FragmentDataPass callback as a JSON string plus a
 * LoginRegisterActivity code. The arguments read in onResume choose between prefilling the number,
 * running an OTP login and starting the reset dialog. One ProgressDialog field is shared by all
 * flows; each flow replaces it before its request and dismisses it in its callbacks.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.alnenix.porteasupport.Alnenix;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.api.GetPatientApi;
import com.weldenex.alnenix.api.LoginApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.Validate;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Can only be hosted by LoginRegisterActivity, because onCreateView casts the activity to it; the
 * same instance also receives the OTP link's clicks through onClick.
 */
public class LoginFragment extends Fragment implements View.OnClickListener{
    final static private String TAG = "LoginFragment";
    /**
     * Shared by every flow: each request site stores a new dialog here, and the callbacks dismiss
     * whatever dialog is current at that moment.
     */
    ProgressDialog pDialog;
    /**
     * Set in onAttach; every passData call below goes through it.
     */
    FragmentDataPass activityCallback;
    EditText et_mobile_no,et_password;
    Button loginButton;
    TextView tv_forgot_password,tv_new_user_register,otpButton, tv_skip;
    CheckBox cb_otp_login;
    /**
     * Copied from the 'type' argument in onResume; FOR_OTP_LOGIN selects the direct OTP login.
     */
    int forwhat = 0;
    /**
     * Taken from the 'from' argument when no phone/otp pair is given; Bundle.getInt yields 0 when
     * the key is absent.
     */
    private int from = 0;
    LoginRegisterActivity parentActivity;
    /**
     * Set to true only by a successful sendLoginbyOTP and never cleared in this class; loadProfile
     * and navigatingToHomeScreen read it to tag the next screen as an OTP login.
     */
    boolean fromOTPLogin;

    /**
     * Computes the Base64 SHA-1 of each signing certificate of this app and logs the package name
     * and each hash. Only the last certificate's hash is returned. Because every exception is just
     * logged, null comes back when the package lookup or the digest fails.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {

            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            // packageInfo.signatures is filled because GET_SIGNATURES was requested in the lookup
            // above.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the encoded SHA-1 digest with a line break, so the returned
                // string carries a trailing newline.
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (FragmentDataPass) activity;

        } catch (Exception e) {
            Log.e(TAG,"activity needs to implements fragment data pass"+e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        // parentActivity keeps the host, and the same cast sets the toolbar title with back
        // navigation enabled. printKeyHash runs on each view creation only for its log output; its
        // return value is ignored.
        parentActivity = (LoginRegisterActivity) getActivity();
        ((LoginRegisterActivity)getActivity()).setToolbar("Sign in",true);
        printKeyHash(getActivity());
        return view;
    }

    /**
     * This runs on every resume, not just once. While the arguments stay the same, type
     * FOR_OTP_LOGIN repeats the OTP login and a phone/otp pair reopens the password reset each time
     * the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if(args != null && args.containsKey("type")){
            forwhat = args.getInt("type");
        }
        if(args != null && args.containsKey("obj")){
            // optString returns an empty string when phone is absent, which clears the field.
            String obj = args.getString("obj");
            try {
                JSONObject json = new JSONObject(obj);
                String phone =  json.optString("phone");
                et_mobile_no.setText(phone);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Type FOR_OTP_LOGIN means obj carries a phone and OTP for a direct OTP login. A missing
        // key throws before the progress dialog is created, so nothing is shown and the error is
        // swallowed.
        if(forwhat==LoginRegisterActivity.FOR_OTP_LOGIN){
            try {
                JSONObject jsonObj = new JSONObject(args.getString("obj"));
                String phone = jsonObj.getString("phone");
                String otp = jsonObj.getString("otp");
                pDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                pDialog.setCancelable(false);
                pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pDialog.show();
                sendLoginbyOTP(phone,otp);
            }catch (Exception e){

            }
        }else {
        // For any other type, a phone plus otp in obj means the number was verified for a reset,
        // so the patient lookup and the password dialog start. If obj lacks either key, getString
        // throws and 'from' is read instead. The inner catch fires only when args itself is null.
        try {
            JSONObject jsonObj = new JSONObject(args.getString("obj"));
            String phone = jsonObj.getString("phone");
            String otp = jsonObj.getString("otp");
            getExistingPatientsForForgotPassword(phone, otp);
        } catch (Exception e) {
            Logger.e(TAG, "Not from otp screen");
            try {
                from = args.getInt("from");
            } catch (Exception e2) {
                Logger.e(TAG, "Not from OnBoarding screen");
            }
        }
     }
    }

    /**
     * Binds the views and listeners; it must run before onResume touches et_mobile_no, which holds
     * because onCreateView calls it first.
     */
    private void initView(View view) {
        loginButton = (Button) view.findViewById(R.id.bt_login);
        et_mobile_no = (EditText) view.findViewById(R.id.tv_mobile_no);
        // The number cannot be typed; it only arrives through the 'obj' argument in onResume.
        et_mobile_no.setEnabled(false);
        et_password = (EditText) view.findViewById(R.id.tv_password);
        tv_forgot_password = (TextView) view.findViewById(R.id.tv_forgot_password);
        otpButton = (TextView) view.findViewById(R.id.tv_login_using_otp);
        otpButton.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event for the forgot-password tap before handing off to the
                // host.
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("forgot_password","forgot_password_from_LoginFragment");
                Utils.pushCleverTapEvent(propertyMap,"logged_in",getContext());
                forgotPasswordFlow();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(getActivity());
                String mobile_no = et_mobile_no.getText().toString();
                String password = et_password.getText().toString();
                // Both checks go by length alone: exactly 10 characters for the number and at
                // least 6 for the password. For example, a 10-digit number with the password
                // 'abc12' (5 characters) sends no request and only marks the password field.
                if(mobile_no.length()==10 && password.length() >= 6){
                    Log.v(TAG, "login submitted");
                    pDialog = new ProgressDialog(getActivity(),R.style.MyTheme);
                    pDialog.setCancelable(false);
                    pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    pDialog.show();
                    sendLogin(mobile_no,password);

                }else {
                    // When both fields fail, one tap sets both errors.
                    if(password.length() < 6){
                        et_password.setError("Please enter a valid password");
                        et_password.requestFocus();
                    }
                    if(mobile_no.length() != 10){
                        et_mobile_no.setError("Please enter a valid mobile number");
                        et_password.requestFocus();
                    }

                }
            }
        });

    }

    /**
     * Hides the soft keyboard using the window token of the current activity's decor view; any
     * failure, such as a missing activity, is only printed.
     */
    private void hideKeyboard(FragmentActivity activity) {
        try{
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lets the host start the reset once it holds a verified phone/otp pair. It runs the same
     * lookup as the phone/otp branch of onResume, and a missing key is logged through getMessage.
     */
    public void calledFromActivity(JSONObject jsonObj){
        try {
            String phone=jsonObj.getString("phone");
            String otp=jsonObj.getString("otp");
            getExistingPatientsForForgotPassword(phone,otp);
            Log.v(TAG,"after calling method");
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Hands an empty JSON object '{}' to the host with TO_FORGOT_PASSWORD_FROM_LOGIN; the host
     * decides which screen comes next.
     */
    private void forgotPasswordFlow() {
        JSONObject obj = new JSONObject();
        activityCallback.passData(obj.toString(),LoginRegisterActivity.TO_FORGOT_PASSWORD_FROM_LOGIN);
    }



    /**
     * Posts the number, password, device id and a device-info JSON to the v2 login endpoint
     * through LoginApi. The caller shows pDialog first; success continues in loadProfile, and each
     * failure path dismisses the dialog.
     */
    public void sendLogin(String mobile_no, String password) {
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phonenumber",mobile_no);
        params.put("password",password);
        params.put("deviceId",Utils.getDeviceId(getActivity()));
        // Device details are nested as a JSON string under phone_details; a failed put just leaves
        // that key out.
        JSONObject infoObj = new JSONObject();
        try {
            infoObj.put("android.os.Build.VERSION.RELEASE" , Build.VERSION.RELEASE);
            infoObj.put("android.os.Build.DEVICE",Build.DEVICE);
            infoObj.put("android.os.Build.MODEL",Build.MODEL);
            infoObj.put("android.os.Build.PRODUCT",Build.PRODUCT);
            infoObj.put("android.os.Build.BRAND",Build.BRAND);
        } catch (Exception e) {

        }
        params.put("phone_details",infoObj.toString());

        String api_name = "login?version=2";
        String URL = "https://api.homecare.example/patientapp/"+api_name;
        LoginApi api = new LoginApi(URL,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    HashMap<String, Object> propertyMap = new HashMap<>();
                    propertyMap.put("button_name", "sign_in");
                    // Any exception thrown while loadProfile builds its request, which reads
                    // App.getCurrentUser(), lands in the catch below and is shown as invalid
                    // credentials.
                    loadProfile(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("","ex : "+e);
                    if (pDialog != null) pDialog.dismiss();
                    et_password.setError("Invalid Credentials");
                    et_mobile_no.setError("Invalid Credentials");
                    Utils.showSnackBar("Forget password? try login without password.", loginButton);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG,"Volley Error : "+volleyError);
                if (pDialog != null) pDialog.dismiss();
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.",loginButton);
            }
        });
        // DefaultRetryPolicy(5000, 1, 1.0f) means a 5 s first timeout and one retry. The timeout
        // grows by itself times the 1.0 multiplier, so the retry waits 10 s.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        api.setRetryPolicy(policy);
        App.getVolleyQueue().add(api);
        // After queuing, the same request object the queue holds gets a new policy: a 10 s first
        // timeout and one retry, which by the same rule waits 20 s.
        socketTimeout = 10000;
        policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        api.setRetryPolicy(policy);
    }

    /**
     * Looks up the patients registered on a number and, if at least one exists, opens the
     * new-password dialog carrying the OTP. It shows its own progress dialog, so callers do not
     * need to.
     */
    public void getExistingPatientsForForgotPassword(final String mobile_number,final String otp) {
        pDialog = new ProgressDialog(getActivity(),R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();
        Logger.v(TAG,"get existing patients for forgot password");
        String  url = "https://api.homecare.example/patientapp/patient/get?version=4&data=";
        try {
            // The query is one URL-encoded JSON object; for 1234567890 the data= part becomes
            // %7B%22mobileNumber%22%3A%221234567890%22%7D. If encoding fails, the URL ends at
            // data=.
            JSONObject o = new JSONObject();
            o.put("mobileNumber",mobile_number);
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        } catch (Exception e) {
            Logger.v(TAG,e.getMessage());
        }

        GetPatientApi getPatientApi = new GetPatientApi(new Response.Listener<ArrayList<User>>() {
            @Override
            public void onResponse(ArrayList<User> patlist) {

                try{
                    if (pDialog != null) pDialog.dismiss();
                    // A null list and an empty list both mean there is no account, and both show
                    // the same toast.
                    if (patlist != null) {
                        if (patlist.size() <= 0) {
                            Toast.makeText(getActivity(), "We couldn't find any account on this number, please register.", Toast.LENGTH_LONG).show();
                        } else {
                            //ask for password
                            Log.v(TAG,"asking for new password now");
                            patlist.get(0).getPatientid();
                            // Only the existence of an account is checked here; the OTP and the
                            // number go on to the dialog for the reset request.
                            askForNewPassword(otp,mobile_number);
                        }

                    } else {
                        Toast.makeText(getActivity(), "We couldn't find any account on this number, please register.", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    // An exception here, such as getActivity() returning null for the toast, only
                    // dismisses the dialog.
                    Logger.e(TAG,"get patient: "+e.getMessage());
                    if (pDialog != null) pDialog.dismiss();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG,"volley error :"+error);
                if (pDialog != null) pDialog.dismiss();

            }
        }, url);

        Log.v(TAG,"6");

        App.getVolleyQueue().add(getPatientApi);
        Log.v(TAG,"7");
    }

    /**
     * Shows a full-width dialog with two password fields. The reset is sent only when both fields
     * pass Validate.isPasswordInvalid and match after trimming. The checks run in that order, so
     * only the first failing check shows its error.
     */
    private void askForNewPassword(String otp,String mobile_number) {
        Log.v(TAG,"inside askForNewPassword()");
        if(getActivity()==null) Logger.e(TAG,"activity is null");
        final Dialog dialog = new Dialog(getContext());
        final String otpfinal=otp;
        final String mobileNOfinal=mobile_number;
        dialog.setContentView(R.layout.dialog_forgot_password);
        // The width is set after setContentView by copying the current window attributes and
        // overriding only width and height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setTitle("Change Password");
        final TextInputEditText cet_password_one = (TextInputEditText) dialog.findViewById(R.id.cet_password_one);
        final TextInputEditText cet_password_two  = (TextInputEditText) dialog.findViewById(R.id.cet_password_two);
        Button bt_change_passw = (Button) dialog.findViewById(R.id.bt_change_password);
        cet_password_one.setVisibility(View.VISIBLE);
        cet_password_two.setVisibility(View.VISIBLE);
        bt_change_passw.setVisibility(View.VISIBLE);

        bt_change_passw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passwd1 = cet_password_one.getText().toString().trim();
                String passwd2 = cet_password_two.getText().toString().trim();
                if (Validate.isPasswordInvalid(passwd1)) {
                    cet_password_one.setError("Password should have atleast 6 characters");
                } else if (Validate.isPasswordInvalid(passwd2)) {
                    cet_password_two.setError("Password should have atleast 6 characters");
                } else if (!passwd1.equals(passwd2)) {
                    cet_password_one.setError("Password dont match");
                    cet_password_two.setError("Password dont match");
                } else {
                    // The dialog closes right after confirmNewPassword queues the request; the
                    // outcome later arrives as a snackbar.
                    confirmNewPassword(passwd1,otpfinal,mobileNOfinal);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }


    /**
     * Posts the number, the OTP and the new password, sent twice as newPassword and cnfPassword,
     * to the reset endpoint.
     */
    private void confirmNewPassword(String newPassword, String otp, String mobileNO) {
        pDialog = new ProgressDialog(getActivity(),R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobileNumber",mobileNO);
        params.put("otp",otp);
        params.put("newPassword",newPassword);
        params.put("cnfPassword",newPassword);
        String api_name = "mobile/password/reset?version=2";
        String URL = "https://api.homecare.example/patientapp/"+api_name;
        PostApi api = new PostApi(Request.Method.POST,URL,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (pDialog != null) pDialog.dismiss();
                Logger.v(TAG, "JSO : " + jsonObject);
                // The outcome is read from the body's status and message strings, not from the
                // HTTP code. Status 200 with the exact success message shows success; 500 with the
                // OTP message shows a retry hint; any other pair shows the server's message. A
                // status without a message throws and is only printed, so no snackbar appears.
                if(jsonObject.has("status")){
                    try {
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equalsIgnoreCase("200") && message.equalsIgnoreCase("Password changed successfully.")) {
                            Utils.showSnackBar("Password changed successfully.", loginButton);
                        }else if(status.equalsIgnoreCase("500") && message.equalsIgnoreCase("OTP is not valid.")){
                            Utils.showSnackBar("Password change failed, please try again.", loginButton);
                        }else {
                            Utils.showSnackBar(""+message,loginButton);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    Utils.showSnackBar("Password change failed, please try again.",loginButton);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // networkResponse is null for errors with no HTTP reply, such as timeouts, so it
                // is checked before logging. A failed reset shows no message to the user.
                if (volleyError.networkResponse != null) {
                    Log.e(TAG,"Volley Error : "+volleyError.networkResponse.statusCode);
                    Log.e(TAG,"Volley Error : "+volleyError.networkResponse.data);
                }
                if (pDialog != null) pDialog.dismiss();
            }
        });
        App.getVolleyQueue().add(api);
    }

    /**
     * Reads the patient id and app key from App.getCurrentUser(), so that user must be set before this
     * runs. With exactly one stored user the login completes here. With any other count the host
     * is asked for the existing-patients screen, tagged type otp after an OTP login.
     */
    private void loadProfile(final boolean socialLogin) {
        Log.d(TAG, "loadProfile: ");
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";
        // patientId and appKey go into the query as URL-encoded JSON. If building it throws, the
        // URL ends at data= and the request is still sent.
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey",App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url = url + encoded_params;
        } catch (Exception e) {
        }
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG,"response load profile : "+response.toString());
                if (pDialog != null) pDialog.dismiss();
                // The user list is read from the local database before loadCurrentUser, and its
                // size picks the branch below.
                ArrayList<User> users = App.getUserDb().getAllUsers();
                // Both callers in this class pass false. With true, the activity is finished here
                // and the count check below still runs.
                if(socialLogin) {
                    App.loadCurrentUser();
                    getActivity().setResult(LoginRegisterActivity.TO_SCREEN, new Intent());
                    getActivity().finish();
                }
                // Exactly one user means the account is settled. The current user is reloaded,
                // listeners get the 'loggedin' broadcast, a pharmacy token is fetched with the
                // user's app key, and the analytics profile is updated.
                if (users.size() == 1){
                    App.loadCurrentUser();
                    Intent in = new Intent("loggedin");
                    LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(in);
                    Utils.getPharmacyToken(App.getCurrentUser().getAppkey());
                    Utils.cleverPushProfile();
                    analyticsUserProfiling();
                    // A TO_SCREEN of 0 or 300 leads home, first saving a pending social-login pair
                    // when both keys are stored. Any other value is returned as the activity
                    // result to whatever started the login.
                    if (LoginRegisterActivity.TO_SCREEN == 0 || LoginRegisterActivity.TO_SCREEN == 300) {
                        if (App.getPref().isContains("social_source") && App.getPref().isContains("social_key")){
                            updatingSocialKey();
                        }else {
                            navigatingToHomeScreen();
                        }
                    }else{
                        getActivity().setResult(LoginRegisterActivity.TO_SCREEN, new Intent());
                        getActivity().finish();
                    }

                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        // Zero or several users: the host shows the existing-patients screen, with
                        // type 'otp' added only after an OTP login and otherwise an empty object.
                        if(fromOTPLogin) obj.put("type","otp");
                        activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_EXISTINGPATIENTS_FRAGMENT_FRM_LOGIN);

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,"Volley Error : "+error);
                if (pDialog != null) pDialog.dismiss();
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.",loginButton);
            }
        },url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue().add(patientApi);
    }

    /**
     * Pushes the current user's name, patient id as identity, gender, area and age to the
     * analytics profile. It runs after loadCurrentUser, so the values come from the freshly loaded
     * user.
     */
    private void analyticsUserProfiling() {
        HashMap<String, Object> profileUpdate = new HashMap<>();
        profileUpdate.put("Name", App.getCurrentUser().getName());
        profileUpdate.put("Identity", App.getCurrentUser().getPatientid());
        profileUpdate.put("Gender", App.getCurrentUser().getGender());
        profileUpdate.put("Location", App.getCurrentUser().getAreaName());
        profileUpdate.put("Age", App.getCurrentUser().getAge());
        Alnenix.cleverTap.profile.push(profileUpdate);
    }

    /**
     * Combines a date in dd-MMM-yyyy form with a time whose hour sits at characters 0-1, minutes
     * at 3-4 and meridian in the last two characters; '09:30 AM' gives h 9, m 30 and meridian AM.
     * A failed date parse is logged and the current time is returned. A time that is too short or
     * not numeric throws before the try.
     */
    private Date getDate(String dateString, String timeString) {
        Date date = new Date();
        String meridian;
        if(timeString.length()>2) meridian = timeString.substring(timeString.length() - 2);
        else meridian = timeString;
        String hour = timeString.substring(0,2);
        String min = timeString.substring(3,5);
        Integer h = Integer.parseInt(hour);
        Integer m = Integer.parseInt(min);
        if (meridian.equalsIgnoreCase("pm")&&h>12) h= h+12;
        try {
            // Uses the device's default locale, so the month abbreviation must match that locale's
            // names.
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
            date = format.parse(dateString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY,h);
            calendar.set(Calendar.MINUTE,m);
            date = calendar.getTime();
        }catch (Exception e){
            Log.e("","e "+e);
        }

        return date;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens DescriptionActivity on tab 1 in a new task that clears the back stack, so back does
     * not return to login; the current activity is finished first.
     */
    private void gotoProfilePage() {
        Intent intent = new Intent(getActivity(),DescriptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("tab",1);
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * Asks the validate endpoint whether the number has an account before starting an OTP login.
     * Status 500 shows the no-account snackbar, whether or not it carries the invalid-number
     * message. Any other status sends the phone to the host to open OTP verification for OTP
     * login.
     */
    private void checkIfPatientExistForNumber(final String mobileNo) {
        pDialog = new ProgressDialog(getActivity(),R.style.MyTheme);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobileNumber",mobileNo);
        String api_name = "mobile/validate";
        String URL = "https://api.homecare.example/patientapp/"+api_name;
        PostApi api = new PostApi(Request.Method.POST,URL,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (pDialog != null) pDialog.dismiss();
                    // Both keys are required; a body missing either one throws and is reported as
                    // a network issue.
                    String message = jsonObject.getString("message");
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("500") && message.equalsIgnoreCase("Please enter valid mobile number.")) {
                        Utils.showSnackBar("No account found with this number, please create a new account.", loginButton);
                    } else if(status.equalsIgnoreCase("500")){
                        Utils.showSnackBar("No account found with this number, please create a new account.", loginButton);
                    }else {
                        try {
                            //goto otp verify screen for fetching patients
                            JSONObject obj = new JSONObject();
                            obj.put("phone",mobileNo);
                            activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_OTP_VERIFICATION_FOR_OTP_LOGIN);
                        }catch (Exception e){
                            Logger.e(TAG,"e :"+e);
                        }
                    }

                } catch (Exception e) {
                    Logger.v(TAG,"check patient"+e);
                    Utils.showSnackBar("Seems like a network issue. Please try in a moment.",loginButton);
                    if (pDialog != null) pDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("","Volley Error : "+volleyError);
                if (pDialog != null) pDialog.dismiss();
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.",loginButton);
            }
        });
        // Uses the same two-step retry setup as sendLogin.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        api.setRetryPolicy(policy);
        App.getVolleyQueue().add(api);
        socketTimeout = 10000;
        policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        api.setRetryPolicy(policy);
    }

    /**
     * Sends the same request as sendLogin, but with the OTP in place of the password and to the v5
     * otp/login endpoint. Its caller in onResume shows pDialog first.
     */
    public void sendLoginbyOTP(String mobile_no, String otp) {
        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phonenumber",mobile_no);
        params.put("otp",otp);
        params.put("deviceId",Utils.getDeviceId(getActivity()));
        JSONObject infoObj = new JSONObject();
        try {
            infoObj.put("android.os.Build.VERSION.RELEASE" , Build.VERSION.RELEASE);
            infoObj.put("android.os.Build.DEVICE",Build.DEVICE);
            infoObj.put("android.os.Build.MODEL",Build.MODEL);
            infoObj.put("android.os.Build.PRODUCT",Build.PRODUCT);
            infoObj.put("android.os.Build.BRAND",Build.BRAND);
        } catch (Exception e) {

        }
        params.put("phone_details",infoObj.toString());

        String api_name = "otp/login?version=5";
        String URL = "https://api.homecare.example/patientapp/"+api_name;
        LoginApi api = new LoginApi(URL,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Set before loadProfile so that its branches see the OTP flag; unlike
                    // sendLogin, a failure here shows no snackbar.
                    fromOTPLogin = true;
                    loadProfile(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("","ex : "+e);
                    if (pDialog != null) pDialog.dismiss();
                    et_password.setError("Invalid Credentials");
                    et_mobile_no.setError("Invalid Credentials");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("","Volley Error : "+volleyError);
                if (pDialog != null) pDialog.dismiss();
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.",loginButton);
            }
        });
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        api.setRetryPolicy(policy);
        App.getVolleyQueue().add(api);
        socketTimeout = 10000;
        policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        api.setRetryPolicy(policy);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_login_using_otp:
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("login_without_password","login_using_otp");
                Utils.pushCleverTapEvent(propertyMap,"logged_in",getContext());
                if(Validate.isMobileValid(et_mobile_no.getText().toString())) {
                    JSONObject json = new JSONObject();
                    checkIfPatientExistForNumber(et_mobile_no.getText().toString());
                }else {
                    et_mobile_no.setError("Please enter a valid mobile number");
                    et_mobile_no.requestFocus();
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(App.getPref().isContains("social_key")&&App.getPref().isContains("social_source")){
            App.getPref().delete("social_key");
            App.getPref().delete("social_source");
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Adds an 'otp' true extra only after an OTP login; otherwise the bundle is empty. The login
     * activity is finished so that back does not return here.
     */
    private void navigatingToHomeScreen(){
        Bundle b = new Bundle();
        if (fromOTPLogin) b.putBoolean("otp",fromOTPLogin);
        Navigate.toHome(getActivity(),b);
        getActivity().finish();

    }

    /**
     * Links the stored social key and source to the current user's phone. Only a status of 200
     * clears the stored pair and goes home. Any other status, a missing status or a network error
     * just finishes the activity.
     */
    private void updatingSocialKey(){
        Log.d(TAG, "updatingSocialKey: ");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile_number",App.getCurrentUser().getPhone());
        params.put("social_key",App.getPref().get("social_key"));
        params.put("social_source",App.getPref().get("social_source"));
        String api_name = "socialAuth/save?version=7";
        String URL = "https://api.homecare.example/patientapp/"+api_name;
        PostApi api = new PostApi(Request.Method.POST,URL,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try{
                  String status = jsonObject.getString("status");
                  if("200".equalsIgnoreCase(status)){
                      if(App.getPref().isContains("social_key")&&App.getPref().isContains("social_source")){
                        App.getPref().delete("social_key");
                        App.getPref().delete("social_source");
                      }
                      navigatingToHomeScreen();
                  }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // Also runs after the success path; getActivity() is checked because the response
                // can arrive after the fragment is detached.
                if (getActivity() != null) getActivity().finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("","Volley Error : "+volleyError);
                if (getActivity() != null) getActivity().finish();
            }
        });

        App.getVolleyQueue().add(api);


    }

}

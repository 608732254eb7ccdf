/*
 * Runs the login screen: a phone-and-password form plus Google, Facebook and Truecaller sign-in,
 * and links to the forgot-password and sign-up screens. Taps go through onClick, which sends
 * analytics events and then starts one of three things: a password login request, a social SDK
 * flow, or a hand-off to the host activity's passData to switch fragments. Social SDK results come
 * back through onActivityResult to the Truecaller client, the Facebook CallbackManager or
 * GoogleLoginProcessor, which call onGoogleResponse or onFacebookResponce; those ask the server
 * whether the social key stored in App preferences is already linked. Password and linked-social
 * logins both end in loadProfile, which finishes the activity when exactly one local user exists
 * and otherwise shows the existing-patients screen. One static progress dialog is shown before
 * each request and dismissed in its callbacks.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.alnenix.porteasupport.Alnenix;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneGender;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.api.LoginApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.app.AppConfig;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.processors.FacebookLoginProcessor;
import com.weldenex.alnenix.processors.GoogleLoginProcessor;
import com.weldenex.alnenix.processors.SocialLoginResponceListener;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own view clicks, Google API client events and the social login processors, so
 * the SDK callbacks all return to this instance.
 */
public class PhoneScreenFragment extends Fragment implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, SocialLoginResponceListener {

    private static final String TAG = PhoneScreenFragment.class.getSimpleName();
    /**
     * Request code for the Google sign-in intent; onActivityResult hands results with this code to
     * GoogleLoginProcessor, but only after the Truecaller client has declined them.
     */
    private static final int RC_SIGN_IN = 1011;
    /**
     * Created in initializeFacebookSignIn, registered on the Facebook button in facebookLogin, and
     * given every activity result that the Truecaller client does not consume.
     */
    private CallbackManager callbackManager;
    TrueButton trueButton;
    TrueClient mTrueClient;
    /**
     * Taken from the host activity in onAttach and handed to the TrueClient in onCreateView, so
     * onAttach must run first for the client to have a callback.
     */
    public ITrueCallback iTrueCallback;
    private GoogleLoginProcessor googleLoginProcessor;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set in onCreateView by casting the host; used for fragment switches, the error toast and as
     * the activity that auto-manages the Google client.
     */
    private LoginRegisterActivity parentActivity;
    /**
     * Stays null if the host does not implement FragmentDataPass, because the failed cast in
     * onAttach is caught and only logged.
     */
    private FragmentDataPass activityCallback;
    /**
     * When true, loadProfile adds "type":"otp" to the existing-patients hand-off and
     * navigatingToHomeScreen adds an "otp" extra.
     */
    private boolean fromOTPLogin;
    /**
     * Copied from preferences in checkSocialLogin before the request is sent, because the success
     * branch deletes those preference entries before calling loadProfile with these values.
     */
    private String socialSource, socialKey;
    private String patientGender = "";
    /**
     * This map is reused across clicks and is cleared at the start of each click, so only the
     * keys put by that click are sent.
     */
    HashMap<String, Object> propertyMap = new HashMap<>();
    /**
     * Views
     */
    private TextView tvGoogleSignin, tvFacebookSignIn;
    TextView tv_forgot_password, tv_signup, tv_signup1;
    private EditText etPhoneNumber;
    private EditText etPassword;
    private LinearLayout signup_layout;
    private Button continueButton;
    private LoginButton fbLoginButton;
    /**
     * Static, so it is shared by every instance; each showProressDialog call replaces it, and
     * every dismissal path null-checks it first.
     */
    private static ProgressDialog pDialog;
    public PhoneScreenFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        // Both casts share one try block, so if the FragmentDataPass cast fails, iTrueCallback is
        // never assigned either.
        super.onAttach(activity);
        try {
            this.activityCallback = (FragmentDataPass) activity;
            iTrueCallback = (ITrueCallback) activity;

        } catch (Exception e) {
            Log.e(TAG, "activity needs to implements fragment data pass" + e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_phone_screen, container, false);
        parentActivity = (LoginRegisterActivity) getActivity();
        // The client must exist before initializeView, which attaches it to the Truecaller button.
        mTrueClient = new TrueClient(getActivity(), iTrueCallback);
        initializeView(view);
        initializeToolbar();

        initializeContinueListener();

        // Needs the fragment to have an arguments bundle, because the bundle is dereferenced
        // without a null check.
        getDataFromBundle();
//        initialize Google plus Login
        googleLoginProcessor = new GoogleLoginProcessor(getActivity());
        // Makes the processor's parsed Google account data arrive in onGoogleResponse.
        googleLoginProcessor.setSocialLoginResponceListener(this);
        // Must follow the assignment of parentActivity above, which the Google client uses for
        // auto-management.
        initializeGoogleSignIn();
//        initialize facebook login
        initializeFacebookSignIn();
        return view;
    }

    private void initializeView(View view) {
        Log.d(TAG, "initializeView: ");
        continueButton = (Button) view.findViewById(R.id.btn_login);
        etPhoneNumber = (EditText) view.findViewById(R.id.et_phone_number);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        tvGoogleSignin = (TextView) view.findViewById(R.id.tv_google_sign_in);
        tvFacebookSignIn = (TextView) view.findViewById(R.id.tv_facebook_sign_in);
        fbLoginButton = (LoginButton) view.findViewById(R.id.loginButton);
        tv_forgot_password = (TextView) view.findViewById(R.id.tv_forgot_password);
        tv_signup = (TextView) view.findViewById(R.id.tv_signup);
        tv_signup1 = (TextView) view.findViewById(R.id.tv_signup1);
        tvGoogleSignin.setOnClickListener(this);
        tvFacebookSignIn.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);
        tv_signup.setOnClickListener(this);
        tv_signup1.setOnClickListener(this);
        signup_layout = view.findViewById(R.id.signup_layout);
        signup_layout.setOnClickListener(this);
        trueButton = view.findViewById(R.id.com_truecaller_android_sdk_truebutton);
        trueButton.isUsable();
        // Lets the Truecaller button start its own flow with the client created in onCreateView.
        trueButton.setTrueClient(mTrueClient);

    }

    private void initializeToolbar() {
        ((LoginRegisterActivity) getActivity()).setToolbar("Welcome to Healwell!", true);
    }

    private void initializeContinueListener() {
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        // Cleared first so keys from an earlier tap are not sent with this tap's event.
        propertyMap.clear();
        switch (v.getId()) {
            case R.id.tv_forgot_password:
                propertyMap.put("forgot_password", "'forgot_password_from_PhoneScreenFragment");
                Utils.pushCleverTapEvent(propertyMap, "logged_in", getContext()); //cleverTap
                Tune.getInstance().measureEvent(new TuneEvent("forgot_password_click")
                        .withAttribute2(Utils.getDeviceId(getActivity())));
                JSONObject jsonObject = new JSONObject();
                // Pre-fills the next screen only when the field holds exactly 10 characters; with
                // "12345" the JSON stays empty and "{}" is passed.
                if (etPhoneNumber.getText().toString() != null && (10 == etPhoneNumber.getText().toString().length())) {
                    try {
                        jsonObject.put("phone", etPhoneNumber.getText().toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                parentActivity.passData(jsonObject.toString(), LoginRegisterActivity.TO_FORGOT_PASSWORD_FRAGMENT_FROM_LOGIN);
                break;
            case R.id.btn_login:
                Tune.getInstance().measureEvent(new TuneEvent("login_button_click")
                        .withAttribute2(Utils.getDeviceId(getActivity())));
                loginUser();
                break;
            case R.id.tv_google_sign_in:
                propertyMap.put("social_login", "google_account");
                Utils.pushCleverTapEvent(propertyMap, "logged_in", getContext()); //cleverTap
                Tune.getInstance().measureEvent(new TuneEvent("login_google_click")
                        .withAttribute2(Utils.getDeviceId(getActivity())));
                signIn();
                break;
            case R.id.tv_facebook_sign_in:
                propertyMap.put("social_login", "facebook_account");
                Utils.pushCleverTapEvent(propertyMap, "logged_in", getContext()); //cleverTap
                Tune.getInstance().measureEvent(new TuneEvent("login_facebook_click")
                        .withAttribute2(Utils.getDeviceId(getActivity())));
                // Logs out of any earlier Facebook session so the following button press starts a
                // fresh login instead of reusing the old one.
                LoginManager.getInstance().logOut();
                facebookLogin();

                break;
            case R.id.signup_layout:
            case R.id.tv_signup:
            case R.id.tv_signup1:
                Tune.getInstance().measureEvent(new TuneEvent("sign_up_click")
                        .withAttribute2(Utils.getDeviceId(getActivity())));
                propertyMap.put("newuser_signup_initiated", "signup_clicked");
                Utils.pushCleverTapEvent(propertyMap, "user_activity", getContext()); //cleverTap
                Log.d(TAG, "onClick: signup clicked");
                JSONObject jsonObject1 = new JSONObject();
                // Same 10-character rule as the forgot-password branch: the typed phone is carried
                // to the sign-up screen only when its length is exactly 10.
                if (etPhoneNumber.getText().toString() != null && (10 == etPhoneNumber.getText().toString().length())) {
                    try {
                        jsonObject1.put("phone", etPhoneNumber.getText().toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                parentActivity.passData(jsonObject1.toString(), LoginRegisterActivity.TO_SIGNUP_FRAGMENT_FROM_LOGIN);
                break;
            default:
                break;
        }

    }

    private void showProressDialog() {
        Log.d(TAG, "showProressDialog: ");
        // Builds a new non-cancellable dialog on each call, so only the newest one can be
        // dismissed through the static field.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Please Wait");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void signIn() {
        Log.d(TAG, "signIn: ");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Log.d(TAG, "signIn: mGoogleAPI client connected");
            // Clearing the default account makes the sign-in intent ask the user to choose an
            // account instead of silently reusing the last one.
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        } else {
            Log.d(TAG, "signIn: mGoogleAPI client not connected");
        }
        // If building the client failed in initializeGoogleSignIn, it is null and the tap sends
        // its analytics event but starts no sign-in.
        if (mGoogleApiClient != null) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void facebookLogin() {
        Log.d(TAG, "facebookLogin: ");
        //login button
        fbLoginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_about_me"));
        // A new processor is made on every tap and registered on the shared callbackManager, and
        // it reports back to this fragment through onFacebookResponce.
        FacebookLoginProcessor facebookCallbackManager = new FacebookLoginProcessor(getActivity());
        fbLoginButton.registerCallback(callbackManager, facebookCallbackManager);
        facebookCallbackManager.setSocialLoginResponceListener(this);
        // Binding the button to this fragment routes the Facebook result into this fragment's
        // onActivityResult, where callbackManager receives it.
        fbLoginButton.setFragment(this);
        // Clicks the SDK login button from code, so the plain text view acts as the visible
        // trigger for the Facebook flow.
        fbLoginButton.performClick();

    }

    private void getDataFromBundle() {
        Bundle b = getArguments();
        if (b.containsKey("patient_gender")) {
            patientGender = b.getString("patient_gender");
        }
    }

    private void loginUser() {
        Log.d(TAG, "loginUser: ");
        Utils.hideKeyboard(getActivity());
        String phone = etPhoneNumber.getText().toString();
        String password = etPassword.getText().toString();
        // A request is sent only for a phone of exactly 10 characters and a password of at least
        // 6. With phone "12345" and password "abc", both fields get errors, and focus ends on the
        // phone field because that check runs last.
        if (phone.length() == 10 && password.length() >= 6) {
            Log.v(TAG, "login submitted");
            this.sendLogin(phone, password);
        } else {
            if (password.length() < 6) {
                etPassword.setError("Please enter a valid password");
                etPassword.requestFocus();
            }
            if (phone.length() != 10) {
                etPhoneNumber.setError("Please enter a valid mobile number");
                etPhoneNumber.requestFocus();
            }
        }
    }

    /**
     * Sends the login credentials together with device details, then loads the profile.
     */
    private void sendLogin(String phone, String password) {
        Log.d(TAG, "sendLogin: ");
        showProressDialog();

        // The login body is the four string parameters below, turned into a JSON object by the
        // JSONObject constructor at the request.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phonenumber", phone);
        params.put("password", password);
        params.put("deviceId", Utils.getDeviceId(getActivity()));
        JSONObject infoObj = new JSONObject();
        try {

            // The keys are the literal field names, so the server receives key strings such as
            // "android.os.Build.MODEL".
            infoObj.put("android.os.Build.VERSION.RELEASE", android.os.Build.VERSION.RELEASE);
            infoObj.put("android.os.Build.DEVICE", android.os.Build.DEVICE);
            infoObj.put("android.os.Build.MODEL", android.os.Build.MODEL);
            infoObj.put("android.os.Build.PRODUCT", android.os.Build.PRODUCT);
            infoObj.put("android.os.Build.BRAND", android.os.Build.BRAND);

        } catch (Exception e){
            Log.e(TAG, "sendLogin: "+e.getMessage() );
        }

        // The device details go in as a JSON string value, not as a nested object, because params
        // only holds strings.
        params.put("phone_details", infoObj.toString());

        String api_name = "login?version=2";
        String URL = "https://api.healwell.example/patientapp/" + api_name;
        LoginApi api = new LoginApi(URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (null != pDialog) {
                            pDialog.dismiss();
                        }
                        try {
                            // The login response body is not read here. Any exception thrown by
                            // loadProfile, for example when App.getCurrentUser() returns null, is shown
                            // to the user as invalid credentials.
                            loadProfile(false, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            etPassword.setError("Invalid Credentials");
                            etPhoneNumber.setError("Invalid Credentials");
                            Utils.showSnackBar("Forget password? try login without password.", etPassword);

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "Volley Error : " + volleyError);
                if (null != pDialog) {
                    pDialog.dismiss();
                }
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", etPassword);
            }
        });
        // A 5000 ms per-attempt timeout, with Volley's default retry count and backoff multiplier.
        api.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getVolleyQueue().add(api);
        api.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * initialize Google Plus login
     */
    private void initializeGoogleSignIn() {
        // Initialize Google Services
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

            // Auto-management ties the client's connection to parentActivity, with this fragment
            // as the connection-failure listener.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(parentActivity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        } catch (Exception e) {
            Log.e(TAG, "initializeGoogleSignIn: " + e.getMessage());
        }
    }

    /**
     * initialize facebook login
     */
    private void initializeFacebookSignIn() {
        // Initialize Facebook Service
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.v(TAG, "onConnected");
        // When the Google client connects, the signed-in person is pushed to the CleverTap
        // profile.
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        Alnenix.cleverTap.profile.pushGooglePlusPerson(currentPerson);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Truecaller client sees each result first; a true return means it handled the result,
        // and nothing else is called.
        if (mTrueClient.onActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult: ");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Facebook's manager is given every other result whatever its request code, and only
            // RC_SIGN_IN results also reach the Google processor.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            if (requestCode == RC_SIGN_IN) {
                googleLoginProcessor.processLogin(data);
            }
            // A cancelled result dismisses any progress dialog, whichever flow launched the
            // activity.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "onActivityResult: user cancelled the dialog");
                if (pDialog != null) {
                    pDialog.dismiss();
                    Log.d(TAG, "onActivityResult: dismissed dialog");
                }
            }
        }

    }

    @Override
    public void onFacebookResponce(JSONObject response) {
        Log.d(TAG, "onFacebookResponce: " + response.toString());
        checkSocialLogin(response);
    }


    @Override
    public void onGoogleResponse(JSONObject response) {
        Log.d(TAG, "onGoogleResponse: " + this.toString());
        // Google and Facebook both end in the same server check.
        checkSocialLogin(response);

    }

    /**
     * check user is already login or not.
     *
     * @param response
     */
    private void checkSocialLogin(JSONObject response) {
        // The request is built from social_key and social_source read from App preferences, not
        // from fields of the response argument.
        Log.d(TAG, "checkSocialLogin: ");
        showProressDialog();
        HashMap<String, String> params = new HashMap<>();
        socialKey = App.getPref().get("social_key");
        socialSource = App.getPref().get("social_source");
        params.put("social_key", App.getPref().get("social_key"));
        params.put("social_source", App.getPref().get("social_source"));
        Log.d(TAG, "social_key: " + App.getPref().get("social_key"));
        Log.d(TAG, "social_source: " + App.getPref().get("social_source"));

        String api_name = "socialAuth/login?version=7";
        String URL = "https://api.healwell.example/patientapp/" + api_name;
        LoginApi api = new LoginApi(URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Log.d(TAG, "social login onResponse: " + jsonObject.toString());
                            String status = jsonObject.optString("status");
                            // Status "500" means the social account is not linked yet. The screen
                            // moves to phone confirmation with "{}", and the preference keys are
                            // kept, so the later loadProfile call reaches updatingSocialKey.
                            if ("500".equalsIgnoreCase(status)) {
                                Utils.showSnackBar("Please Login for the first time to connect with your social account", continueButton);
                                if ("facebook".equalsIgnoreCase(socialSource)) {
                                    Tune.getInstance().measureEvent(new TuneEvent("facebook_first_login")
                                            .withAttribute2(Utils.getDeviceId(getActivity())));
                                } else if ("google".equalsIgnoreCase(socialSource)) {
                                    Tune.getInstance().measureEvent(new TuneEvent("google_first_login")
                                            .withAttribute2(Utils.getDeviceId(getActivity())));
                                }
                                hideProressDialog();
                                JSONObject obj = new JSONObject();
                                activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_CONFIRM_PHONE_FRAGMENT_FRM_LOGIN);
                            } else {
                                // Deleting the keys before loadProfile makes its preference check
                                // fail, so a linked social login goes straight to the home screen
                                // instead of saving the key again.
                                if (App.getPref().isContains("social_key") && App.getPref().isContains("social_source")) {
                                    App.getPref().delete("social_key");
                                    App.getPref().delete("social_source");
                                }
                                hideProressDialog();
                                loadProfile(true, socialKey, socialSource);

                            }
                        } catch (Exception e) {
                            hideProressDialog();
                            e.printStackTrace();
                            Log.e(TAG, "ex : " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "Volley Error : " + volleyError);
                volleyError.printStackTrace();
                hideProressDialog();
                Utils.showSnackBar("Seems like a network issue. Please try in a moment.", continueButton);
            }
        });
        // Uses the shared AppConfig timeout instead of the 5000 ms timeout set for the password
        // login.
        api.setRetryPolicy(new DefaultRetryPolicy(
                AppConfig.API_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getVolleyQueue().add(api);
    }

    private void hideProressDialog() {
        Log.d(TAG, "hideProressDialog: ");
        if (pDialog != null) {
            pDialog.dismiss();
        }

    }

    /**
     * Loads the patient profile and moves on to the next screen.
     */
    private void loadProfile(final boolean socialLogin, final String socialKey, final String socialSource) {
        Log.d(TAG, "loadProfile: (socialLogin : " + socialLogin + ")");

        // The profile query carries the patient ID and app key as URL-encoded JSON. For example,
        // patientId "7" and appKey "k" give
        // data=%7B%22patientId%22%3A%227%22%2C%22appKey%22%3A%22k%22%7D.
        String url = "https://api.healwell.example/patientapp/" + "profile?version=5&data=";
        try {

            JSONObject o = new JSONObject();

            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());


            // If building or encoding the JSON throws, the error is logged and the URL is sent
            // with an empty data value.
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url += encoded_params;
        } catch (Exception e) {
            Log.e(TAG, "loadProfile error: " + e.getMessage());
        }
        ProfileApi patientApi = new ProfileApi(new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, "response load profile : " + response.toString());
                hideProressDialog();
                // The number of locally stored users decides the path: exactly one signs in at
                // once, while zero or several go to the existing-patients screen.
                ArrayList<User> users = App.getUserDb().getAllUsers();
                if (users.size() == 1) {
                    // Loads the stored user as the current user before the broadcast and the
                    // analytics calls below read it.
                    App.loadCurrentUser();
                    Intent in = new Intent("loggedin");
                    // This broadcast is local to the app process and is sent after
                    // App.loadCurrentUser().
                    LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(in);
                    Utils.getPharmacyToken(App.getCurrentUser().getAppkey());
                    Utils.cleverPushProfile();
                    if (App.getCurrentUser() != null) {
                        Tune tune = Tune.getInstance();
                        tune.setUserEmail(App.getCurrentUser().getEmail());
                        tune.setUserName(App.getCurrentUser().getName());
                        try {
                            // A non-numeric age is only logged, so no age is set in Tune for that
                            // login.
                            tune.setAge(Integer.parseInt(App.getCurrentUser().getAge()));
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "onResponse: invalid age " + e.getMessage());
                        }
                        // Any gender other than "male", including an empty string, is sent to Tune
                        // as female.
                        if ("male".equalsIgnoreCase(App.getCurrentUser().getGender())) {
                            tune.setGender(TuneGender.MALE);
                        } else {
                            tune.setGender(TuneGender.FEMALE);
                        }
                        tune.setUserId(App.getCurrentUser().getPatientid());
                        tune.measureEvent("login");
                    }

                    // TO_SCREEN is a static value on the activity. Any value except 0 and 300
                    // returns that value as the activity result, so the caller resumes instead of
                    // opening the home screen.
                    if ((0 != LoginRegisterActivity.TO_SCREEN) && (300 != LoginRegisterActivity.TO_SCREEN)) {
                        getActivity().setResult(LoginRegisterActivity.TO_SCREEN, new Intent());
                    } else {
                        if (App.getPref().isContains("social_source") && App.getPref().isContains("social_key")) {
                            // The return skips the finish below; updatingSocialKey finishes the
                            // activity from its own callbacks.
                            updatingSocialKey();
                            return;
                        } else {
                            navigatingToHomeScreen();
                        }
                    }
                    // The activity finishes on every single-user path except the social-key save,
                    // which navigates and finishes once its response arrives.
                    getActivity().finish();
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        // The hand-off JSON is "{}" unless fromOTPLogin is set, in which case it
                        // is {"type":"otp"}.
                        if (fromOTPLogin) {
                            obj.put("type", "otp");
                        }
                        hideProressDialog();
                        activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_EXISTINGPATIENTS_FRAGMENT_FRM_LOGIN);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        hideProressDialog();
                        Log.e(TAG, "onResponse: " + ex.getMessage());
                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Exception Patients API: " + error.getMessage());
                hideProressDialog();
                // A failed profile request only hides the dialog and shows a toast, and the user
                // stays on this screen.
                Toast.makeText(parentActivity, "Error Loading Profile", Toast.LENGTH_SHORT).show();

            }
        }, url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue().add(patientApi);
    }

    /**
     * Google Plus status stoped
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStart, onPause and onDestroy each stop auto-management and disconnect the client.
        // signIn only needs a non-null client, because it checks the connection before building
        // the sign-in intent.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Google Plus status stoped
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient.disconnect();
        }

    }

    /**
     * Google Plus status stoped
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient.disconnect();
        }

    }


    private void analyticsUserProfiling() { //cleverTap
        // Pushes the current user's name, ID, gender, area and age to CleverTap; it needs
        // App.getCurrentUser() to be non-null.
        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("Name", App.getCurrentUser().getName());
        profileUpdate.put("Identity", App.getCurrentUser().getPatientid());
        profileUpdate.put("Gender", App.getCurrentUser().getGender());
        profileUpdate.put("Location", App.getCurrentUser().getAreaName());
        profileUpdate.put("Age", App.getCurrentUser().getAge());
        Alnenix.cleverTap.profile.push(profileUpdate);

    }

    /**
     * navigating user to home screen based on user is login with OTP
     */
    private void navigatingToHomeScreen() {
        Bundle b = new Bundle();
        // The "otp" extra is added only when it is true, so the home screen sees no key rather
        // than false.
        if (fromOTPLogin) {
            b.putBoolean("otp", fromOTPLogin);
        }
        Navigate.toHome(getActivity(), b);
        getActivity().finish();
    }

    /**
     * Adding SocialKey for user
     */
    private void updatingSocialKey(){
        Log.d(TAG, "updatingSocialKey: ");

        // Sends the current user's phone, patient ID and app key together with the stored social
        // key and source, linking that social account to the user.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("mobile_number", App.getCurrentUser().getPhone());
        params.put("patientId", App.getCurrentUser().getPatientid());
        params.put("appKey", App.getCurrentUser().getAppkey());
        params.put("social_key", App.getPref().get("social_key"));
        params.put("social_source", App.getPref().get("social_source"));
        String api_name = "socialAuth/save?version=7";
        String URL = "https://api.healwell.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // getString throws when "status" is missing; the catch below logs it,
                            // and the activity still finishes without going to the home screen.
                            String status = jsonObject.getString("status");
                            // Only status "200" clears the stored keys and opens the home screen;
                            // any other status just finishes the activity.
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
                        // Checked because the response may arrive after the fragment has been
                        // detached, when getActivity() returns null.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
                // On a network error the activity finishes without opening the home screen, and
                // the social key stays in preferences.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        App.getVolleyQueue().add(api);

    }
}

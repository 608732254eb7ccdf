/*
 * Runs the sign-up screen hosted by LoginRegisterActivity. It prefills the form from fragment
 * arguments and checks the fields when the create-account button is pressed. If an OTP was already
 * verified it registers at once; otherwise it first asks the server whether the phone and email
 * already belong to a patient. A new patient is handed back to the activity through
 * FragmentDataPass for OTP verification. When the activity later calls calledFromActivity,
 * GetExistingPatients either passes on the matching patients or registers. Registration stores the
 * returned id and app key as the signed-in user, and loadPatientProfile then reports that user to
 * Tune and leaves the screen; one shared ProgressDialog field spans these calls.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tune.Tune;
import com.tune.TuneGender;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.WebViewActivity;
import com.weldenex.alnenix.api.GetPatientApi;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.FragmentDataPass;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.Validate;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignupFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SignupFragment";
    EditText et_email, et_name, et_phone_no, et_password, et_age, et_referral_code;
    Button bt_create_account;
    Spinner genderSpinner;
    /**
     * Form values copied from the views on a valid click. GetExistingPatients reads name, email
     * and password from these fields, not from the views. The *_value fields are read only by
     * calledFromActivity.
     */
    String email, name, phone, password, name_value, email_value, phone_value, password_value;
    private TextView tvPrivatePolicy, tvTerms;
    LoginRegisterActivity parentActivity;
    private String[] genderArray;
    /**
     * Copied from preferences on a successful registration, just before those entries are deleted,
     * so loadPatientProfile can still report them when fromSocial is true.
     */
    private String socialKey;
    private String socialSource;
    LinearLayout signupmsg;
    /**
     * Set only by the social bundle or the third bundle kind. When true, the click handler
     * registers at once and skips the existence check and the OTP step.
     */
    boolean otpVerified;
    private String age, referral_code = "";
    LinearLayout orText;
    LinearLayout or_text_layout;
    /**
     * Each request method puts a new dialog here, and callbacks dismiss whichever dialog the field
     * holds when they run.
     */
    ProgressDialog p_dialog;
    /**
     * Static, so the value is shared by every instance and outlives this one. It is written by the
     * spinner listener, the click handler and the first two bundle kinds.
     */
    static String gender;
    FragmentDataPass activityCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        try {
            activityCallback = (FragmentDataPass) activity;
        } catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass"
                    + e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        // The cast, and the setToolbar call below, require the host to be a LoginRegisterActivity.
        parentActivity = (LoginRegisterActivity) getActivity();
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_phone_no = (EditText) view.findViewById(R.id.et_phone_no);
        et_password = (EditText) view.findViewById(R.id.et_password);
        bt_create_account = (Button) view.findViewById(R.id.bt_create_account);
        genderSpinner = (Spinner) view.findViewById(R.id.spinner_gender);
        et_age = (EditText) view.findViewById(R.id.et_age);
        et_referral_code = (EditText) view.findViewById(R.id.et_referral_code);
        orText = (LinearLayout) view.findViewById(R.id.or_text_layout);
        tvPrivatePolicy = (TextView) view.findViewById(R.id.privacy_policy);
        tvTerms = (TextView) view.findViewById(R.id.terms);
        or_text_layout = (LinearLayout) view.findViewById(R.id.or_text_layout);
        signupmsg = (LinearLayout) view.findViewById(R.id.signupmsg);
        ((LoginRegisterActivity) getActivity()).setToolbar("Create account", true);
        initializeSpinnerListener();
        // Runs after every view lookup because it writes into the phone, email, name, password and
        // spinner views and toggles signupmsg.
        gettingBundleData();

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        et_name.setSingleLine();
        et_email.setSingleLine();
        et_phone_no.setSingleLine();

        // Every click pushes the analytics event first, even when there is no network. Only with a
        // network are the views read again and validated.
        bt_create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("newuser_signup_created", "signup_clicked");
                Utils.pushCleverTapEvent(propertyMap, "logged_in", getContext());
                if (Utils.isNetworkAvailable(getActivity())) {
                    Log.v(TAG, "signup submitted");
                    email = et_email.getText().toString().trim();
                    // Unlike the other fields, the phone is not trimmed, so spaces count toward
                    // the length. A 10-digit number typed with a trailing space has length 11 and
                    // fails the check below.
                    phone = et_phone_no.getText().toString();
                    password = et_password.getText().toString();
                    gender = genderSpinner.getSelectedItem().toString();
                    Log.v(TAG, "gender spinner : " + gender);
                    name = et_name.getText().toString().trim();
                    age = et_age.getText().toString().trim();
                    referral_code = et_referral_code.getText().toString().trim();

                    // The name check runs on its own first. The other rules are tested only when
                    // it passes.
                    if (Validate.isUsernameInValid(name)) {
                        et_name.setError("Name cannot have numbers and special characters");
                        et_name.requestFocus();
                    } else if (name.length() < 3 || phone.length() != 10 || Validate.isInvalidEmail(email) || password.length() < 6 || (referral_code.length() > 0 && !isValidReferralCode(referral_code))) {
                        if (password.length() < 6) {
                            et_password.setError("Please enter password that is at least 6 char long");
                            et_password.requestFocus();
                        }
                        if (phone.length() != 10) {
                            et_phone_no.setError("Please enter a valid 10 digit phone number");
                            et_phone_no.requestFocus();
                        }
                        if (Validate.isInvalidEmail(email)) {
                            et_email.setError("Please enter a valid email id like example@gmail.com");
                            et_email.requestFocus();
                        }
                        if (name.length() < 3) {
                            et_name.setError("Please enter your name that is at least 3 char long");
                            et_name.requestFocus();
                        }

                        if (referral_code.length() > 0 && !isValidReferralCode(referral_code)) {
                            et_referral_code.setError("Please enter valid referral code");
                            et_referral_code.requestFocus();
                        }

                    } else {
                        try {
                            // A verified OTP, which only comes from a prefill bundle, registers
                            // directly. Otherwise the existence check decides whether OTP
                            // verification follows.
                            if (otpVerified) {
                                // Not cancelable. It is dismissed by SignupUser on status 500, an
                                // error or an exception, or later by loadPatientProfile.
                                p_dialog = new ProgressDialog(getActivity());
                                p_dialog.setIndeterminate(true);
                                p_dialog.setMessage("Creating account for you");
                                p_dialog.setCancelable(false);
                                p_dialog.show();
                                // The gender sent is the spinner's current item text, not the
                                // static gender field.
                                SignupUser(email, phone, password, name, age, genderSpinner.getSelectedItem().toString(), referral_code);
                            } else {
                                checkIfThePatientExists();
                            }
                        } catch (Exception e) {
                            Log.e("", "Ex: " + e);
                        }
                    }
                } else {
                    Utils.showSnackBar("Seems like internet issue, Please check internet settings.", bt_create_account);
                }

            }
        });

        // The spinner listener reads this array by position, so R.array.gender needs an entry for
        // every spinner position.
        genderArray = getResources().getStringArray(R.array.gender);

        initializePolicyView();
        return view;
    }

    /**
     * Shows a non-cancelable dialog and posts the phone and email to the existence check. Only two
     * replies lead anywhere. Status 500 with the message "Not existing patient" (any letter case)
     * hands {"phone": phone} to the activity for OTP verification. Status 200 tells the user to
     * log in. Any other status, a reply missing status or message, or a Volley error just closes
     * the dialog.
     */
    private void checkIfThePatientExists() {
        Log.d(TAG, "checkIfThePatientExists: ");
        p_dialog = new ProgressDialog(getActivity());
        p_dialog.setIndeterminate(true);
        p_dialog.setMessage("Creating account for you");
        p_dialog.setCancelable(false);
        p_dialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("email", email);


        String api_name = "signUp/check?version=6";
        String URL = "https://api.provider.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                Log.v(TAG, "check patient :" + jsonObject);
                if (p_dialog != null)
                    p_dialog.dismiss();
                try {
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equalsIgnoreCase("500") && message.equalsIgnoreCase("Not existing patient")) {


                        JSONObject obj = new JSONObject();
                        obj.put("phone", phone);
                        activityCallback.passData(obj.toString(), LoginRegisterActivity.TO_OTP_VERIFICATION_MODULE);


                    } else if (status.equalsIgnoreCase("200")) {

                        Utils.showSnackBar("You already have an account, please try to login.", et_email);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "Volley Error : " + volleyError);
                if (p_dialog != null)
                    p_dialog.dismiss();

            }
        });
        // Allows one retry after the first attempt. With a multiplier of 1.0, Volley adds the
        // whole current timeout for that retry, so a 10000 ms timeout becomes 20000 ms.
        api.setRetryPolicy(new DefaultRetryPolicy(Constants.API_TIMEOUT_MS, 1, 1.0f));
        App.getVolleyQueue().add(api);

    }

    /**
     * Called by the host after the OTP step. It refills four views from the *_value fields; the ""
     * prefix turns each value into a string. It then looks up patients for the phone field, which
     * still holds the number read at the last click or from the bundle.
     */
    public void calledFromActivity() {

        et_email.setText("" + email_value);
        et_phone_no.setText("" + phone_value);
        et_password.setText("" + password_value);
        et_name.setText("" + name_value);

        GetExistingPatients(phone);

    }

    /**
     * Fetches the patients registered on mobNo with a GET whose data parameter is the URL-encoded
     * JSON {"mobileNumber": mobNo}, where braces and quotes become %7B, %7D and %22. If building
     * that fails, the request still goes out with an empty data parameter.
     */
    public void GetExistingPatients(final String mobNo) {
        p_dialog = new ProgressDialog(getActivity());
        p_dialog.setMessage("Creating account for you...");
        p_dialog.setIndeterminate(true);
        p_dialog.show();

        String url = "https://api.provider.example/patientapp/patient/get?version=4&data=";

        try {

            JSONObject o = new JSONObject();
            o.put("mobileNumber", mobNo);
            // String.valueOf on the Charset gives its name, "UTF-8", which is the form
            // URLEncoder.encode expects.
            String encoded_params = URLEncoder.encode(o.toString(), String.valueOf(Charset.forName("UTF-8")));
            url = url + encoded_params;
        } catch (Exception e) {
            Logger.v(TAG, "E " + e);
        }


        GetPatientApi getPatientApi = new GetPatientApi(new Response.Listener<ArrayList<User>>() {
            @Override
            public void onResponse(ArrayList<User> response) {

                // A non-null list, even an empty one, goes to the existing-patients screen, and
                // the dialog is closed here. Only a null response registers directly and leaves
                // the dialog for SignupUser's callbacks to close.
                try {
                    if (response != null) {
                        if (p_dialog != null)
                            p_dialog.dismiss();

                        // The list is serialised to a JSON string and stored as a string value
                        // under "existing", so the receiver has to parse it a second time.
                        Gson gson = new Gson();
                        String obj = gson.toJson(response);
                        JSONObject main_obj = new JSONObject();
                        main_obj.put("existing", obj);
                        main_obj.put("name", name);
                        main_obj.put("email", email);
                        main_obj.put("phone", mobNo);
                        main_obj.put("password", password);
                        activityCallback.passData(main_obj.toString(), LoginRegisterActivity.TO_EXISTINGPATIENTS_FRAGMENT_FRM_SIGNUP);

                    } else {
                        Log.v(TAG, "gender to sing up : " + genderSpinner.getSelectedItem().toString() + ", spinner : " + genderSpinner.getSelectedItem().toString());
                        // mobNo is passed rather than the phone field, matching the number that
                        // was looked up.
                        SignupUser(email, mobNo, password, name, age, genderSpinner.getSelectedItem().toString(), referral_code);
                    }
                    Logger.v(TAG, "get patient api response : " + response);

                } catch (Exception e) {
                    Log.e("", "e " + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "er: " + error);
            }
        }, url);

        App.getVolleyQueue().add(getPatientApi);

    }

    /**
     * Posts the registration. The parameters shadow the fields of the same names, so the callbacks
     * use the values passed in. This method never creates a dialog; it dismisses the one its
     * caller already showed.
     */
    public void SignupUser(final String email, final String phone, String password, final String name, String age, final String gender, String referral_code) {
        Log.d(TAG, "SignupUser: ");

        Log.v(TAG, "gender : " + gender);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("email", email);
        params.put("password", password);
        params.put("name", name);
        params.put("age", age);
        params.put("gender", gender);
        // Social credentials are sent only when both keys are stored. One key without the other is
        // ignored.
        if (App.getPref().isContains("social_key") && App.getPref().isContains("social_source")) {
            params.put("social_key", App.getPref().get("social_key"));
            params.put("social_source", App.getPref().get("social_source"));
        }
        // Any non-empty code is sent. The empty string from an untouched field is left out.
        if (!"".equalsIgnoreCase(referral_code))
            params.put("referral_code", referral_code);

        String api_name = "register?version=6";
        String URL = "https://api.provider.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // The response carries the app key, so only the status is logged
                Log.d(TAG, "signup response status : " + jsonObject.optString("status"));
                try {
                    String status = jsonObject.getString("status");
                    // Only statuses 200 and 500 are handled; any other status changes nothing
                    // here.
                    if (status.equalsIgnoreCase("200")) {

                        // These are read before the deletion below, so they survive for
                        // loadPatientProfile.
                        socialKey = App.getPref().get("social_key");
                        socialSource = App.getPref().get("social_source");

                        // The social prefill entries (email, name, gender) are cleared along with
                        // the keys, but only when both keys were present.
                        if (App.getPref().isContains("social_key") && App.getPref().isContains("social_source")) {
                            App.getPref().delete("social_key");
                            App.getPref().delete("social_source");
                            App.getPref().delete("email");
                            App.getPref().delete("name");
                            App.getPref().delete("gender");

                        }
                        ContentValues appCon = new ContentValues();
                        // A reply without customerId or appKey throws here, before anything is
                        // stored. It ends in the catch below with the network-problem toast.
                        String patientID = jsonObject.getString("customerId");
                        String appkey = jsonObject.getString("appKey");
                        appCon.put("is_signedin", 1);
                        appCon.put("name", name);
                        appCon.put("patientid", patientID);
                        appCon.put("appkey", appkey);
                        appCon.put("phoneno", phone);
                        appCon.put("dob", "");
                        appCon.put("gender", gender);
                        Log.v(TAG, "gender put in db : " + gender);
                        appCon.put("type", Constants.USER_TYPE_REGISTERED);
                        appCon.put("altphoneno", "");
                        // loadPatientProfile builds its request from App.getCurrentUser(). So the row
                        // is inserted and App.loadCurrentUser() called before the token and profile
                        // calls.
                        App.getUserDb().insertUser(appCon, SQLiteDatabase.CONFLICT_REPLACE);
                        App.loadCurrentUser();
                        Utils.getPharmacyToken(appkey);
                        loadPatientProfile(false);
                    } else if (status.equalsIgnoreCase("500")) {

                        // The server's message is shown unchanged.
                        String message = jsonObject.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                        if (p_dialog != null)
                            p_dialog.dismiss();
                    }
                } catch (Exception e) {
                    // Any JSON error in the reply closes the dialog and shows the same generic
                    // toast as a network failure.
                    if (p_dialog != null)
                        p_dialog.dismiss();

                    Toast.makeText(getActivity(), "Network problem. Please try in a moment", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("", "Volley Error : " + volleyError);
                if (p_dialog != null)
                    p_dialog.dismiss();
                // The toast is skipped once the fragment is no longer attached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Network problem. Please try in a moment", Toast.LENGTH_LONG).show();
            }
        });
        App.getVolleyQueue().add(api);

    }

    /**
     * Requires App.getCurrentUser() to hold the user just stored. Both the data parameter and the
     * app key passed to ProfileApi come from it, and a failure to build data leaves that parameter
     * empty.
     */
    public void loadPatientProfile(final boolean fromSocial) {
        String url = "https://api.provider.example/patientapp/profile?version=5&data=";

        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(), String.valueOf(Charset.forName("UTF-8")));
            url = url + encoded_params;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Utils.cleverPushProfile();

                Log.v(TAG, "load profile response : " + response.toString());
                if (p_dialog != null)
                    p_dialog.dismiss();

                // hitting the tune
                Tune tune = Tune.getInstance();
                // Tune receives the stored user's id, email and name, not the values typed in the
                // form.
                tune.setUserId(App.getCurrentUser().getPatientid());
                tune.setUserEmail(App.getCurrentUser().getEmail());
                tune.setUserName(App.getCurrentUser().getName());
                // The age is reported only when the stored value is a plain integer.
                try {
                    // For example, "29" sets 29, while "", "29y" or null throws and is skipped.
                    tune.setAge(Integer.parseInt(App.getCurrentUser().getAge()));
                } catch (NumberFormatException e) {
                    Log.v(TAG, "age not set for tune");
                }
                // Only "male" in any letter case maps to MALE. "Female", an empty string or null
                // all map to FEMALE.
                if ("male".equalsIgnoreCase(App.getCurrentUser().getGender())) {
                    tune.setGender(TuneGender.MALE);
                } else {
                    tune.setGender(TuneGender.FEMALE);
                }

                // The social branch reports the social id by source and opens home without
                // finishing the activity. SignupUser passes false, so after registration the else
                // branch runs.
                if (fromSocial) {
                    if ("facebook".equalsIgnoreCase(socialSource)) {
                        tune.setFacebookUserId(socialKey);
                    } else if ("google".equalsIgnoreCase(socialSource)) {
                        tune.setGoogleUserId(socialKey);
                    }
                    Navigate.toHome(getActivity(), new Bundle());
                    tune.measureEvent("registration");
                } else {
                    tune.measureEvent("registration");
                    // A TO_SCREEN of 0 opens home. Any other value is returned to the caller as
                    // the result code, so 3 gives setResult(3). The activity finishes in both
                    // cases.
                    if (LoginRegisterActivity.TO_SCREEN == 0)
                        Navigate.toHome(getActivity(), new Bundle());
                    else
                        getActivity().setResult(LoginRegisterActivity.TO_SCREEN, new Intent());
                    getActivity().finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (p_dialog != null)
                    p_dialog.dismiss();

            }
        }, url, App.getCurrentUser().getAppkey());

        App.getVolleyQueue().add(patientApi);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is read and discarded, and handling is left to the superclass.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the static gender in step with the spinner by copying genderArray at the selected
     * position; position 1 gives genderArray[1].
     */
    private void initializeSpinnerListener() {
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.v(TAG, genderArray[position]);
                gender = genderArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only the first key present among "obj", "socialsignupbundle" and the third kind is used,
     * tested in that order. A parse error stops prefilling at the failing key, and views already
     * filled keep their values.
     */
    private void gettingBundleData() {

        Bundle b = getArguments();
        if (b != null) {
            if (b.size() > 0) {
                if (b.containsKey("obj")) {
                    String obj = b.getString("obj");
                    try {
                        JSONObject jsonObject = new JSONObject(obj);

                        phone = jsonObject.optString("phone");
                        gender = jsonObject.optString("gender");
                        et_phone_no.setText(phone);
                        // A missing gender reads as "" through optString and selects position 0,
                        // as any value other than "female" does.
                        if ("female".equalsIgnoreCase(gender)) {
                            genderSpinner.setSelection(1);
                        } else {
                            genderSpinner.setSelection(0);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (b.containsKey("socialsignupbundle")) {

                    String socialsignup = b.getString("socialsignupbundle");
                    try {
                        JSONObject socialjson = new JSONObject(socialsignup);
                        // getBoolean throws when socialDataAvail is missing. The empty catch
                        // swallows that and leaves signupmsg as the layout set it.
                        if (socialjson.getBoolean("socialDataAvail")) {

                            signupmsg.setVisibility(View.VISIBLE);
                            phone = socialjson.optString("mobile");
                            et_phone_no.setText(phone);
                            et_phone_no.setEnabled(false);
                            // optBoolean yields false when the key is missing, so the existence
                            // check then still runs on click.
                            otpVerified = socialjson.optBoolean("OTPVerified");
                            et_email.setText(App.getPref().get("email"));
                            et_name.setText(App.getPref().get("name"));
                            gender = App.getPref().getString("gender", "male");
                            // Anything other than empty or "male" selects position 1. For example,
                            // "Female" gives 1, while "" or "MALE" forces "Male" and position 0.
                            if (!"".equalsIgnoreCase(gender) && !"male".equalsIgnoreCase(gender)) {
                                genderSpinner.setSelection(1);
                            } else {
                                gender = "Male";
                                genderSpinner.setSelection(0);
                            }
                        } else {
                            signupmsg.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {

                    }


                } else if (b.containsKey("truecaller")) {

                    String truecallersignup = b.getString("truecaller");

                    try {
                        JSONObject trucallerJson = new JSONObject(truecallersignup);
                        // getBoolean needs this key; without it nothing in this bundle is
                        // prefilled.
                        otpVerified = trucallerJson.getBoolean("otpverified");
                        // name, email, gender, phone and password here are locals that shadow the
                        // fields, so only the views are filled. The click handler reads the values
                        // back from the views.
                        String name = trucallerJson.getString("Name");
                        et_name.setText(name);
                        String email = trucallerJson.getString("Email");
                        et_email.setText(email);
                        String gender = trucallerJson.getString("Gender");
                        // "M" and any unknown value select position 0, and "F" selects position 1.
                        if (gender.equalsIgnoreCase("M")) {
                            genderSpinner.setSelection(0);
                        } else if (gender.equalsIgnoreCase("F")) {
                            genderSpinner.setSelection(1);
                        } else {
                            genderSpinner.setSelection(0);
                        }
                        String phone = trucallerJson.getString("Phone");
                        et_phone_no.setText(phone);
                        String password = trucallerJson.getString("password");
                        et_password.setText(password);
                        // The password is filled in and hidden, so the user never types one. The
                        // click handler still requires it to be at least 6 characters.
                        et_password.setVisibility(View.GONE);

                        // The phone comes from the bundle and is locked, as in the social branch.
                        et_phone_no.setEnabled(false);

                    } catch (Exception ex) {

                    }

                }
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each of the two links opens WebViewActivity with its page address in the "url" extra.
     */
    private void initializePolicyView() {

        tvPrivatePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://www.provider.example/privacypolicy");
                startActivity(intent);
            }
        });
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://www.provider.example/terms");
                startActivity(intent);
            }
        });

    }

    /**
     * After trimming, accepts letters, digits, spaces and underscores, provided there is at least
     * one letter or digit. For example, "AB_12" and " a b " match, while "__" and "AB-12" do not.
     * An empty string fails, though the click handler calls this only for non-empty codes.
     */
    public boolean isValidReferralCode(String referralCode) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9 _]*[A-Za-z0-9][A-Za-z0-9 _]*$");
        Matcher matcher = pattern.matcher(referralCode.trim());
        return matcher.matches();
    }

}

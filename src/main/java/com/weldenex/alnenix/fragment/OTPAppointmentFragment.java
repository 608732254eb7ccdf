/*
 * Verifies a patient's phone number with a one-time code while an appointment is being created,
 * then registers the patient and loads their profile. When the view is built it asks the server to
 * send a code to the phone held in the host activity's appointment holder. The code then comes
 * back either typed by the user or pulled from an incoming SMS, and both paths end in sendOTP. A
 * successful check chains signUpUser, which stores the new user locally, and then
 * loadPatientProfile, which returns control to the host through fragmentReplace. The SMS receiver
 * is registered in onStart once both SMS permissions are held and unregistered in onStop, and the
 * dialog field is shared by the sign-up and profile steps.
 */
package com.weldenex.alnenix.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.customview.ProgressButton;
import com.weldenex.alnenix.utils.Constants;
import com.weldenex.alnenix.utils.Utils;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Must be hosted by CreateAppointmentActivity, because onAttach casts the activity and later steps
 * read and write its appointmentHolder and call its setActionBarTitle and fragmentReplace.
 */
public class OTPAppointmentFragment extends FragmentManagePermission {

    private static final String TAG = "OTPAppointmentFrag";
    ProgressButton progressButton;
    EditText cet_otp;
    TextView tv_resend_otp;
    String phone;
    ProgressDialog progressDialog;
    SMSReceiver mReceiver;
    Integer SOURCE_TYPE;
    /**
     * Blocking progress dialog created only after verification succeeds and null until then, which
     * is why each dismiss in the sign-up and profile callbacks checks for null first.
     */
    ProgressDialog dialog;
    CreateAppointmentActivity parentActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: ");
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        this.parentActivity = (CreateAppointmentActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_otp_screen, container, false);
        tv_resend_otp = (TextView) view.findViewById(R.id.tv_resend_otp);
        parentActivity.setActionBarTitle("OTP Verification");
        try {
            // If the holder chain throws, the error is only logged and phone stays null, and the
            // code request below is still made with that value.
            phone =  parentActivity.appointmentHolder.getPatientHolder().getPhone();
            Log.v(TAG, "phone for otp : " + phone);
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: " + e.getMessage());
        }
        progressButton = (ProgressButton) view.findViewById(R.id.pb_progress_button);
        cet_otp = (EditText) view.findViewById(R.id.cet_otp);
        // The code is requested as soon as the view is built, before the listeners below are
        // attached.
        getOTP();
        progressButton.setText("Verify OTP");
        progressButton.setTextColor(getResources().getColor(R.color.white));
        cet_otp.setHint("6-digit OTP");

        String message = "Sending OTP to " + phone;
        Utils.showSnackBar(message, container);

        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("otp_verification", "6_digit_otp");
                // The event is recorded on every tap, before the entry is checked.
                Utils.pushCleverTapEvent(propertyMap, "logged_in", getContext());

                String otp = cet_otp.getText().toString();
                // Only emptiness is checked here, so a code of any other length or content goes to
                // the server, which decides.
                if (otp.length() <= 0) {
                    cet_otp.setError("Enter OTP sent to you via SMS");
                } else {
                    sendOTP(otp, phone);
                }
            }
        });
        tv_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showSnackBar("New OTP request sent.", cet_otp);
                // Each tap issues another request to the same endpoint with the current phone.
                getOTP();
            }
        });
        // Created here because onCreateView runs before onStart, so the receiver exists when
        // onStart registers it.
        mReceiver = new SMSReceiver();

        return view;
    }

    /**
     * Asks the server to send a code to phone. The success body is only logged, so delivery shows
     * up only as the SMS arriving, while a Volley error records an event and shows a toast.
     */
    private void getOTP() {
        Log.d(TAG, "getOTP: ");
        HashMap<String, String> params = new HashMap<>();
        String api_name;
        String URL;
        Log.v(TAG, "otp phone : " + phone);
        params.put("mobileNumber", phone);
        api_name = "mobile/otp/get";
        URL = "https://api.homecare.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.v(TAG, "RESPONSE RCVD : " + jsonObject);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failure is recorded as an event and the user is told to try again.
                        final HashMap<String, Object> propertyMap = new HashMap<>();
                        propertyMap.put("otp_api_failed", "no_response_from_backened");
                        Utils.pushCleverTapEvent(propertyMap, "logged_in", getContext());
                        Log.e(TAG, "Volley Error : " + volleyError);
                        Toast.makeText(getActivity(), "Could not send OTP. " +
                                        "Please try again",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
        App.getVolleyQueue().add(api);
    }

    /**
     * Registers mReceiver on the host activity for incoming SMS broadcasts, with the highest
     * priority an int allows. It is called from onStart or from the permission-granted callback
     * and is paired with the unregister in onStop.
     */
    private void instantiateSMSListener() {
        Log.d(TAG, "instantiateSMSListener: ");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // Both permissions must be held to register here. If either is missing the request flow
        // runs instead, and registration waits for its granted callback.
        boolean isSmsReceivePermissionGranted = isPermissionGranted(getActivity(), Manifest.permission.RECEIVE_SMS);
        boolean isSmsReadSmsPermissionGranted = isPermissionGranted(getActivity(), Manifest.permission.READ_SMS);
        if (isSmsReadSmsPermissionGranted && isSmsReceivePermissionGranted) {
            instantiateSMSListener();
        } else {
            checkForSmsPermission();
        }
    }

    /**
     * Entry point for a code taken from an SMS. It reuses sendOTP with the current phone, the same
     * call the verify button makes.
     */
    private void startParsing(String OTP) {
        Log.d(TAG, "startParsing: ");
        sendOTP(OTP, phone);
    }

    /**
     * Posts the phone and code for checking. A message field equal to success, ignoring case,
     * starts sign-up. Any other message, a missing field or a network error restores the views
     * through resetOTPViews so the user can retry.
     */
    private void sendOTP(String OTP, String mobileNo) {
        Log.d(TAG, "sendOTP: " + mobileNo);
        progressButton.isProcessing();
        // The resend link stays hidden while verification is pending and is shown again by
        // resetOTPViews or by a failed sign-up.
        tv_resend_otp.setVisibility(View.INVISIBLE);
        HashMap<String, String> params = new HashMap<>();
        String api_name;
        params.put("mobileNumber", mobileNo);
        params.put("otp", OTP);
        api_name = "mobile/otp/verify";
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.e("", "OTP response: " + jsonObject);
                        try {
                            if (jsonObject.getString("message")
                                    .equalsIgnoreCase("success")) {

                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                // The fragment can be detached during the 500 ms
                                                // delay, so the activity is checked again before any
                                                // view is touched.
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                getActivity().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressButton.setText("OTP Verified!");
                                                        cet_otp.setText("OTP verified");
                                                        cet_otp.setTextColor(getResources().getColor(R.color.green));
                                                        // The patient is marked verified on the shared
                                                        // holder before sign-up starts, so the flag stays
                                                        // set even if sign-up later fails.
                                                        parentActivity.appointmentHolder.getPatientHolder().setVerified(true);
                                                        dialog = new ProgressDialog(getContext());
                                                        dialog.setMessage("Signing up...");
                                                        // The dialog cannot be cancelled by the user and is
                                                        // closed only by the sign-up or profile callbacks.
                                                        dialog.setCancelable(false);
                                                        dialog.setIndeterminate(true);
                                                        dialog.show();
                                                        signUpUser();


                                                    }
                                                });

                                            }
                                        }, 500);
                                    }
                                });


                            } else {
                                resetOTPViews();
                            }
                        } catch (Exception e1) {
                            resetOTPViews();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        resetOTPViews();
                    }
                });
        // Volley timeout of 45000 ms with one retry and multiplier 1.0. The retry waits 45000 +
        // 45000 × 1.0 = 90000 ms, so an unanswered request can take about 135 s in total.
        api.setRetryPolicy(new DefaultRetryPolicy(
                45000,
                1,
                1.0f));
        App.getVolleyQueue().add(api);
    }

    /**
     * Returns the first run of six consecutive digits in the text, or an empty string if there is
     * none. A longer run is cut to its first six, so 'code 12345678' gives '123456'. In 'ref
     * 12345, code 654321' the five-digit run cannot match and '654321' is returned.
     */
    public String extractDigits(final String in) {
        final Pattern p = Pattern.compile("(\\d{6})");
        final Matcher m = p.matcher(in);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    /**
     * Shows the failure on the input, resets the button label and brings back the resend link,
     * leaving the typed text in place.
     */
    private void resetOTPViews() {
        Log.d(TAG, "resetOTPViews: ");
        cet_otp.setError("OTP Verification failed");
        progressButton.setText("Verify");
        tv_resend_otp.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        try {
            // Paired with the registration in onStart. If permissions were never granted nothing
            // was registered, and the exception that unregisterReceiver then throws is swallowed.
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
    }


    /**
     * Reads incoming SMS broadcasts, pulls a six-digit code from the message body and submits it
     * without the user tapping verify.
     */
    public class SMSReceiver extends BroadcastReceiver {
        public SMSReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ");
            String SMS_EXTRA_NAME = "pdus";
            String messages = "";
            final Bundle extras = intent.getExtras();
            if (getActivity() == null)
                Log.e("", "null!");
            if (extras != null) {
                // The pdus extra carries the raw message PDUs as an array of byte arrays, one per
                // message part.
                final Object[] smsExtra = (Object[]) extras.get(SMS_EXTRA_NAME);
                final ContentResolver contentResolver = context.getContentResolver();
                // Only the first PDU of the broadcast is examined
                int i = 0;
                if (i < smsExtra.length) {
                    final SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsExtra[i]);

                    final String body = sms.getMessageBody().toString();
                    final String address = sms.getOriginatingAddress();

                    messages += "SMS from " + address + " :\n";

                    final String OTP = extractDigits(body);
                    // extractDigits yields either exactly six digits or an empty string, so this
                    // test only excludes messages with no code.
                    if (OTP.length() > 5) {
                        try {
                            // The input box is updated on the UI thread, while the verification
                            // request is started straight from the receiver.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    cet_otp.setText("" + OTP);
                                }
                            });
                            startParsing(OTP);
                        } catch (Exception e) {
                            Log.e("vijay", "" + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests READ_SMS and RECEIVE_SMS together. Only the granted callback acts, by registering
     * the listener. After a denial the user can still type the code, because the verify button
     * does not depend on the receiver.
     */
    private void checkForSmsPermission() {
        Log.d(TAG, "checkForSmsPermission: ");
        boolean isSmsReceivePermissionGranted = isPermissionGranted(getActivity(), Manifest.permission.RECEIVE_SMS);
        boolean isSmsReadSmsPermissionGranted = isPermissionGranted(getActivity(), Manifest.permission.READ_SMS);
        // A request is made unless both permissions are already held.
        if (!isSmsReadSmsPermissionGranted || !isSmsReceivePermissionGranted) {
            askCompactPermissions(new String[]{
                            Manifest.permission.READ_SMS,
                            Manifest.permission.RECEIVE_SMS},
                    new PermissionResult() {
                        @Override
                        public void permissionGranted() {
                            instantiateSMSListener();
                        }
                        @Override
                        public void permissionDenied() {
                        }
                        @Override
                        public void permissionForeverDienid() {
                        }
                    });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    /**
     * Registers the verified patient with the name, email and gender from the shared holder, the
     * phone and a freshly generated password. On status 200 it stores the returned customer id and
     * app key as the signed-in user and moves on to the profile, and the dialog stays open until
     * loadPatientProfile finishes.
     */
    private void signUpUser(){
        Log.d(TAG, "SignupUser: ");
        // Signup API call
        HashMap<String, String> params = new HashMap<>();
        String api_name;
        params.put("mobile", phone);
        params.put("email", parentActivity.appointmentHolder.getPatientHolder().getEmail());
        // The password is generated for this request only and is not written to the local user row
        // stored on success.
        params.put("password", newAccountPassword());
        params.put("name", parentActivity.appointmentHolder.getPatientHolder().getName());
        params.put("gender", parentActivity.appointmentHolder.getPatientHolder().getGender());
        api_name = "register?version=6";

        String URL = "https://api.homecare.example/patientapp/" + api_name;

        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d(TAG, "signup response : " + jsonObject.toString());
                        try {

                            String status = jsonObject.getString("status");
                            // The status is compared as a string. Any value other than "200"
                            // dismisses the dialog and shows a message.
                            if (status.equalsIgnoreCase("200")) {
                                ContentValues appCon = new ContentValues();
                                // A missing customerId or appKey throws JSONException, which falls
                                // into the catch below and ends the flow with the network message.
                                String patientID = jsonObject.getString("customerId");
                                String appkey = jsonObject.getString("appKey");
                                appCon.put("is_signedin", 1);
                                appCon.put("name", parentActivity.appointmentHolder.getPatientHolder().getName());
                                appCon.put("patientid", patientID);
                                appCon.put("appkey", appkey);
                                appCon.put("phoneno", parentActivity.appointmentHolder.getPatientHolder().getPhone());
                                appCon.put("dob", "");
                                appCon.put("gender",parentActivity.appointmentHolder.getPatientHolder().getGender());
                                appCon.put("type", Constants.USER_TYPE_REGISTERED);
                                appCon.put("altphoneno","");
                                // The local user row is written and then reloaded before
                                // loadPatientProfile. That method reads the patient id and app key
                                // through App.getCurrentUser().
                                App.getUserDb().insertUser(appCon, SQLiteDatabase.CONFLICT_REPLACE);
                                App.loadCurrentUser();
                                Utils.getPharmacyToken(appkey);
                                loadPatientProfile();
                                Log.v(TAG, "onClick: - valid form data");
                            } else if (status.equalsIgnoreCase("500")) {
                                // The 500 status shows the message from the body. If that field is
                                // absent, getString throws and the catch branch runs instead.
                                String message = jsonObject.getString("message");
                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG)
                                        .show();
                                if (dialog != null)
                                    dialog.dismiss();

                            } else {
                                if (dialog != null)
                                    dialog.dismiss();
                                // optString falls back to the fixed text when the body has no
                                // message field.
                                Toast.makeText(getActivity(), jsonObject.optString("message",
                                        "Signup failed. Please try in a moment"),
                                        Toast.LENGTH_LONG)
                                        .show();
                                // Brings the resend link back so a new code can be requested.
                                tv_resend_otp.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            if (dialog != null)
                                dialog.dismiss();
                            Toast.makeText(getActivity(), "Network problem. " +
                                            "Please try in a moment",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("", "Volley Error : " + volleyError);
                        if (dialog != null)
                            dialog.dismiss();
                        Toast.makeText(getActivity(), "Network problem. " +
                                        "Please try in a moment",
                                Toast.LENGTH_LONG)
                                .show();
                        tv_resend_otp.setVisibility(View.VISIBLE);
                    }

                });
        App.getVolleyQueue().add(api);
    }
    /**
     * Prints 130 random bits from SecureRandom in base 32, five bits per digit, for at most 26
     * characters (26 × 5 = 130). Leading zero bits make the string shorter.
     */
    private static String newAccountPassword() {
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /**
     * Fetches the profile of the user just stored, reading patient id and app key from
     * App.getCurrentUser(), so it must run after App.loadCurrentUser. Both outcomes close the
     * dialog and call fragmentReplace on the host.
     */
    public void loadPatientProfile() {
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=";
        try {
            JSONObject o = new JSONObject();
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            // The JSON object is URL-encoded and appended as the data query value, so a leading {"
            // becomes %7B%22. If building or encoding fails, the request still goes out without
            // the data value.
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");
            url += encoded_params;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The app key is passed to ProfileApi as its own argument as well as inside the encoded
        // data.
        ProfileApi patientApi = new ProfileApi(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.cleverPushProfile();
                        Log.v(TAG, "load profile response : " + response.toString());
                        if (dialog != null)
                            dialog.dismiss();
                        // The screen moves on after the profile loads. On error the dialog
                        // closes, a message is shown and the screen still moves on.
                        parentActivity.fragmentReplace();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null)
                            dialog.dismiss();
                        Toast.makeText(getActivity(), "Could not load profile. " +
                                        "Please try in a moment",
                                Toast.LENGTH_LONG)
                                .show();
                        parentActivity.fragmentReplace();
                    }
                }, url, App.getCurrentUser().getAppkey());
        App.getVolleyQueue().add(patientApi);
    }


}

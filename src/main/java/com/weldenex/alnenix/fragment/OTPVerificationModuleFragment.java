/*
 * Requests a one-time code by SMS for the phone number passed in the fragment arguments, then
 * verifies either a code the user types or one read from an incoming SMS. onCreateView parses the
 * arguments, sends the code request, wires the verify and resend buttons, and registers the SMS
 * receiver once both SMS permissions are held, or asks for them. The receiver takes the first
 * six-digit run from the first PDU, fills the field and calls sendOTP. On a "success" reply the
 * views change after 500 ms and the host callback fires after 2000 ms; any failure restores the
 * views through resetOTPViews. isReceiverRegistered, cleared in onStop, stops onCreateView, the
 * permission callback and onResume from registering the receiver twice.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.PostApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.customview.ProgressButton;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.OTPVerificationCallback;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class OTPVerificationModuleFragment extends FragmentManagePermission {

    private static final String TAG = "OTPVerificationFrag";

    /**
     * Read from the "type" argument and handed back unchanged to the host callback; it is set to 0
     * if any step of argument parsing throws, even a JSON failure that comes after the type was
     * read.
     */
    Integer SOURCE_TYPE;

    /**
     * Taken from the "phone" key of the JSON string in the "obj" argument and used by both network
     * requests; it stays null if parsing fails.
     */
    String phone;

    EditText cet_otp;
    ProgressButton progressButton;
    ProgressDialog progressDialog;
    TextView tv_resend_otp;


    OTPVerificationCallback activityCallback;
    SMSReceiver mReceiver;
    /**
     * Guards registerReceiver so repeated calls from onCreateView, the permission callback and
     * onResume register only once; onStop clears it.
     */
    private boolean isReceiverRegistered;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement OTPVerificationCallback, the failure is only logged
            // and activityCallback stays null.
            activityCallback = (OTPVerificationCallback)activity;
        }
        catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("OTPVerificationFrag", "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_otp_screen, container,false);
        tv_resend_otp = (TextView)view.findViewById(R.id.tv_resend_otp);

        Bundle args = getArguments();
        try {
            String json = args.getString("obj");
            // The type is read before the JSON is parsed, so a parse failure still reaches the
            // catch, which overwrites SOURCE_TYPE with 0.
            SOURCE_TYPE = args.getInt("type");
            JSONObject object = new JSONObject(json);
            phone = object.getString("phone");
        }
        catch (Exception e) {
            SOURCE_TYPE = 0;
        }

        progressButton = (ProgressButton)view.findViewById(R.id.pb_progress_button);
        cet_otp = (EditText)view.findViewById(R.id.cet_otp);

        // Runs on every view creation, before the permission check, so the code request goes out
        // whether or not the SMS can be read automatically.
        getOTP();
        progressButton.setText("Verify OTP");
        progressButton.setTextColor(getResources().getColor(R.color.white));
        cet_otp.setHint("6-digit OTP");
        String message = "Sending OTP to " + phone;
        Utils.showSnackBar(message, container);


        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            String otp = cet_otp.getText().toString();
            // Only an empty field is rejected; the length is not checked against six digits here.
            if( otp.length() <= 0 ){
                cet_otp.setError("Enter OTP sent to you via SMS");
            } else {
                sendOTP(otp,phone);
            }
            }
        });

        tv_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showSnackBar("New OTP request sent.", cet_otp);
                getOTP();
            }
        });

        mReceiver = new SMSReceiver();

        boolean isSmsReceivePermissionGranted = isPermissionGranted(getActivity(),"android.permission.RECEIVE_SMS");
        boolean isSmsReadSmsPermissionGranted = isPermissionGranted(getActivity(),"android.permission.READ_SMS");

        if(isSmsReadSmsPermissionGranted &&  isSmsReceivePermissionGranted){
            instantiateSMSListener();
        }else{
            checkForSmsPermission();
        }

        return view;
    }

    /**
     * Posts the number to the code-request endpoint; the reply and any error are only logged, so
     * the screen does not change whatever the server answers.
     */
    private void getOTP(){
        Logger.v(TAG, "calling  otp!");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobileNumber",phone);
        String api_name= "mobile/otp/get";
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("","RESPONSE RCVD : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("","Volley Error : " + error);
            }
        });
        App.getVolleyQueue().add(api);
    }

    /**
     * Safe to call repeatedly: it returns at once when the receiver is already registered.
     */
    private void instantiateSMSListener(){
        if (isReceiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority places this receiver ahead of lower-priority receivers of the
        // ordered SMS broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(mReceiver, intentFilter);
        isReceiverRegistered = true;
    }

    private void startParsing(String OTP) {
        sendOTP(OTP,phone);
    }


    /**
     * Posts the number and code to the verify endpoint, hides the resend link while the request is
     * in flight, and on success schedules the display update and the host callback; every failure
     * path ends in resetOTPViews, which shows the link again.
     */
    private void sendOTP(final String OTP, final String mobileNo){
        Log.d("OTPVerificationFrag", "sendOTP: ");
        progressButton.isProcessing();
        tv_resend_otp.setVisibility(View.INVISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobileNumber",mobileNo);
        params.put("otp",OTP);
        String api_name= "mobile/otp/verify";
        String URL = "https://api.homecare.example/patientapp/" + api_name;

        PostApi api = new PostApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                Log.e("OTPVerificationFrag", "OTP response: " + response);
                try{
                    // The reply must carry a "message" equal to "success" ignoring case; a missing
                    // key throws and lands in the catch below.
                    if(response.getString("message").equalsIgnoreCase("success")){

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                // Created inside runOnUiThread, so both delayed tasks run on the
                                // main thread's looper.
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips the view update if the fragment was detached
                                        // during the 500 ms delay.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressButton.setText("OTP Verified!");
                                                cet_otp.setText("OTP verified");
                                                cet_otp.setTextColor(getResources().getColor(R.color.green));
                                            }
                                        });
                                    }
                                },500);


                                // After 2000 ms the host gets true, the source type and a JSON
                                // object holding the code and phone; exceptions here are only
                                // logged.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObj = new JSONObject();
                                            jsonObj.put("otp",OTP);
                                            jsonObj.put("phone",mobileNo);
                                            Log.v(TAG, "source type : " + SOURCE_TYPE.toString());
                                            activityCallback.OTPVerificationCallback(true,SOURCE_TYPE,jsonObj);
                                        } catch (Exception e){
                                            Log.e("","Ex. " + e);
                                        }
                                    }
                                },2000);

                            }
                        });
                    }else{

                        resetOTPViews();
                    }
                }catch(Exception e){

                    resetOTPViews();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resetOTPViews();
            }
        });
        // 45-second timeout with one retry; with a backoff multiplier of 1, Volley doubles the
        // timeout for the retry, so the second attempt may wait 90 seconds.
        api.setRetryPolicy(new DefaultRetryPolicy(45000,1,1));
        App.getVolleyQueue().add(api);
    }

    /**
     * Returns the first run of six consecutive digits, or "" if there is none; "Code 482913."
     * gives "482913", and "Code 1234567" gives "123456" because a longer run matches on its first
     * six digits.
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
     * Shared by the non-success reply, the parse failure and the network error, so the user can
     * retry or ask for a new code.
     */
    private void resetOTPViews() {
        cet_otp.setError("OTP Verification failed");
        progressButton.setText("Verify");
        tv_resend_otp.setVisibility(View.VISIBLE);
    }


    /**
     * An inner, non-static class, so it reads the fragment's views and phone and calls its sendOTP
     * directly.
     */
    public class SMSReceiver extends BroadcastReceiver {

        /**
         * "pdus" is the platform's extra key holding the raw PDU byte arrays of an SMS_RECEIVED
         * broadcast.
         */
        private final String SMS_EXTRA_NAME = "pdus";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String messages = "";

            // A null activity is only logged; processing continues.
            if(getActivity() == null){
                Log.e("","null!");
            }

            if (extras != null) {
                Object[] smsExtra = (Object[]) extras.get(SMS_EXTRA_NAME);
                context.getContentResolver();

                // Only the first PDU is inspected
                int i = 0;
                // A multipart SMS whose code sits in a later part is not picked up.
                if (i < smsExtra.length) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsExtra[i]);

                    String body = sms.getMessageBody().toString();
                    String address = sms.getOriginatingAddress();

                    messages += "SMS from " + address + " :\n";
                    final String OTP = extractDigits(body);
                    // extractDigits returns either six characters or "", so this test means a code
                    // was found.
                    if(OTP.length()>5){
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cet_otp.setText(""+OTP);
                                }
                            });
                            // Verification starts immediately; the user does not need to press the
                            // button.
                            startParsing(OTP);
                        }catch (Exception e){
                            Log.e("devtester", "" + e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws, so the exception is
            // swallowed; the flag is reset either way so onResume registers again.
            getActivity().unregisterReceiver(mReceiver);
        }catch (Exception e){
        }
        isReceiverRegistered = false;
    }

    private void checkForSmsPermission(){
        boolean isSmsReceivePermissionGranted = isPermissionGranted(getActivity(),"android.permission.RECEIVE_SMS");
        boolean isSmsReadSmsPermissionGranted = isPermissionGranted(getActivity(),"android.permission.READ_SMS");

        // A permission request is made unless both SMS permissions are already held.
        if(isSmsReadSmsPermissionGranted &&  isSmsReceivePermissionGranted){

        }else{
            // Both permissions are requested together; only a grant registers the receiver, so
            // after a denial the code must be typed by hand.
            askCompactPermissions(new String[]{"android.permission.READ_SMS","android.permission.RECEIVE_SMS"}, new PermissionResult() {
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
        // Re-registers after onStop unregistered the receiver, provided both permissions are still
        // held.
        if (isPermissionGranted(getActivity(),"android.permission.RECEIVE_SMS")
                && isPermissionGranted(getActivity(),"android.permission.READ_SMS")) {
            instantiateSMSListener();
        }
    }
}

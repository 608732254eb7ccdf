/*
 * Verifies the wallet with a one-time code sent by SMS. On view creation it sets its load-finished
 * listener on the shared wallet and requests a code. If both SMS permissions are held it registers
 * a receiver; otherwise it asks for them and registers the receiver once they are granted. A code
 * arrives either typed in and submitted with the verify button, or taken from the first six-digit
 * run in an incoming message, which fills the field, unregisters the receiver and submits the
 * code. A finished load proceeds once the wallet reports itself loaded, and errors show an
 * invalid-code toast.
 */
package com.weldenex.alnenix.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.interfaces.PaymentObjInterface;
import com.weldenex.alnenix.interfaces.WalletLoadFinishedListener;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class WalletVerificationFragment extends PaymentBasicFragment {

    private  static final String TAG = "WalletVerificationFrag";
    View view;
    TextView tv_resend_otp;
    EditText cet_otp;
    Button verifyButton;
    Payment paymentProcess;
    SMSReceiver receiver;

    /**
     * One map is reused for every click, so each put overwrites the single "recharge" key before
     * the event is pushed.
     */
    HashMap<String , Object> propertyMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_otp_verification_shmart, container, false);
        Log.d(TAG, "onCreateView: ");
        paymentProcess = ((PaymentObjInterface) getActivity()).getPaymentProcess();
        initializeViews();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Set before the code is requested, so callbacks from the wallet during this step reach
        // this fragment's listener.
        paymentProcess.getWallet().setLoadFinishedListener(loadFinishedListener);
        paymentProcess.getWallet().getOTP();
        // Both permissions are needed to listen for incoming SMS. If either one is missing, the
        // request below asks for both.
        boolean isSmsReceivePermissionGranted = isPermissionGranted(getActivity(), Manifest.permission.RECEIVE_SMS);
        boolean isSmsReadSmsPermissionGranted = isPermissionGranted(getActivity(), Manifest.permission.READ_SMS);
        if (isSmsReadSmsPermissionGranted && isSmsReceivePermissionGranted) {
             instantiateSMSListener();

        }
        else {
            checkForSmsPermission();
        }
        return view;
    }

    WalletLoadFinishedListener loadFinishedListener = new WalletLoadFinishedListener() {
        @Override
        public void onLoadFinished() {
            // Completion takes two stages. A callback that finds the wallet not yet loaded starts
            // loadWallet. Only a callback that finds it loaded shows success and calls proceed().
            if (paymentProcess.getWallet().isWalletLoaded()) {
                Toast.makeText(getActivity(), "Successfully added Wallet!!", Toast.LENGTH_SHORT).show();
                proceed();
            } else {
                paymentProcess.getWallet().loadWallet();
            }
        }

        @Override
        public void onError() {
            Toast.makeText(getActivity(), "Please use a valid OTP!!", Toast.LENGTH_SHORT).show();
        }
    };

    private void initializeViews() {
        tv_resend_otp = (TextView)view.findViewById(R.id.tv_resend_otp);
        verifyButton = (Button) view.findViewById(R.id.verifyButton);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                propertyMap.put("recharge", "verify_otp");
                Utils.pushCleverTapEvent(propertyMap, "payment", getContext());
                String otp = cet_otp.getText().toString();
                // Empty input is ignored with no message, while any non-empty text, even shorter
                // than six digits, is sent. The receiver is unregistered first so a later SMS
                // cannot submit a second code. The catch covers a receiver that was never
                // registered, for example after the permissions were denied.
                if(otp.length() > 0) {
                    try {
                        getActivity().unregisterReceiver(receiver);
                    }catch (Exception e){

                    }
                    paymentProcess.getWallet().verifyReceviedOtp(otp);
                }
            }
        });
        // cet_otp is assigned after the verify handler is attached. This works because the field
        // is read only when the click happens.
        cet_otp = (EditText) view.findViewById(R.id.cet_otp);
        tv_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                propertyMap.put("recharge", "resend_otp");
                Utils.pushCleverTapEvent(propertyMap, "payment", getContext());
                // A resend requests a new code only. A receiver already removed by an earlier
                // verify is not registered again, so the new code must be typed in.
                paymentProcess.getWallet().getOTP();
            }
        });


    }



    private void instantiateSMSListener() {
        receiver = new SMSReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

        // Maximum priority puts this receiver ahead of lower-priority ones for the SMS broadcast.
        // Passing BROADCAST_SMS limits senders to those holding that permission.
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(receiver, intentFilter, Manifest.permission.BROADCAST_SMS, null);
    }
    private void startParsing(String OTP) {
        // The same path as the verify button, used when the code comes from an SMS.
        paymentProcess.getWallet().verifyReceviedOtp(OTP);

    }

    // Returns the first run of six digits in the text, or an empty string.
    public String extractDigits(final String in) {
        // For the body "code 4821937", this returns "482193", because \d{6} matches the first six
        // digits of a longer run.
        final Pattern p = Pattern.compile("(\\d{6})");
        final Matcher m = p.matcher(in);
        if (m.find())
            return m.group(0);
        return "";
    }


    private void checkForSmsPermission() {
        boolean isSmsReceivePermissionGranted = isPermissionGranted(getActivity(), Manifest.permission.RECEIVE_SMS);
        boolean isSmsReadSmsPermissionGranted = isPermissionGranted(getActivity(), Manifest.permission.READ_SMS);
        // The request is made unless both permissions are already held.
        if (!isSmsReadSmsPermissionGranted || !isSmsReceivePermissionGranted) {
            // Only a grant registers the receiver. After a denial the screen still works, but the
            // code must be typed in by hand.
            askCompactPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, new PermissionResult() {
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

    /**
     * An inner class, so it can reach the fragment's field, activity and extractDigits. The "pdus"
     * extra is the array of raw PDUs that the SMS_RECEIVED broadcast carries.
     */
    private class SMSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String SMS_EXTRA_NAME = "pdus";
            Bundle extras = intent.getExtras();
            String messages = "";
            if (getActivity() == null) {
                Log.e("", "null!");
            }
            if (extras != null) {

                Object[] smsExtra = (Object[]) extras.get(SMS_EXTRA_NAME);
                {
                    // Only the first PDU is examined.
                    int i = 0;
                    if (i < smsExtra.length) {
                        SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsExtra[i]);
                        String body = sms.getMessageBody().toString();
                        String address = sms.getOriginatingAddress();
                        messages += "SMS from " + address + " :\n";
                        String OTP = extractDigits(body);
                        // A length above five means a code was found, because extractDigits
                        // returns either exactly six digits or an empty string.
                        if (OTP.length() > 5) {
                            try {
                                cet_otp.setText("" + OTP);
                                // Unregistering before submitting stops a second message from
                                // triggering another verify. If the fragment is detached,
                                // getActivity() is null and the resulting exception is logged, so
                                // the code is not submitted.
                                getActivity().unregisterReceiver(receiver);
                                startParsing(OTP);
                            } catch (Exception e) {
                                Log.e(TAG, "" + e);
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        // The receiver registered with this view goes with it. Unregistering throws if it was
        // never registered or was already removed, so the exception is swallowed.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches back to resize mode on each resume. This runs after onCreateView, so it
        // replaces the pan mode set there.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}

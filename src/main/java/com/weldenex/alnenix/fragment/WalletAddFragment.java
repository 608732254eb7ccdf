/*
 * Collects a phone number and email so a wallet can be created for the current payment. The view
 * starts on an add-wallet prompt; its button pushes a tracking event and swaps the prompt for an
 * entry form prefilled from the current user. Submitting the form stores the trimmed number on the
 * shared Payment, validates both fields and asks the wallet to create itself only when both pass.
 * A load-finished listener is registered on the wallet when the view is built, and it calls
 * proceed(). A terms link opens the terms activity.
 */
package com.weldenex.alnenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.TermsConditionAcitivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.interfaces.PaymentObjInterface;
import com.weldenex.alnenix.interfaces.WalletLoadFinishedListener;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.utils.Utils;
import com.weldenex.alnenix.utils.Validate;

import java.util.HashMap;

public class WalletAddFragment extends PaymentBasicFragment{

    private static final String TAG = "WalletAddFragment";
    View view;
    Payment paymentProcess;
    Button addWalletButton;
    LinearLayout addWalletLinearLayout;

    LinearLayout walletLinearLayout;
    Button addmywallet;
    EditText emailId;
    EditText phoneNumber;
    TextView termsCondition;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_wallet, container, false);
        // The hosting activity must implement PaymentObjInterface or this cast throws
        // ClassCastException. Each wallet fragment obtains its Payment the same way.
        paymentProcess = ((PaymentObjInterface) getActivity()).getPaymentProcess();
        // Registered before any button can be pressed, so a create request made from this screen
        // reports to this listener.
        paymentProcess.getWallet().setLoadFinishedListener(new WalletLoadFinishedListener() {
            @Override
            public void onLoadFinished() {
                proceed();
            }

            @Override
            public void onError() {

            }
        });

        initializeViews();
        return view;
    }
    private void initializeViews(){
        Log.d(TAG, "initializeViews: ");
        phoneNumber = (EditText)view.findViewById(R.id.phoneNumber);
        emailId = (EditText)view.findViewById(R.id.emailId);
        walletLinearLayout = (LinearLayout)view.findViewById(R.id.walletLinearLayout);
         addWalletLinearLayout = (LinearLayout) view.findViewById(R.id.addWalletLinearLayout);
        addWalletButton = (Button)view.findViewById(R.id.addWalletButton);
        termsCondition = (TextView) view.findViewById(R.id.termsCondition);
        // This only reveals the form and records the tap. Nothing is sent to the wallet until
        // addmywallet is pressed.
        addWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("pay_in_advance", "add_wallet");
                Utils.pushCleverTapEvent(propertyMap, "payment", getContext());
                 addWalletLinearLayout.setVisibility(View.GONE);
                walletLinearLayout.setVisibility(View.VISIBLE);
            }
        });
        // Both fields stay editable, so the values submitted are whatever they hold at click time,
        // not these prefills.
        phoneNumber.setText(App.getCurrentUser().getPhone());
        emailId.setText(App.getCurrentUser().getEmail());
        addmywallet = (Button)view.findViewById(R.id.addmywallet);
        addmywallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobilenumber = phoneNumber.getText().toString().trim();
                // The number is stored before validation runs, so even an invalid entry replaces
                // any earlier temporary number on the Payment.
                paymentProcess.setTempMobileNumber(mobilenumber);
                String email = emailId.getText().toString().trim();
                // The two checks have opposite senses: isMobileValid is true for a good number,
                // while isInvalidEmail is true for a bad email. Each check runs again below so
                // every bad field gets its own error. A bad number with a good email marks only
                // the phone field, and no wallet is created.
                if(!Validate.isMobileValid(mobilenumber) || Validate.isInvalidEmail(email)) {
                    if (!Validate.isMobileValid(mobilenumber))
                        phoneNumber.setError("Please enter valid number.");
                    if (Validate.isInvalidEmail(email))
                        emailId.setError("Please enter valid email.");
                }else {
                    // The number read back here is the trimmed value set a few lines above.
                    paymentProcess.getWallet().createWallet(paymentProcess.getTempMobileNumber(), email);
                }

            }
        });
        termsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TermsConditionAcitivity.class);
                startActivity(intent);
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Resize mode shrinks the layout above the keyboard so the form stays reachable. It is
        // reapplied on each resume because the verification screen switches the window to pan
        // mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}

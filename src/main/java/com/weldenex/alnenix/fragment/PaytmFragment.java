/*
 * Shows a basic layout, waits for the shared Payment to load its config, then moves it to the
 * third screen state and hands off through the inherited proceed().
 */
package com.weldenex.alnenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.PaymentActionActivity;
import com.weldenex.alnenix.interfaces.PaymentConfigListener;
import com.weldenex.alnenix.pojo.Payment;

public class PaytmFragment extends PaymentBasicFragment {

        View view;
        Payment paymentProcess;
        Spinner bankNameSpinner;

        public PaytmFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.basic_layout, container, false);
        // Reads the Payment straight from the host's field, so the host must be a
        // PaymentActionActivity whose paymentProcess is already set when this view is created.
        paymentProcess = ((PaymentActionActivity)getActivity()).paymentProcess;
        // The state is set to PAYMENT_SCREEN_STATE_III before proceed(), and only after the config
        // load reports it has finished.
        paymentProcess.loadPaymentConfig(new PaymentConfigListener() {
            @Override
            public void onLoadFinished() {
                paymentProcess.setState(Payment.PAYMENT_SCREEN_STATE_III);
                PaytmFragment.this.proceed();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

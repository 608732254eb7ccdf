package com.weldenex.alnenix.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.interfaces.PaymentObjInterface;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.pojo.Wallet;

public class WalletDeductFragment extends PaymentBasicFragment {
    View view;
    Payment paymentProcess;
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.basic_layout,container,false);
        paymentProcess = ((PaymentObjInterface) getActivity()).getPaymentProcess();

        // The test is strictly less-than. With a voucher balance of 20 and a wallet balance of 50,
        // the total is 70: a pay amount of 70 goes to the else branch, while 70.5 shows the
        // dialog.
        double totalBalance = paymentProcess.getWallet().getVoucherBalance() + paymentProcess.getWallet().getWalletBalance();
        if(totalBalance < paymentProcess.getPayAmount()){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Insufficient Balance");
            builder.setMessage("You donot have enough money in your wallet. Please add money to proceed");
            // Back presses and outside taps cannot close the dialog, so the flow always goes
            // through one of the two buttons below.
            builder.setCancelable(false);
            builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismiss sets PAYMENT_SCREEN_STATE_I before proceeding. Add money leaves the
                    // state unchanged and sets the wallet flow to FLOW_ADD_MONEY instead.
                    paymentProcess.setState(Payment.PAYMENT_SCREEN_STATE_I);
                    proceed();
                }
            });
            builder.setPositiveButton("Add money", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    paymentProcess.getWallet().setFlow(Wallet.FLOW_ADD_MONEY);
                    proceed();
                }
            });

            builder.create().show();

        } else {
            // proceed() runs inside onCreateView, before this view is returned, so the next step
            // is chosen without the user acting on this screen.
            paymentProcess.setState(Payment.PAYMENT_SCREEN_STATE_III);
            proceed();
        }

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resize mode lets the window shrink above the keyboard; it is reapplied on every resume.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

}

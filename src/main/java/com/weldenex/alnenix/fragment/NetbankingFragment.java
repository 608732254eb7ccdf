/*
 * Lets the user choose a bank for a net-banking payment, either by tapping one of the promoted
 * banks in a grid of radio buttons or by picking a name from a spinner of all banks. The views are
 * built only after the payment config has loaded, through bankListener, so the grid and the
 * spinner are filled from the Payment object owned by PaymentActionActivity. Each picker writes
 * the chosen id and name into that object's NetBanking and clears the other picker's choice. The
 * proceed button then moves the payment state forward and calls proceed().
 */
package com.weldenex.alnenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.PaymentActionActivity;
import com.weldenex.alnenix.adapter.BankGridAdapter;
import com.weldenex.alnenix.interfaces.PaymentConfigListener;
import com.weldenex.alnenix.pojo.NetBanking;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.utils.Utils;

public class NetbankingFragment extends PaymentBasicFragment {

    GridView gridview;
    Spinner bankNameSpinner;
    Payment paymentProcess;
    TextView amountView;
    View view;
    /**
     * Set just before a grid tap resets the spinner to position 0, so that the listener's call for
     * position 0 skips the "Please Select" toast and clears the flag.
     */
    boolean resettingSpinner;

    View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The state becomes PAYMENT_SCREEN_STATE_III only once a bank id is chosen, but
            // proceed() runs either way.
            if (paymentProcess.getNetBanking().getSelectedBankId() != null) {
                paymentProcess.setState(Payment.PAYMENT_SCREEN_STATE_III);
            }
            proceed();
        }
    };

    PaymentConfigListener bankListener = new PaymentConfigListener() {
        @Override
        public void onLoadFinished() {
            initializeViews();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_payment_netbanking, container, false);
        paymentProcess = ((PaymentActionActivity) getActivity()).paymentProcess;
        // A NetBanking is created only when none exists, so an earlier selection stored in the
        // shared Payment survives a rebuilt view.
        if(paymentProcess.getNetBanking() == null){
            paymentProcess.setNetBanking(new NetBanking());
        }
        // Views are set up only from the config callback; before it fires, amountView, gridview
        // and the spinner are unset.
        paymentProcess.loadPaymentConfig(bankListener);
        ((PaymentActionActivity) getActivity()).getSupportActionBar().setTitle("Pay via Netbanking");
        return view;
    }

    private void initializeViews() {
        amountView = (TextView) view.findViewById(R.id.amountView);
        // Wallet and voucher balances are both subtracted and the result never goes below zero. For
        // example, 1000 - (200 + 300) = 500, but 100 - (150 + 0) is shown as 0.
        double total_payable = Math.max(0, paymentProcess.getPayAmount() - (paymentProcess.getWallet().getVoucherBalance() + paymentProcess.getWallet().getWalletBalance()));
        amountView.setText("Payable amount : \u20B9 " + total_payable);
        gridview = (GridView) view.findViewById(R.id.gridview);
        gridview.setAdapter(new BankGridAdapter(getActivity(), paymentProcess));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The checked state is read only for logging; the loop below sets the radio
                // buttons itself.
                boolean selected = ((RadioButton) view).isChecked();//Retrieve the radiobutton status

                Log.e("promoted banks", "item selected" + selected);
                // When the spinner holds a named bank, it goes back to the placeholder at position
                // 0, and the flag marks that reset as programmatic.
                if (bankNameSpinner.getSelectedItemPosition() != 0) {
                    resettingSpinner = true;
                    bankNameSpinner.setSelection(0, true);
                }
                // Check only the tapped promoted bank
                for (int j = 0; j < 6; j++) {
                    RadioButton tempRadio;
                    // The loop visits grid children 0 to 5 only and checks the one at the tapped
                    // position.
                    if(j == position) {

                        tempRadio = (RadioButton) parent.getChildAt(j);
                        tempRadio.setChecked(true);

                    }else {
                        tempRadio = (RadioButton) parent.getChildAt(j);
                        tempRadio.setChecked(false);
                    }
                }
                // The tapped position indexes the promoted bank ids, so grid order must match that
                // list.
                String bankId = paymentProcess.getPromotedBanks().get(position);
                Log.e("promoted banks selected", bankId);
                    String bankName = paymentProcess.getNetBanking().searchBankName(bankId);
                // A null name means the promoted id is not among the net-banking banks; the
                // earlier selection and state are then left unchanged.
                if(bankName == null) {
                    Utils.showSnackBar("You can not use this bank for now", gridview);
                }else {
                    Log.e("promoted banks selected", bankName);
                    paymentProcess.getNetBanking().setSelectedBankId(bankId);
                    paymentProcess.getNetBanking().setSelectedBankName(bankName);
                    // A grid pick moves the state to III at once, while a spinner pick waits for
                    // the pay button to do so.
                    paymentProcess.setState(Payment.PAYMENT_SCREEN_STATE_III);
                }

            }
        });

        bankNameSpinner = (Spinner) view.findViewById(R.id.netbankname);
        Button proceedButton = (Button) view.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(payListener);

        // Built from the bank names, whose first entry the listener below treats as "no bank
        // chosen".
        ArrayAdapter netBankingAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, paymentProcess.getNetBanking().getBankNames());
        netBankingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankNameSpinner.setAdapter(netBankingAdapter);
        bankNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A real bank unchecks every promoted button, then its id is looked up by the
                // displayed name.
                if (pos != 0) {
                    RadioButton tempRadio;

                    // Uncheck all promoted banks
                    for (int j = 0; j < 6; j++) {

                        tempRadio = (RadioButton) gridview.getChildAt(j);
                        tempRadio.setChecked(false);
                    }
                    String name = bankNameSpinner.getSelectedItem().toString();
                    Log.e("bank name", name);
                    String bankId = paymentProcess.getNetBanking().searchBankId(name);
                    Log.e("bank id", bankId);
                    paymentProcess.getNetBanking().setSelectedBankId(bankId);
                    paymentProcess.getNetBanking().setSelectedBankName(name);

                } else if (resettingSpinner) {
                    resettingSpinner = false;
                } else {
                    // Position 0 reached by the user, not by a grid reset, asks the user to choose
                    // a bank.
                    Toast.makeText(getActivity(), "Please Select one bank", Toast.LENGTH_SHORT).show();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
    }
}

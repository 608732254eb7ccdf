/*
 * Collects the amount to pay and the payment method on the first payment screen, and writes both
 * into the Payment object that the host activity supplies. Wallet cash plus voucher balance,
 * counted only when the wallet is activated, is subtracted from the typed amount to give the final
 * amount. Each edit of the amount field recomputes that amount, updates the labels and the proceed
 * button, and calls decidepaymenttype, which forces the wallet type when nothing is left to pay.
 * The method is picked from either the radio buttons or the tappable layout rows. The proceed
 * button moves the Payment to the second screen state and calls the inherited proceed() once an
 * amount, a type and an appointment id are present.
 */
package com.weldenex.alnenix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.PaymentActionActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.interfaces.PaymentObjInterface;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.pojo.Wallet;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;

public class PaymentFlowFirstFragment extends PaymentBasicFragment implements View.OnClickListener{
    private static final String TAG = "PaymentFlowFirstFrag";
    TextView proceedButton;
    EditText paymentText;
    RelativeLayout netLayout, paytmLayout, cardLayout;
    LinearLayout otherlayout;
    View view;
    Payment paymentProcess;
    /**
     * total_wallet_amount stays 0 unless the wallet is activated. total_final_amount is the pay
     * amount minus it and can go negative: 300 due with 500 in the wallet gives -200.
     */
    double total_final_amount, total_wallet_amount;
    TextView wallet_amt, due_amt, final_amt;
    /**
     * Holds the ids of the four radio buttons. radioClickEvent unchecks every id other than the
     * clicked one, so the buttons behave as one group even though they are separate views.
     */
    ArrayList<Integer> radioList = new ArrayList<>();
    /**
     * walletForced is true while decidepaymenttype has replaced the type with wallet.
     * typeBeforeWallet holds the type that was set just before that, so it can be restored when
     * the final amount turns positive again.
     */
    private boolean walletForced;
    private int typeBeforeWallet;
    public PaymentFlowFirstFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_payment_one_better, container, false);
        ((PaymentActionActivity)getActivity()).getSupportActionBar().setTitle("Payments");
        // These ids are appended on each onCreateView, so a recreated view adds the same ids again
        // and the uncheck loop simply visits them twice.
        radioList.add(R.id.paytmRadio);
        radioList.add(R.id.cardsRadio);
        radioList.add(R.id.netRadio);
        radioList.add(R.id.walletRadioButton);
        // The host activity must implement PaymentObjInterface, or this cast throws
        // ClassCastException. paymentProcess must be set before initializeView, which reads the
        // wallet and the amount from it.
        paymentProcess = ((PaymentObjInterface )getActivity()).getPaymentProcess();
        initializeView();
        return view;
    }

    private void initializeView() {
        otherlayout = (LinearLayout) view.findViewById(R.id.otherOption);
        TextView walletBalanceHolder = (TextView) view.findViewById(R.id.walletBalanceHolder);
        TextView voucherHolder = (TextView) view.findViewById(R.id.voucherHolder);
        netLayout = (RelativeLayout) view.findViewById(R.id.netLayout);
        paytmLayout = (RelativeLayout) view.findViewById(R.id.paytmLayout);
        cardLayout = (RelativeLayout) view.findViewById(R.id.cardslayout);
        netLayout.setOnClickListener(this);
        paytmLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        wallet_amt = (TextView)view.findViewById(R.id.walletamt);
        due_amt = (TextView)view.findViewById(R.id.dueamt);
        final_amt = (TextView)view.findViewById(R.id.finalamt);
        // Only STATUS_ACTIVATED shows the voucher line and counts wallet money. The other three
        // statuses set total_wallet_amount to 0, so the final amount equals the typed amount. A
        // status that matches no case leaves the field unchanged.
        switch (paymentProcess.getWallet().getWalletStatus()) {
            case Wallet.STATUS_NOT_EXISTS:
                walletBalanceHolder.setText("Wallet Not Added");
                total_wallet_amount = Double.valueOf(0);
                voucherHolder.setVisibility(View.GONE);
                break;
            case Wallet.STATUS_EXISTS_NOT_ACTIVATED:
                walletBalanceHolder.setText("Wallet Not Activated");
                total_wallet_amount = Double.valueOf(0);
                voucherHolder.setVisibility(View.GONE);
                break;
            case Wallet.STATUS_EXISTS_TO_BE_LINKED:
                walletBalanceHolder.setText("Wallet Not Linked");
                total_wallet_amount = Double.valueOf(0);
                voucherHolder.setVisibility(View.GONE);
                break;
            case Wallet.STATUS_ACTIVATED:
                walletBalanceHolder.setText("Cash Rs " + paymentProcess.getWallet().getWalletBalance());
                voucherHolder.setText("Voucher Rs " + paymentProcess.getWallet().getVoucherBalance());
                // The cash and voucher balances are summed: 200 cash plus a 50 voucher gives 250
                // to subtract from the bill.
                total_wallet_amount = paymentProcess.getWallet().getWalletBalance() + paymentProcess.getWallet().getVoucherBalance();
                wallet_amt.setText("Rs. " + total_wallet_amount);
                break;
        }
        paymentText = (EditText) view.findViewById(R.id.amount);
        paymentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Non-empty text that parses updates payAmount and
                // finalAmount together. Text that Double.parseDouble rejects, such as a lone ".",
                // only shows a toast and keeps the previous amounts.
                if (s.length() > 0) {
                    try {
                        double newAmount = Double.parseDouble(s.toString());
                        paymentProcess.setPayAmount(newAmount);
                        due_amt.setText("Rs. " + newAmount);
                        // proceedButton is assigned below this listener. The watcher first fires
                        // from the setText prefill further down, which runs after that assignment.
                        proceedButton.setEnabled(true);
                        // For example, typing 500 with 200 in the wallet gives 300, and the button
                        // reads "Pay Rs 300.0". With 600 in the wallet the result is -100, which
                        // is stored as is while the label shows 0.
                        total_final_amount = newAmount - total_wallet_amount;
                        paymentProcess.setFinalAmount(total_final_amount);
                        if (total_final_amount <= 0) {
                            final_amt.setText("Rs." + 0);
                            proceedButton.setText("Pay Using Wallet");
                        } else {
                            final_amt.setText("Rs." + total_final_amount);
                            proceedButton.setText("Pay Rs " + total_final_amount);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Invalid Number", Toast.LENGTH_SHORT).show();
                    }
                } else if (s.length() == 0) {
                    proceedButton.setText("Pay Rs 0");
                    proceedButton.setEnabled(false); // Disable click listener
                }
                // Called after every change, including a failed parse, so the forced-wallet state
                // always follows the stored final amount.
                decidepaymenttype();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        proceedButton = (TextView) view.findViewById(R.id.proceedButton);
        proceedButton.setClickable(true);
        proceedButton.setOnClickListener(proceedButtonEevent);
        RadioButton codButton = (RadioButton) view.findViewById(R.id.paytmRadio);
        codButton.setOnClickListener(radioClickEvent);
        RadioButton cardsRadio = (RadioButton) view.findViewById(R.id.cardsRadio);
        cardsRadio.setOnClickListener(radioClickEvent);
        RadioButton netRadio = (RadioButton) view.findViewById(R.id.netRadio);
        netRadio.setOnClickListener(radioClickEvent);
        RadioButton walletRadioButton = (RadioButton) view.findViewById(R.id.walletRadioButton);
        walletRadioButton.setOnClickListener(radioClickEvent);
        // setText fires the watcher, so this state is computed once by the watcher and again by
        // the lines below. With a zero amount the field is cleared, the watcher disables proceed,
        // and the button text set below then replaces its "Pay Rs 0".
        if (paymentProcess.getPayAmount() == 0) { paymentText.setText(""); }
        else { paymentText.setText(String.valueOf(paymentProcess.getPayAmount())); }
        due_amt.setText(String.valueOf("Rs. " + paymentProcess.getPayAmount()));
        total_final_amount = paymentProcess.getPayAmount() - total_wallet_amount;
        // Zero or less shows "Pay Using Wallet", as the text watcher does.
        if (total_final_amount <= 0) {
            final_amt.setText("Rs." + 0);
            proceedButton.setText("Pay Using Wallet");
        } else {
            final_amt.setText("Rs." + total_final_amount);
            proceedButton.setText("Pay Rs " + paymentProcess.getFinalAmount());
        }
        paymentProcess.setFinalAmount(total_final_amount);
        // Applies the wallet rule to the prefilled amount before the user edits anything.
        decidepaymenttype();
    }

    @Override
    public void onResume() { super.onResume(); }

    /**
     * A final amount of zero or less forces payment type 4 (wallet) and hides the other options. A
     * positive amount shows them and restores the type chosen before wallet was forced.
     */
    private void decidepaymenttype() {
        if (paymentProcess.getFinalAmount() > 0) {
            if (walletForced) {
                paymentProcess.setPaymentType(typeBeforeWallet);
                walletForced = false;
            }
            otherlayout.setVisibility(View.VISIBLE);
        } else {
            if (!walletForced) {
                // The type is saved only on the first forcing. Repeated non-positive edits
                // therefore cannot overwrite the user's pick with the wallet type itself.
                typeBeforeWallet = paymentProcess.getPaymentType();
                walletForced = true;
            }
            paymentProcess.setPaymentType(Payment.PAYMENT_TYPE_WALLET);
            otherlayout.setVisibility(View.GONE);
        }
    }

    View.OnClickListener proceedButtonEevent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both payAmount and paymentType must be positive, and a type of 0 means none has been
            // chosen. A negative amount, or a negative type with a positive amount, matches no
            // branch and does nothing.
            if (paymentProcess.getPayAmount() > 0 && paymentProcess.getPaymentType() > 0) {
                // The state is set before proceed() runs, and it stays set even when the
                // appointment id check below fails.
                paymentProcess.setState(Payment.PAYMENT_SCREEN_STATE_II);
                Log.e(TAG, "proceed onClick: ");
                String.valueOf(paymentProcess.getPackageId());
                paymentProcess.getServiceType();
                String appointmnet_id = paymentProcess.getAppointmentId();
                // Without a non-empty appointment id the payment does not go ahead. Instead a
                // payment_failed event goes to TUNE and a snackbar asks the user to retry.
                if (appointmnet_id != null && appointmnet_id.length() > 0) {
                    proceed();
                    // After proceed(), a purchase event in INR is sent to TUNE, tagged with the
                    // current user's id, gender, age, area and the device id.
                    Tune tune = Tune.getInstance();
                    tune.setUserId(App.getCurrentUser().getPatientid());
                    tune.measureEvent(new TuneEvent("purchase")
                        .withAttribute1(App.getCurrentUser().getPatientid())
                        .withAttribute2(Utils.getDeviceId(getActivity()))
                        .withAttribute3(App.getCurrentUser().getGender())
                        .withAttribute4(App.getCurrentUser().getAge())
                        .withAttribute5(App.getCurrentUser().getAreaName())
                        .withCurrencyCode("INR"));
                } else {
                    Tune.getInstance().measureEvent(new TuneEvent("payment_failed")
                        .withAttribute1(App.getCurrentUser().getPatientid())
                        .withAttribute2(Utils.getDeviceId(getActivity()))
                        .withAttribute3(App.getCurrentUser().getGender())
                        .withAttribute4(App.getCurrentUser().getAge())
                        .withAttribute5(App.getCurrentUser().getAreaName()));
                    Utils.showSnackBar("Some thing went wrong, Please try after some time.", proceedButton);
                }
            } else if (paymentProcess.getPayAmount() == 0) {
                Utils.showSnackBar("Please enter correct amount.", proceedButton);
            } else if (paymentProcess.getPaymentType() == 0) {
                Utils.showSnackBar("Please select payment option.", proceedButton);
            }
        }
    };

    View.OnClickListener radioClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read before the loop. The loop skips the clicked button, so that button keeps its
            // own state.
            boolean checked = ((RadioButton) v).isChecked();
            for (int viewId : radioList) {
                if (viewId != v.getId()) {
                    ((RadioButton) view.findViewById(viewId)).setChecked(false);
                }
            }
            // The codes set here match the ones set by the layout clicks in onClick below. A type
            // picked here is kept, so decidepaymenttype no longer restores the one before wallet.
            walletForced = false;
            switch (v.getId()) {
                case R.id.paytmRadio:
                    if (checked) {
                        paymentProcess.setPaymentType(Payment.PAYMENT_TYPE_PAYTM);
                    }
                    break;
                case R.id.cardsRadio:
                    if (checked) {
                        paymentProcess.setPaymentType(Payment.PAYMENT_TYPE_CARD);
                    }
                    break;
                case R.id.netRadio:
                    if (checked) {
                        paymentProcess.setPaymentType(Payment.PAYMENT_TYPE_NETBANKING);
                    }
                    break;
                case R.id.walletRadioButton:
                    if (checked) {
                        Log.e("wallet", "walletRadio");
                        paymentProcess.setPaymentType(Payment.PAYMENT_TYPE_WALLET);
                        break;
                    } else {
                        Log.e("wallet", "walletRadio unchecked");
                    }
            }
        }
    };

    /**
     * Selects by layout row: the tapped row gets the highlight background, the other two are reset
     * to white, and the matching type is stored. Unlike radio clicks, this does not clear
     * walletForced, so while the wallet is forced the next decidepaymenttype with a positive
     * amount restores the pre-wallet type over this pick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paytmLayout:
                paytmLayout.setBackgroundColor(Color.parseColor("#a3e3e2"));
                cardLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                netLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                paymentProcess.setPaymentType(Payment.PAYMENT_TYPE_PAYTM);
                break;
            case R.id.cardslayout:
                cardLayout.setBackgroundColor(Color.parseColor("#a3e3e2"));
                paytmLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                netLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                paymentProcess.setPaymentType(Payment.PAYMENT_TYPE_CARD);
                break;
            case R.id.netLayout:
                netLayout.setBackgroundColor(Color.parseColor("#a3e3e2"));
                cardLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                paytmLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                paymentProcess.setPaymentType(Payment.PAYMENT_TYPE_NETBANKING);
                break;
        }
    }
}

/*
 * Collects card details for a payment and passes them to the shared Payment object owned by the
 * hosting PaymentActionActivity. onCreateView sets the title, makes sure the Payment has a card,
 * and starts loadPaymentConfig. The views are looked up and the pay button is wired only when
 * bankListener reports that loading has finished. On pay, all five fields must be non-empty. Their
 * text is then copied into the card, the state is set to PAYMENT_SCREEN_STATE_III, the inherited
 * proceed() runs, and the inputs are cleared.
 */
package com.weldenex.alnenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.citrus.widgets.CardNumberEditText;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.PaymentActionActivity;
import com.weldenex.alnenix.interfaces.PaymentConfigListener;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.pojo.PaymentCard;

public class CardPaymentFragment extends PaymentBasicFragment {
    CardNumberEditText cardNumber;
    TextView cardMonth;
    TextView cardYear;
    TextView cardCvv;
    TextView cardName;
    Payment paymentProcess;
    TextView amountView;
    Button scancard;
    View view;
    int MY_SCAN_REQUEST_CODE = 505;

    /**
     * Until this callback fires, amountView, the card fields and the pay listener are unset, so
     * nothing on the form responds.
     */
    PaymentConfigListener bankListener = new PaymentConfigListener() {
        @Override
        public void onLoadFinished() {
            initializeViews();
        }
    };
    View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only emptiness is checked. A field holding just spaces counts as filled, and the
            // number, month, year and CVV formats are not checked here.
            if(!cardNumber.getText().toString().equals("")&&
            !cardMonth.getText().toString().equals("")&&
            !cardYear.getText().toString().equals("")&&
            !cardName.getText().toString().equals("")&&
            !cardCvv.getText().toString().equals("")
                    ){
                paymentProcess.getCard().setCardNumber(cardNumber.getText().toString());
                paymentProcess.getCard().setMonth(cardMonth.getText().toString());
                paymentProcess.getCard().setCvv(cardCvv.getText().toString());
                paymentProcess.getCard().setYear(cardYear.getText().toString());
                paymentProcess.getCard().setName(cardName.getText().toString());
                // The card values and the new state are in place before the inherited proceed()
                // runs.
                paymentProcess.setState(Payment.PAYMENT_SCREEN_STATE_III);
                proceed();
                // Only the text boxes are cleared; the card object keeps the values copied above.
                resetValue();
            }
            else{
                // Nothing is copied into the card when any field is empty.
                Toast.makeText(getActivity(), "All fields are Compulsory.", Toast.LENGTH_SHORT).show();

            }
        }
    };

    public CardPaymentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_payment_card, container, false);
        ((PaymentActionActivity)getActivity()).getSupportActionBar().setTitle("Pay via Card");
        // This is the activity's own Payment object, so changes made here are seen by the
        // activity. The host must be a PaymentActionActivity or the cast fails.
        paymentProcess = ((PaymentActionActivity)getActivity()).paymentProcess;
        // An existing card is kept, and its old values remain until the next successful pay
        // overwrites them.
        if(paymentProcess.getCard()==null){
            paymentProcess.setCard(new PaymentCard());
        }
        paymentProcess.loadPaymentConfig(bankListener);

        return view;
    }

    private void initializeViews() {
        amountView = view.findViewById(R.id.amountView);
        // Never below zero. Example: pay 1000, voucher 100, wallet 200 gives 700.0, and balances
        // above the pay amount give 0.
        double total_payable = Math.max(0, paymentProcess.getPayAmount() - (paymentProcess.getWallet().getVoucherBalance() + paymentProcess.getWallet().getWalletBalance()));
        // The double is appended as is, so the earlier example shows "₹ 700.0".
        amountView.setText("Payable amount : \u20B9 " + total_payable);

        cardNumber = view.findViewById(R.id.cardNumber);
        cardMonth = view.findViewById(R.id.cardMonth);
        cardYear = view.findViewById(R.id.cardYear);
        cardCvv = view.findViewById(R.id.cardCvv);
        cardName = view.findViewById(R.id.cardName);
        Button proceedButton = view.findViewById(R.id.proceedButton);
        // The pay action is attached only here, so it cannot run before the payment config has
        // loaded.
        proceedButton.setOnClickListener(payListener);

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void resetValue() {
        cardNumber.setText("");
        cardCvv.setText("");
        cardMonth.setText("");
        cardYear.setText("");
        cardName.setText("");
    }
}

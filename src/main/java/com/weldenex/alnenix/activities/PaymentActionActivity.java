/*
 * Runs a multi-step payment, choosing which fragment fills the paymentScrollView container from
 * one shared Payment object. onCreate copies the amount, package, service and appointment details
 * from the intent extras into that Payment, then has its Wallet load in deduct-money mode. When
 * the wallet finishes loading, proceedListener runs for the first time. Every fragment created
 * here gets that same listener, so each step calls back into it and the Payment's state picks the
 * next screen or starts the payment. Fragments reach the shared Payment through getPaymentProcess.
 */
package com.weldenex.alnenix.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.fragment.CardPaymentFragment;
import com.weldenex.alnenix.fragment.NetbankingFragment;
import com.weldenex.alnenix.fragment.PaymentBasicFragment;
import com.weldenex.alnenix.fragment.PaymentFlowFirstFragment;
import com.weldenex.alnenix.fragment.PaytmFragment;
import com.weldenex.alnenix.interfaces.FragmentProceedListener;
import com.weldenex.alnenix.interfaces.PaymentObjInterface;
import com.weldenex.alnenix.interfaces.WalletLoadFinishedListener;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.pojo.Wallet;

public class PaymentActionActivity extends AlnenixActivity implements PaymentObjInterface {


    private Toolbar toolbar;
    public static final int SERVICE_TYPE_EMPTY = 0;
    public static final int SERVICE_TYPE_PHYSIOTHERAPY = 1;
    private String  from_which_screen;

    /**
     * Single Payment shared by this activity and, through getPaymentProcess, by its fragments; it
     * is created at the start of onCreate, before anything reads it.
     */
    public Payment paymentProcess;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_action_layout);

        paymentProcess = new Payment(this);
        // Masks the toolbar in UXCam session recordings.
        UXCam.occludeSensitiveView(findViewById(R.id.tool_bar));
        // Extras are read without a null check, so this activity must be launched with them.
        Bundle bundle = getIntent().getExtras();

        double amount = bundle.getDouble("amount");
        // packageId arrives as a String and is parsed here; a missing or non-numeric value throws
        // NumberFormatException and onCreate fails.
        int packageId  = Integer.parseInt(bundle.getString("packageId"));
        int serviceTypeId = bundle.getInt("serviceTypeId");
        String serviceType = bundle.getString("serviceType");
        String appointmentId = bundle.getString("appointmentId");
        from_which_screen  = bundle.getString("from_which_flow");
        // When from_which_flow is absent the flag is not touched and keeps whatever default
        // Payment gives it; any value other than "paymentflow" (matched ignoring case) sets it
        // false.
        if (from_which_screen!=null){
            if ("paymentflow".equalsIgnoreCase(from_which_screen)){
                paymentProcess.setFromPaymentScreen(true);

            }else {
                paymentProcess.setFromPaymentScreen(false);
            }
        }

        double wallet_amt_deduct = bundle.getDouble("wallet_amt");
        paymentProcess.setWalletDeduct(wallet_amt_deduct);  // wallet amount to deduct
        paymentProcess.setPackageId(packageId);
        // Negative amounts are clamped, e.g. -50.0 becomes a pay amount of 0.0, while 0.0 and
        // positive values pass through unchanged.
        if (amount<0){
            paymentProcess.setPayAmount(0.0);
        }
        else {
            paymentProcess.setPayAmount(amount);
        }
        paymentProcess.setServiceTypeId(serviceTypeId);
        paymentProcess.setServiceType(serviceType);
        paymentProcess.setAppointmentId(appointmentId);

        initializeActionBar();



        // The first screen appears only after the wallet has loaded, because this callback makes
        // the first doProceed call. onError does nothing, so after a failed load this activity
        // places no fragment.
        paymentProcess.getWallet().setLoadFinishedListener(new WalletLoadFinishedListener() {
            @Override
            public void onLoadFinished() {
                proceedListener.doProceed();
            }

            @Override
            public void onError() {

            }
        });

        paymentProcess.getWallet().setFlow(Wallet.FLOW_DEDUCT_MONEY);

        paymentProcess.getWallet().loadWallet();
    }

    // Advances the payment flow according to its current state
    FragmentProceedListener proceedListener = new FragmentProceedListener() {
        @Override
        public void doProceed() {
            Log.e("proceedListener","proceedListener");
            switch (paymentProcess.getState()) {
                case Payment.PAYMENT_SCREEN_STATE_I:
                    initializeFirstFragment();
                    break;
                case Payment.PAYMENT_SCREEN_STATE_II:
                    initializeSecondFragment();
                    break;
                case Payment.PAYMENT_SCREEN_STATE_III:
                    paymentProcess.startPayment();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Places PaymentFlowFirstFragment and gives it proceedListener so it can move the flow on.
     */
    private void initializeFirstFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PaymentFlowFirstFragment bfragment = new PaymentFlowFirstFragment();
        bfragment.setProceedListener(proceedListener);
        // replace removes whatever fragment currently sits in paymentScrollView, so only one step
        // is shown at a time.
        fragmentTransaction.replace(R.id.paymentScrollView, bfragment, "Payments");
        fragmentTransaction.commit();
    }

    private void initializeSecondFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Set before the replace calls below so that the animations apply to them.
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        PaymentBasicFragment fragment;
        Bundle bundle = new Bundle();
        // Chooses the fragment by the payment method stored on Payment. Card, Paytm and net
        // banking get an empty argument bundle. Only the wallet fragment, which the Wallet itself
        // picks, also receives from_which_screen. For an unknown type nothing is added, and the
        // commit below runs an empty transaction.
        switch (paymentProcess.getPaymentType()) {
            case Payment.PAYMENT_TYPE_CARD:
                fragment = new CardPaymentFragment();
                fragment.setArguments(bundle);
                fragment.setProceedListener(proceedListener);
                fragmentTransaction.replace(R.id.paymentScrollView, fragment, "Payments");
                break;
            case Payment.PAYMENT_TYPE_PAYTM:
                PaytmFragment fragmentpaytm = new PaytmFragment();
                fragmentpaytm.setArguments(bundle);
                fragmentpaytm.setProceedListener(proceedListener);
                fragmentTransaction.replace(R.id.paymentScrollView, fragmentpaytm, "Payments");
                break;
            case Payment.PAYMENT_TYPE_NETBANKING:
                NetbankingFragment fragmentnet = new NetbankingFragment();
                fragmentnet.setArguments(bundle);
                fragmentnet.setProceedListener(proceedListener);
                fragmentTransaction.replace(R.id.paymentScrollView, fragmentnet, "Payments");
                break;
            case Payment.PAYMENT_TYPE_WALLET:
                Log.e("Wallet","wallet fragments");
                fragment = paymentProcess.getWallet().decideFragment();
                bundle.putString("from_which_screen",from_which_screen);
                fragment.setArguments(bundle);
                fragment.setProceedListener(proceedListener);
                fragmentTransaction.replace(R.id.paymentScrollView, fragment, "Payments");
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    private void initializeActionBar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The null check lets the layout omit the toolbar; in that case no action bar title or up
        // button is set.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Payments");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity. Every item returns true, so no menu selection is
        // passed on to other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Implements PaymentObjInterface, so code holding this interface reaches the same Payment
     * instance.
     */
    @Override
    public Payment getPaymentProcess() {
        return paymentProcess;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}

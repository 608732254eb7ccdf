package com.weldenex.alnenix.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.fragment.PaymentBasicFragment;
import com.weldenex.alnenix.interfaces.FragmentProceedListener;
import com.weldenex.alnenix.interfaces.PaymentObjInterface;
import com.weldenex.alnenix.interfaces.WalletLoadFinishedListener;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.pojo.Wallet;

/**
 * The patient's wallet, opened from the drawer, the React screens and the recharge buttons. It
 * loads the wallet and shows the fragment its status calls for (create, verify by OTP, or the
 * balance with the add-money form); each fragment's proceed() shows the next one.
 */
public class WalletActivity extends AlnenixActivity implements PaymentObjInterface {

    private Payment paymentProcess;

    private final FragmentProceedListener proceedListener = new FragmentProceedListener() {
        @Override
        public void doProceed() {
            showWalletFragment();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_action_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Wallet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        paymentProcess = new Payment(this);
        paymentProcess.getWallet().setFlow(Wallet.FLOW_ADD_MONEY);
        paymentProcess.getWallet().setLoadFinishedListener(new WalletLoadFinishedListener() {
            @Override
            public void onLoadFinished() {
                showWalletFragment();
            }

            @Override
            public void onError() {
                Toast.makeText(WalletActivity.this, "Server Error/Connection Error", Toast.LENGTH_SHORT).show();
            }
        });
        paymentProcess.getWallet().loadWallet();
    }

    private void showWalletFragment() {
        PaymentBasicFragment fragment = paymentProcess.getWallet().decideFragment();
        fragment.setProceedListener(proceedListener);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.paymentScrollView, fragment, "Wallet")
                .commitAllowingStateLoss();
    }

    @Override
    public Payment getPaymentProcess() {
        return paymentProcess;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

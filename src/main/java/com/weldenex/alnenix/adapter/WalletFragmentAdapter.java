/*
 * A pager adapter whose page 0 shows the wallet's cash, voucher and total balances and a form to
 * add money through the Payment's wallet. getCount reports one page, so the pager only asks for
 * position 0. Position 1 builds a transaction list: it shows transactions cached in App.getDb at
 * once, posts a request for recent ones, and on success rebuilds the list from the database. The
 * RecyclerView and empty-message fields are shared by loadingWalletTransactions, loadAdapter and
 * that response callback.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.TermsConditionAcitivity;
import com.weldenex.alnenix.api.WalletTransactionApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.pojo.WalletTransaction;
import com.weldenex.alnenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WalletFragmentAdapter extends PagerAdapter {

    private Context context;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set by loadingWalletTransactions; loadAdapter needs this and noTextValue in place before it
     * runs.
     */
    private RecyclerView transactionRecyclerView;
    private  WalletTransactionAdapter walletTransactionAdapter;
    private TextView noTextValue;
    /**
     * Supplies the balances shown on page 0 and takes the amount to add when the load button is
     * pressed.
     */
    Payment paymentProcess;

    public WalletFragmentAdapter(Context context, Payment paymentProcess){
        this.context = context;
        this.paymentProcess = paymentProcess;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is the inflated View itself, as returned by instantiateItem.
        return (view == (View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View view = null;
        switch (position) {
            case 0:
                // Inflated without attaching, then added to the container once below, so it is
                // attached only once.
                view = LayoutInflater.from(context).inflate(R.layout.fragment_my_wallet, container, false);
                loadingDataAndListener(view);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_my_transaction, container, false);
                loadingWalletTransactions(view);
                break;
        }
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String value;
        switch (position) {
            case 0:
                value = "My Wallet";
                break;
            case 1:
                value = "My Transactions";
                break;
            default:
                value = "";
                break;
        }
        return value;
    }

    private void loadingDataAndListener(View view) {
        final TextView balanceAmount = (TextView) view.findViewById(R.id.balanceAmount);
        final TextView cash = (TextView) view.findViewById(R.id.cash);
        final TextView vouchers = (TextView) view.findViewById(R.id.vouchers);
        final EditText enterAmount = (EditText) view.findViewById(R.id.et_amount);

        Button loadwallet = (Button) view.findViewById(R.id.btn_load_wallet);
        TextView termsCondition = (TextView) view.findViewById(R.id.termsCondition);

        // Sends the analytics event before validation, so it fires even when the amount is
        // rejected.
        loadwallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> walletData = new HashMap<>();

                walletData.put("pay_in_advance","lad_wallet");

                Utils.pushCleverTapEvent(walletData,"payment",context);

                String amount = enterAmount.getText().toString();
                // parseInt cannot fail here, because validateAmount has already parsed the same
                // text.
                if (validateAmount(amount))
                    paymentProcess.getWallet().addMoneyToWallet(Integer.parseInt(amount));
            }
        });
        termsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TermsConditionAcitivity.class);
                context.startActivity(intent);
            }
        });
        // The total is the cash plus the voucher balance, e.g. 100 and 50 show "150"; all three
        // figures are set only when the page is built.
        balanceAmount.setText(String.valueOf(paymentProcess.getWallet().getWalletBalance() + paymentProcess.getWallet().getVoucherBalance()));
        cash.setText(String.valueOf(paymentProcess.getWallet().getWalletBalance()));
        vouchers.setText(String.valueOf(paymentProcess.getWallet().getVoucherBalance()));
    }

    /**
     * Text that cannot be parsed, such as "" or "abc", leaves payAmount at 0 and fails. The range
     * is 10 to 5500 inclusive, so "10" passes while "9" and "5501" show the toast.
     */
    private boolean validateAmount(String amount) {
        boolean isValid = false;
        int payAmount = 0;
        try {
            payAmount = Integer.valueOf(amount);
        } catch (Exception ex) {
        }
        if (payAmount >= 10 && payAmount <= 5500) {
            isValid = true;
        } else {
            Toast.makeText(context, "Enter amount in range of 10 to 5500", Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    private void loadingWalletTransactions(View view) {
        transactionRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        noTextValue = (TextView) view.findViewById(R.id.noTextValue);

        // The cached rows are shown first, so the list has content before the network call
        // returns.
        ArrayList<WalletTransaction> walletTransactionArrayList = App.getDb().getWalletTransactions();
        loadAdapter(walletTransactionArrayList);

        loadWalletTransaction();
    }

    private void loadAdapter(ArrayList<WalletTransaction> walletTransactionArrayList) {
        walletTransactionAdapter = new WalletTransactionAdapter(context, walletTransactionArrayList);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        transactionRecyclerView.setLayoutManager(linearLayoutManager);
        transactionRecyclerView.setAdapter(walletTransactionAdapter);

        // The empty message shows only when the adapter has no rows, and it is reset on every
        // reload.
        if (walletTransactionAdapter.getItemCount() == 0) {
            noTextValue.setVisibility(View.VISIBLE);
        } else {
            noTextValue.setVisibility(View.GONE);
        }
    }

    private void loadWalletTransaction() {
        String patientId = App.getCurrentUser().getPatientid();
        // Sends only the last six characters of the patient ID, e.g. "ABC123456" gives "123456";
        // an ID shorter than six characters makes substring throw.
        String urlParam = patientId.substring(patientId.length() - 6);

        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", urlParam);
        params.put("appKey", App.getCurrentUser().getAppkey());
        String api_name = "getRecentWalletTransactionsMob";
        String URL = "https://ops.homecare.example/walletwebservice/" + api_name;
        Log.e("", "Calling Create Wallet URL " + ":" + URL);
        // The params map becomes the JSON body of a POST; on success the list is rebuilt from the
        // database, not from the response body.
        WalletTransactionApi api = new WalletTransactionApi(Request.Method.POST, URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<WalletTransaction> walletTransactionArrayList = App.getDb().getWalletTransactions();
                    loadAdapter(walletTransactionArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Goes on the app's shared Volley queue, which delivers the callbacks on the main thread.
        App.getVolleyQueue().add(api);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem.
        container.removeView((View) object);
    }
}

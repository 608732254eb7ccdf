/*
 * Shows the patient's subscription and payment screen: a tab pager always, plus a panel with the
 * account balance, wallet total and health-mile points when launched with flag 1. onCreate reads
 * the extras and builds the views, and for flag 1 it starts a wallet load through Payment and a
 * points request. While the screen is in the foreground, a broadcast receiver toggles the offline
 * banner, and each resume refetches the account balance. Volley responses fill the fields that the
 * click handler later reads: amount_to_pay_orginal and amount_to_pay for paying, pointsRemaining
 * for redeeming, and total_wallet_amount as the wallet value passed on.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.PaymentPagerAdapter;
import com.weldenex.alnenix.api.CheckBalaceApi;
import com.weldenex.alnenix.api.CherishRedeemApi;
import com.weldenex.alnenix.api.CherishStatusApi;
import com.weldenex.alnenix.api.CreditToVoucherApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.interfaces.PaymentObjInterface;
import com.weldenex.alnenix.interfaces.WalletLoadFinishedListener;
import com.weldenex.alnenix.pojo.Payment;
import com.weldenex.alnenix.pojo.Wallet;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MySubscriptionActivity extends AlnenixActivity implements View.OnClickListener, PaymentObjInterface {
    private static final String TAG = "MySubscriptionActivity";
    TextView walletbalance;
    TextView advancePaid;
    String title;
    TextView healthmile;
    TextView amountPayable;
    Button rechargeNow;
    Button reedemnow;
    Button payNow;
    Toolbar toolbar;
    /**
     * 0 hides the payment panel and the tabs and skips every network load; 1 shows them. A missing
     * extra also gives 0.
     */
    int flag;
    /**
     * amount_to_pay_orginal is the raw account_balance string and may be negative; amount_to_pay
     * is the same value without the minus sign, so "-250" becomes "250". Both stay null until the
     * first balance response arrives.
     */
    String amount_to_pay_orginal, amount_to_pay;
    String appointmentId, packageId;
    /**
     * Wallet balance plus voucher balance, set only when the loaded wallet reports status 3.
     * Otherwise it stays 0, and that 0 is what the pay intent sends as wallet_amt.
     */
    double total_wallet_amount = 0;
    public Payment paymentProcess;
    /**
     * Starts at "0" so that tapping redeem before the points load parses to 0 and shows the toast
     * instead of sending a request.
     */
    String pointsRemaining = "0";
    String pointsAfterRedeem;
    ProgressDialog dialog;
    int serviceTypeId;
    /**
     * Shared by all clicks and never cleared, so keys build up: after a pay tap and a redeem tap,
     * both keys are sent with the second event.
     */
    HashMap<String, Object> propertyMap = new HashMap<>();

    MyReceiver myReciever;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PaymentPagerAdapter paymentPagerAdapter;
    private LinearLayout newPaymentLayout;
    /**
     * Applied by index to tabs 0, 1 and 2 in setupTabIcons.
     */
    private int[] tabIcons = {R.drawable.recent_transaction, R.drawable.recent_payment, R.drawable.recent_bill};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Created before the flag check because the click handler and the redeem callbacks call
        // getWallet() on it.
        paymentProcess = new Payment(this);
        if (intent != null) {
            title = getIntent().getStringExtra("title");
            flag = getIntent().getIntExtra("flag", 0);
            // The booking extras are read only for flag 1. If the bundle is null or a lookup
            // throws, the empty catch leaves packageId, serviceTypeId and appointmentId at their
            // defaults.
            if (flag == 1) {
                Bundle bundle = getIntent().getExtras();
                try {
                    packageId = bundle.getString("packageId");
                    serviceTypeId = bundle.getInt("serviceTypeId");
                    appointmentId = bundle.getString("appointmentId");
                } catch (Exception e) {
                }
            }
        }
        // Must come before initializeView, because every findViewById there looks in this layout.
        setContentView(R.layout.activity_subscriptions);
        //initile view with xml view
        initializeView();
        UXCam.occludeSensitiveView(walletbalance);
        //initilise actionbar here (toolbar)
        initializeActionBar();

        // The inherited banner view must be found before the receiver can post updates;
        // updateTheTextView only logs while it is null.
        tv_toolbarNotification = (TextView) findViewById(R.id.toolbar_notification);
        myReciever = new MyReceiver(new Handler());
        // Needs viewPager and tabLayout from initializeView, and flag from the intent.
        initializeAdapterView();
        if (flag == 1) {
            // Checking balance from existing wallet
            paymentProcess.getWallet().setLoadFinishedListener(new WalletLoadFinishedListener() {
                @Override
                public void onLoadFinished() {
                    /**
                     * Initializing payment process with active wallet.
                     */
                    if (paymentProcess.getWallet().getWalletStatus() == 3) {
                        // Example: a wallet balance of 100 and a voucher balance of 25 give 125.0,
                        // shown as "Rs. 125.0" because the double is joined to the string
                        // directly.
                        total_wallet_amount = paymentProcess.getWallet().getWalletBalance() + paymentProcess.getWallet().getVoucherBalance();
                        walletbalance.setText("Rs. " + total_wallet_amount);
                    }
                }

                @Override
                public void onError() {

                }
            });
            // The flow is set before loadWallet so the load runs in deduct mode.
            paymentProcess.getWallet().setFlow(Wallet.FLOW_DEDUCT_MONEY);
            paymentProcess.getWallet().loadWallet();

            // The points request runs alongside the wallet load; neither one waits for the other.
            checkCherishPoint();


        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so "internet-disconnected" broadcasts are
        // handled only while this screen is resumed.
        registerReceiver(myReciever, new IntentFilter("internet-disconnected"));

        if (flag == 0) {
            newPaymentLayout.setVisibility(View.GONE);
        } else {
            newPaymentLayout.setVisibility(View.VISIBLE);
            // Runs on every resume, so the amounts refresh after returning from the payment or
            // wallet screens.
            getBalance();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        unregisterReceiver(myReciever);

    }

    private void initializeActionBar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.BLACK);
    }


    private void initializeView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        newPaymentLayout = (LinearLayout) findViewById(R.id.newpaymentLayout);
        payNow = (Button) findViewById(R.id.paynow);
        rechargeNow = (Button) findViewById(R.id.rechargenow);
        rechargeNow.setOnClickListener(this);
        payNow.setOnClickListener(this);
        newPaymentLayout = (LinearLayout) findViewById(R.id.newpaymentLayout);
        amountPayable = (TextView) findViewById(R.id.amountPayable);
        advancePaid = (TextView) findViewById(R.id.advanceamt);
        walletbalance = (TextView) findViewById(R.id.walletamt);
        healthmile = (TextView) findViewById(R.id.healthmile);
        reedemnow = (Button) findViewById(R.id.redeemnow);
        reedemnow.setOnClickListener(this);

    }

    private void initializeAdapterView() {
        paymentPagerAdapter = new PaymentPagerAdapter(getSupportFragmentManager(), flag);
        viewPager.setAdapter(paymentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Icons are set only when the tabs are visible; setupTabIcons expects the adapter to
        // create at least three tabs.
        if (flag == 0)
            tabLayout.setVisibility(View.GONE);
        else
            setupTabIcons();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        // Returns true for every item, not just home, so all menu items count as handled here.
        return true;
    }

    @Override
    public void updateTheTextView(String status) {
        Log.v(TAG, "in update text view " + status);
        if (tv_toolbarNotification != null) {
            // Status is matched without regard to case; any value other than connected or
            // disconnected changes nothing. The app-wide App.isNetAvailable flag is updated
            // together with the banner.
            switch (status.toLowerCase()) {
                case "connected": {
                    App.isNetAvailable = true;
                    Log.v(TAG, "Value set in app");
                    tv_toolbarNotification.setVisibility(View.GONE);
                    break;
                }
                case "disconnected": {
                    App.isNetAvailable = false;
                    tv_toolbarNotification.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            Log.v(TAG, "view is null");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paynow:
                propertyMap.put("pay_in_advance", "pay");
                Utils.pushCleverTapEvent(propertyMap, "payment", this);
                Intent paymentactionintent = new Intent(this, PaymentActionActivity.class);
                paymentactionintent.putExtra("packageId", "0");
                paymentactionintent.putExtra("appointmentId", "0");
                paymentactionintent.putExtra("serviceTypeId", serviceTypeId);
                paymentactionintent.putExtra("serviceType", "");
                paymentactionintent.putExtra("from_which_flow", "paymentflow");
                // The extras above are set first, but if the balance has not loaded the intent is
                // dropped and nothing starts.
                if (amount_to_pay_orginal == null) {
                    Toast.makeText(this, "Balance not loaded yet. Please try again.", Toast.LENGTH_SHORT).show();
                    break;
                }
                double amount = Double.parseDouble(amount_to_pay_orginal);
                // A balance of 0 or more means nothing is owed, so the amount is 0.0. A negative
                // balance such as "-250" sends amount_to_pay parsed as 250.0.
                if (amount >= 0)
                    paymentactionintent.putExtra("amount", 0.0);
                else
                    paymentactionintent.putExtra("amount", Double.parseDouble(amount_to_pay));
                paymentactionintent.putExtra("wallet_amt", total_wallet_amount);
                startActivity(paymentactionintent);
                break;
            case R.id.rechargenow:

                Intent porteawalletintent = new Intent(this, WalletActivity.class);
                startActivity(porteawalletintent);
                break;
            case R.id.redeemnow:
                propertyMap.put("heath_miles", "redeem");
                Utils.pushCleverTapEvent(propertyMap, "payment", this);
                // All remaining points are redeemed at once; for example, "40" calls
                // redeemPoints(40).
                if (Integer.parseInt(pointsRemaining) >= 1)
                    redeemPoints(Integer.parseInt(pointsRemaining));
                else
                    Toast.makeText(this, "Should have valid point.", Toast.LENGTH_SHORT).show();
                break;

        }

    }

    @Override
    public Payment getPaymentProcess() {
        return null;
    }

    private void getBalance() {
        String api_name = "account/balance?version=5";
        String URL = "https://api.homecare.example/patientapp/" + api_name;
        final HashMap<String, String> paramObct = new HashMap<>();
        // The current user's patient id and app key go in the JSON body of the request.
        paramObct.put("patientId", App.getCurrentUser().getPatientid());
        paramObct.put("appKey", App.getCurrentUser().getAppkey());
        CheckBalaceApi checkBalaceApi = new CheckBalaceApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    amount_to_pay_orginal = response.getString("account_balance");
                    // The sign of account_balance chooses the layout: zero or positive is treated
                    // as advance paid, negative as an amount due.
                    if (Double.parseDouble(amount_to_pay_orginal) >= 0) {
                        payNow.setText("Pay in advance");
                        amountPayable.setText("Rs 0");
                        advancePaid.setText("Advance paid Rs. " + amount_to_pay_orginal);
                        amount_to_pay = amount_to_pay_orginal;
                    } else {
                        payNow.setText("Pay now");
                        // Strips the sign so the due amount displays and is later parsed as a
                        // positive number, for example "-250" to "Rs. 250".
                        amount_to_pay = amount_to_pay_orginal.replace("-", "");
                        amountPayable.setText("Rs. " + amount_to_pay.replace("-", ""));
                        advancePaid.setText("Advance paid Rs. 0");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, URL, new JSONObject(paramObct));
        // Volley delivers the listener on the main thread, so the views can be updated directly in
        // onResponse.
        App.getVolleyQueue().add(checkBalaceApi);
    }

    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
    }

    /**
     * Forwards the broadcast's status extra to updateTheTextView. The Handler is created in
     * onCreate on the main thread, so the banner is always changed there.
     */
    public class MyReceiver extends BroadcastReceiver {
        private final Handler handler;

        public MyReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive() : ");
            final String status = intent.getStringExtra("status");
            Log.v(TAG, "status : " + status);
            if (status != null) {
                try {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTheTextView(status);
                        }
                    });
                } catch (Exception e) {

                }
            } else {
                Log.v(TAG, "null is status");
            }

        }

    }

    // Adding Api for getting points
    public void checkCherishPoint() {
        CherishStatusApi statusApi = new CherishStatusApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The status code comes from the response body. 200 stores and shows
                    // cherishScore, 500 shows "0", and any other code leaves both the text and
                    // pointsRemaining unchanged.
                    int errorCodeString = response.getInt("status");
                    if (errorCodeString == 200) {
                        pointsRemaining = response.getString("cherishScore");
                        healthmile.setText(pointsRemaining);

                    } else if (errorCodeString == 500)
                        healthmile.setText("0");

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows 0 on screen, but pointsRemaining keeps its earlier
                    // value.
                    healthmile.setText("0");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        App.getVolleyQueue().add(statusApi);
    }

    private void redeemPoints(final int val) {
        Log.d(TAG, "redeemPoints: ");
        // The dialog is kept in a field so that both callbacks can dismiss it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait");
        dialog.show();
        JSONObject apiJsonObj = new JSONObject();
        try {
            String patientId = App.getCurrentUser().getPatientid();
            // Uses the last six characters of the patient id as a number. For example, "PAT000123"
            // gives "000123", then 123, sent as "123", so leading zeros are dropped. An id shorter
            // than six characters throws and is caught here.
            String urlParam = patientId.substring(patientId.length() - 6);
            int value = Integer.parseInt(urlParam);
            apiJsonObj.put("PatientId", "" + value);
            apiJsonObj.put("Score", val);
            Log.v("cherish", apiJsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is built from val and the points text currently shown, which is read when
        // this line runs.
        CherishRedeemApi redeemApi = new CherishRedeemApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONObject resultobj = response.getJSONObject("result");
                    // Only a "success" status updates the points and text and reloads the wallet, so the
                    // redeemed value appears in the balance. Any other status just closes the
                    // dialog.
                    if (resultobj.getString("status").equalsIgnoreCase("success")) {
                        Utils.showSnackBar(resultobj.getString("message"), reedemnow);
                        pointsRemaining = resultobj.getString("balance");
                        healthmile.setText(pointsRemaining);
                        paymentProcess.getWallet().loadWallet();

                    }


                } catch (Exception e) {

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Log.e(TAG, "onResponse: " + e.getMessage());
                    e.printStackTrace();
                    Utils.showSnackBar("Some error occured.. Please try again!!", reedemnow);

                }
                // Runs after the try/catch, so the dialog closes for every response that reaches
                // the listener, whatever its status.
                if (dialog != null) {
                    dialog.dismiss();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                error.printStackTrace();
                Utils.showSnackBar("Some error occured.. Please try again!!", reedemnow);

            }
        }, val, healthmile.getText().toString());
        // This request goes on the queue without authentication; the balance and voucher requests
        // use App.getVolleyQueue().
        App.getVolleyQueuewithoutAuth().add(redeemApi);

    }

    // After redeeming points we need to add them to credit chargges

    private void redeemPointsStepTwo(final int val) {

        // Turns redeemed points into a "Health Miles" voucher credit on the wallet, using the same
        // six-digit patient id rule as redeemPoints.
        JSONObject apiJsonObj = new JSONObject();
        try {
            String patientId = App.getCurrentUser().getPatientid();
            String urlParam = patientId.substring(patientId.length() - 6);
            int value = Integer.parseInt(urlParam);
            // Integer division sets the rate at four points per unit: 40 points give 10, 10 give
            // 2, and 3 give 0.
            apiJsonObj.put("amount", val / 4);
            apiJsonObj.put("patientId", "" + value);
            apiJsonObj.put("voucherTitle", "Health Miles");
            apiJsonObj.put("voucherType", "Redeem");
            apiJsonObj.put("expiryDate", "2020-07-07 12:12:12");
            Log.v("vouchers", apiJsonObj.toString());

            CreditToVoucherApi voucherApi = new CreditToVoucherApi(this, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // A "success" status reloads the wallet so the new voucher counts toward
                        // the balance; any other status only closes the dialog.
                        if (response.getString("status").equalsIgnoreCase("success")) {
                            Utils.showSnackBar("Successfully redeemed " + val + " points", reedemnow);
                            paymentProcess.getWallet().loadWallet();
                            healthmile.setText(pointsAfterRedeem);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showSnackBar("Some error occured.. Please try again!!", reedemnow);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    error.printStackTrace();
                    Utils.showSnackBar("Some error occured.. Please try again!!", reedemnow);

                }
            }, apiJsonObj);
            // Queued inside the try, so a failure while building the body stops the request from
            // being sent at all.
            App.getVolleyQueue().add(voucherApi);
        } catch (Exception e) {
            // Reached when the id slicing or JSON building fails; the dialog is closed and the
            // error snackbar shown, because no callback will come.
            e.printStackTrace();
            if (dialog != null) {
                dialog.dismiss();
            }
            Utils.showSnackBar("Some error occured.. Please try again!!", reedemnow);

        }


    }
}

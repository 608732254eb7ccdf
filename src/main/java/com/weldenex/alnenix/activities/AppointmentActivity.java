/*
 * Shows a service's appointments in tabs above a summary of the pending, advance and unbilled
 * amounts, and hands payment off to PaymentActionActivity. onCreate reads the intent extras first,
 * then inflates the layout, binds the views, sets up the toolbar, fills in the amounts, wires Pay
 * Now and attaches the pager adapter. That order matters because the later steps read both the
 * views and the fields set before them. The connectivity receiver is built in onCreate, registered
 * in onStart and unregistered in onStop. It posts each "status" broadcast to the UI thread, where
 * updateTheTextView toggles the offline banner and App.isNetAvailable.
 */
package com.weldenex.alnenix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.AppointmentPagerAdapter;
import com.weldenex.alnenix.app.App;

public class AppointmentActivity extends AlnenixActivity {
    private static final String TAG = "AppointmentActivity";
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button payNow;
    private TextView pendingAmountText;
    private LinearLayout advanceLayout;
    private LinearLayout topLayout;
    /**
     * Read from the database in loadDataInActivity and read again on every Pay Now click, so a
     * payment uses the total at click time rather than the total shown when the screen opened.
     */
    double unbilledAmount;
    private double advanceCost;
    private TextView appointmentTitle;
    private ImageView imageView;
    /**
     * isPackage is only ever compared with "true", ignoring case; any other value, including null,
     * takes the non-package path with an empty or "0" package id.
     */
    private String packageId = "", serviceType = "", isPackage;
    private double pendingAmount;
    private double outstandingBalance;
    private String serviceName;
    /**
     * A value of 0 hides the top summary layout; the value is also passed on to the pager adapter.
     */
    private int switchFlag;
    private String serviceTypeIdstr;
    private int serviceTypeId;
    /**
     * Shows the unbilled total. Because the field is static, every instance shares it, and it
     * points at the view bound by the most recent initializeView.
     */
    public static TextView advancePay;
    private TextView pendingAmountTextView;

    MyReceiver myReciever;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras every field keeps its default: amounts of 0 and a switchFlag of 0, so the
        // summary layout ends up hidden.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            packageId = bundle.getString("packageId");
            serviceType = bundle.getString("serviceType");
            pendingAmount = bundle.getDouble("pendingAmount",0);
            outstandingBalance = bundle.getDouble("outstandingBalance",0);
            isPackage = bundle.getString("isPackage");
            switchFlag = bundle.getInt("switchFlag");
            advanceCost = bundle.getDouble("advance");
            serviceName = bundle.getString("servicename");
            serviceTypeIdstr = bundle.getString("serviceTypeId");
            // The swallowed exception leaves serviceTypeId at 0 when the extra is missing or not
            // numeric. For example "12" gives 12, while "abc" or null leaves 0.
            try {
                serviceTypeId = Integer.parseInt(serviceTypeIdstr);
            } catch (Exception e) {
            }

        }
        setContentView(R.layout.activity_appointment);
        initializeView();
        initializeActionBar();
        // Looked up after setContentView so that updateTheTextView has a banner to show or hide.
        tv_toolbarNotification = (TextView) findViewById(R.id.toolbar_notification);
        loadDataInActivity();
        initializePayNowListener();
        initializeViewPagerAdapter();
        // Only created here; it receives nothing until onStart registers it.
        myReciever= new AppointmentActivity.MyReceiver(new Handler());
    }

    private void initializeView() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        payNow = (Button) findViewById(R.id.payNow);
        pendingAmountText = (TextView) findViewById(R.id.pendingAmount);
        advancePay = (TextView) findViewById(R.id.totalAdvancePayment);
        advanceLayout = (LinearLayout) findViewById(R.id.advanceLayout);
        pendingAmountTextView = (TextView) findViewById(R.id.pendingText);
        topLayout = (LinearLayout) findViewById(R.id.topLayout);
    }

    private void initializeActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(serviceType);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadDataInActivity() {
        // Three cases. Pending 0 with advance 0 shows "Rs. 0.0". Pending 0 with advance 500
        // relabels the row "Total Advance Paid" and shows "Rs. 500.0". Pending 250 shows "Rs.
        // 250.0" whatever the advance is.
        if (!(pendingAmount == 0) || !(advanceCost == 0)) {
            if (pendingAmount == 0) {
                pendingAmountTextView.setText("Total Advance Paid");
                pendingAmountText.setText("Rs. " + String.valueOf(advanceCost));
            } else {
                pendingAmountText.setText("Rs. " + String.valueOf(pendingAmount));
            }

        } else {
            pendingAmountText.setText("Rs. " + String.valueOf(pendingAmount));

        }
        // Package subscriptions sum unbilled charges by package id; all other services pass an
        // empty id so the query uses the service type alone.
        if ("true".equalsIgnoreCase(isPackage)) {
            unbilledAmount = App.getDb().getTotalUnbilledAmount(serviceType, packageId);

        } else {
            unbilledAmount = App.getDb().getTotalUnbilledAmount(serviceType, "");

        }
        advancePay.setText("Rs. " + String.valueOf(unbilledAmount));
        if (switchFlag == 0) {
            topLayout.setVisibility(View.GONE);
        }

    }

    private void initializePayNowListener() {
        payNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed here because appointments may have been billed or added since
                // loadDataInActivity ran.
                if ("true".equalsIgnoreCase(isPackage)) {
                    unbilledAmount = App.getDb().getTotalUnbilledAmount(serviceType, packageId);

                } else {
                    unbilledAmount = App.getDb().getTotalUnbilledAmount(serviceType, "");

                }
                Intent intent = new Intent(AppointmentActivity.this, PaymentActionActivity.class);
                // The unbilled total is paid only when nothing is pending; the int cast drops the
                // fraction, so 499.75 becomes 499.0, sent as the double PaymentActionActivity reads.
                if (pendingAmount == 0)
                    intent.putExtra("amount", (double) ((int) unbilledAmount));
                else
                    intent.putExtra("amount", (double) ((int) pendingAmount));
                // The payment is for the subscription, not one visit: no appointment, as "0".
                intent.putExtra("appointmentId", "0");

                // Exactly one identifier carries meaning: packages send serviceTypeId 0, and
                // single services send packageId "0" along with their parsed serviceTypeId.
                if ("true".equalsIgnoreCase(isPackage)) {
                    intent.putExtra("packageId", packageId);
                    intent.putExtra("serviceTypeId", 0);
                    intent.putExtra("serviceType", serviceType);

                } else {
                    intent.putExtra("packageId", "0");
                    intent.putExtra("serviceTypeId", serviceTypeId);
                    intent.putExtra("serviceType", serviceType);
                }
                startActivity(intent);
            }
        });
    }

    private void initializeViewPagerAdapter() {
        // Each tab fragment is built from these values, so the tabs always match the package or
        // service this screen was opened for.
        AppointmentPagerAdapter appointmentPagerAdapter = new AppointmentPagerAdapter(getSupportFragmentManager(), packageId, serviceName, switchFlag, isPackage);
        viewPager.setAdapter(appointmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu items are consumed here; only the up button
        // does anything, and it finishes the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void updateTheTextView(final String status) {
        Log.v(TAG, "in update text view " + status);
        if (tv_toolbarNotification != null) {
            // Statuses other than "connected" and "disconnected" are ignored and leave the banner
            // unchanged.
            switch (status.toLowerCase()) {
                case "connected":
                    App.isNetAvailable = true;
                    Log.v(TAG, "Value set in app");
                    tv_toolbarNotification.setVisibility(View.GONE);
                    break;

                case "disconnected":
                    App.isNetAvailable = false;
                    tv_toolbarNotification.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            Log.v(TAG, "view is null");
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(myReciever);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both connect and disconnect events arrive under this single action, told apart by the
        // "status" extra.
        registerReceiver(myReciever, new IntentFilter("internet-disconnected"));

    }

    /**
     * An inner class, so it can call this activity's updateTheTextView; the Handler is created on
     * the UI thread in onCreate.
     */
    public class MyReceiver extends BroadcastReceiver {
        private final Handler handler; // Handler used to execute code on the UI thread

        public MyReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive() : ");
            final String status = intent.getStringExtra("status");
            Log.v(TAG, "status : " + status);
            // Post the UI updating code to our Handler
            if (status != null) {
                // Any exception thrown while posting is swallowed, so a failed post simply skips
                // that banner update.
                try {
                    handler.post(new Runnable() {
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

    @Override
    protected void onResume() {
        super.onResume();
    }
}

/*
 * Shows the loyalty program screen as two tabs, where the first tab depends on whether the server
 * reports the patient as a member. Each onResume registers the connectivity receiver and calls
 * checkCherish. checkCherish shows a progress dialog, queues a CherishStatusApi request on the
 * Volley queue, and builds the pager from either the response or the error callback. The response
 * is stored in cherishEnabled and pointsRemaining, which setupViewPager reads, so the pager is
 * built only once a callback has run. The receiver is registered in onResume and unregistered in
 * onPause.
 */
package com.weldenex.alnenix.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.CherishStatusApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.CherishFAQFragment;
import com.weldenex.alnenix.fragment.CherishFragment;
import com.weldenex.alnenix.fragment.CherishNewFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CherishActivity extends AlnenixActivity {
    private static final String TAG = "CherishActivity";
    MyReceiver myReciever;

    private Toolbar toolbar;
    ProgressDialog dialog;
    /**
     * These stay false and "0" until a response has status 200; an error response leaves whatever
     * the previous check stored.
     */
    boolean cherishEnabled = false;
    String pointsRemaining = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cherish_layout);
        setupToolbar();
        setupCollapsingToolbar();
        tv_toolbarNotification = (TextView) findViewById(R.id.toolbar_notification);
        myReciever = new MyReceiver(new Handler());
    }

    private void checkCherish() {
        // Each onResume starts a new check, so any earlier dialog is dismissed before a new one is
        // shown.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(CherishActivity.this);
        dialog.setMessage("Please wait");
        dialog.show();
        JSONObject apiJsonObj = new JSONObject();

        try {
            String patientId = App.getCurrentUser().getPatientid();
            // Uses the last six characters as a number; for example "PAT000123" gives "000123",
            // then 123, sent as "123". An id shorter than six characters throws, is caught, and
            // the request goes out without PatientId.
            String patientIdSuffix = patientId.substring(patientId.length() - 6);
            int patientNumber = Integer.parseInt(patientIdSuffix);
            apiJsonObj.put("PatientId", patientNumber + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CherishStatusApi cherishStatusApi = new CherishStatusApi(CherishActivity.this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    // Status 200 carries the score of a member; any other status shows the program.
                    cherishEnabled = response.getInt("status") == 200;
                    pointsRemaining = cherishEnabled ? response.getString("cherishScore") : "0";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Built even when parsing fails; in that case the values from before this response
                // are used.
                setupViewPager();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path builds the pager with the current values, which means the
                // non-member tab unless an earlier check succeeded.
                setupViewPager();
                error.printStackTrace();
            }
        });
        App.getVolleyQueue().add(cherishStatusApi);
    }


    private void setupCollapsingToolbar() {
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        collapsingToolbar.setTitleEnabled(false);
    }

    private void setupViewPager() {
        // This dismissal also covers the error callback, which never dismisses the dialog itself.
        if (dialog != null) {
            dialog.dismiss();
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Every call creates a fresh adapter, so each resume rebuilds both pages from the latest
        // status.
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.cherishTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Fragment fragment = new CherishFragment();
        Bundle bundle = new Bundle();
        // The points bundle reaches the screen only for members; non-members get
        // CherishNewFragment without arguments.
        bundle.putString("points", pointsRemaining);
        fragment.setArguments(bundle);
        if (cherishEnabled)
            adapter.addFrag(fragment, "My health Miles");
        else
            adapter.addFrag(new CherishNewFragment(), "My health Miles");
        adapter.addFrag(new CherishFAQFragment(), "Cherish FAQs");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void updateTheTextView(final String status) {
        Log.v(TAG, "in update text view " + status);
        if (tv_toolbarNotification != null) {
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
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause.
        registerReceiver(myReciever, new IntentFilter("internet-disconnected"));
        // Runs on every resume, so the membership and points are refreshed whenever the user
        // returns to this screen.
        checkCherish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReciever);
    }

    /**
     * Keeps the fragments and their titles in parallel lists with matching indexes; addFrag must
     * run before setAdapter, because getCount reads the list size.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();

        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Same as the receiver in AppointmentActivity: it posts non-null "status" extras to the UI
     * thread for updateTheTextView.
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
}

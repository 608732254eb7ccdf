/*
 * Shows a feedback form fragment for the appointment id given in the "AppointmentID" extra, with
 * no up arrow, and the back key does nothing. Between onStart and onStop, a receiver listens for
 * "internet-disconnected" broadcasts and shows or hides the toolbar notice from their status.
 */
package com.weldenex.alnenix.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.AddFeedbackFragment;

public class AddFeedbackActivity extends AlnenixActivity {


private Toolbar toolbar;
private static final String TAG= "AddFeedbackActivity";
/**
 * The "" default is overwritten by getStringExtra, which returns null when the extra is absent.
 */
private String appointmentId = "";

@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent!=null) {
        appointmentId = intent.getStringExtra("AppointmentID");
        }
        setContentView(R.layout.activity_add_feedback);
        Log.v(TAG,"inside onCreate()");
        initToolbar();
        tv_toolbarNotification =(TextView)findViewById(R.id.toolbar_notification);
        // Created before onStart so the register call there has an instance.
        myReciever = new MyReceiver(new Handler());
        loadFeedbackFragment();
        }

@Override
protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver listens only while the activity is
        // visible.
        registerReceiver(myReciever,new IntentFilter("internet-disconnected"));
        }

private void initToolbar()
{
        Log.v(TAG,"inside initToolBar()");
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.addFeedbackToolbarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        }

private void loadFeedbackFragment()
{
        // Uses the framework FragmentManager, not the support one, so AddFeedbackFragment must be
        // a framework fragment.
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();
        AddFeedbackFragment addFeedbackFragment = new AddFeedbackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appointmentId",appointmentId);
        addFeedbackFragment.setArguments(bundle);
        ft.replace(R.id.feedback_fragment_layout,addFeedbackFragment);
        // No back-stack entry is added, and back presses are swallowed below.
        ft.commit();
        }

        @Override
        public void onBackPressed() {

        }

MyReceiver myReciever;


/**
 * Same receiver as in AddFamilyActivity: a non-null status is posted to the main thread for
 * updateTheTextView.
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
                handler.post(new Runnable() {
                    public void run() {
                        updateTheTextView(status);
                    }
                });
            } catch (Exception ex) {
            }
        } else {
            Log.v(TAG, "null is status");
        }
    }
}

@Override
public void updateTheTextView(final String status) {
        Log.v(TAG, "in update text view " + status);
        if (tv_toolbarNotification != null) {
        // Lowercased before matching; statuses other than connected and disconnected change
        // nothing.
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
    protected void onStop() {
        super.onStop();
        unregisterReceiver(myReciever);
    }
}

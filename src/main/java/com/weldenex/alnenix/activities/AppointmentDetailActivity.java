/*
 * Hosts a single AppointmentDetailFragment for the appointment id passed in the intent, behind a
 * toolbar whose up button finishes the activity. On first creation it adds the fragment with the
 * id and, if present, a notification flag. After recreation with saved state the fragment manager
 * restores the existing fragment, so nothing is added. onNewIntent swaps in a fresh fragment
 * marked as coming from a notification when a new intent reaches the running activity.
 */
package com.weldenex.alnenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.fragment.AppointmentDetailFragment;

public class AppointmentDetailActivity extends AlnenixActivity {
    private String appointementId;
    /**
     * Set to true whenever the "notification" key is present, whatever its value.
     */
    private boolean fromNotification = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details_new);
        Intent intent = getIntent();
        if (intent != null) {
            appointementId = intent.getStringExtra("appointment_id");
            if (intent.hasExtra("notification")) {
                fromNotification = true;
            } else {
                fromNotification = false;
            }
        }
        initializeView();
        // Skipping this on recreation prevents a second fragment from stacking in R.id.ll on top
        // of the restored one.
        if (savedInstanceState == null) {
            initializeFragment();
        }
    }

    private void initializeView() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("My Appointments");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AppointmentDetailFragment appointmentDetailFragment = new AppointmentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appointment_id", appointementId);
        // When the activity was not opened from a notification, the key is left out rather than
        // stored as false, so the fragment has to test for its presence.
        if (fromNotification) {
            bundle.putBoolean("notification", true);
        }
        appointmentDetailFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.ll, appointmentDetailFragment,"My Appointment");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without extras are ignored and leave the current fragment in place.
        if (intent.getExtras() != null) {
            appointementId = intent.getStringExtra("appointment_id");
            loadFragmentOnNotification(appointementId);
        }
    }

    private void loadFragmentOnNotification(String appointementId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AppointmentDetailFragment appointmentDetailFragment = new AppointmentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appointment_id", appointementId);
        bundle.putBoolean("notification", true);
        appointmentDetailFragment.setArguments(bundle);
        // Replace rather than add, so the container holds only the detail of the newest
        // appointment; this path always sets the notification flag.
        fragmentTransaction.replace(R.id.ll, appointmentDetailFragment);
        fragmentTransaction.commit();
    }
}

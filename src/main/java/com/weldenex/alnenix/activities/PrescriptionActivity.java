package com.weldenex.alnenix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.fragment.PharmacyOrderFragment;
import com.weldenex.alnenix.fragment.PrescriptionFragment;

/**
 * The patient's pharmacy lists: extra "from" = "Pharmacy" shows the pharmacy orders
 * (PharmacyOrderFragment), anything else the stored prescriptions (PrescriptionFragment).
 * Started with extra "upload" = true (checkout picking an earlier prescription), it sets PRES_VIEW
 * so that a tapped prescription goes back to the caller instead of opening a preview.
 */
public class PrescriptionActivity extends AlnenixActivity {

    /** True while this screen was opened to pick a prescription for the upload. */
    public static boolean PRES_VIEW = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        PRES_VIEW = getIntent().getBooleanExtra("upload", false);
        boolean pharmacy = "Pharmacy".equals(getIntent().getStringExtra("from"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(pharmacy ? "My Orders" : "My Prescriptions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            Fragment fragment;
            Bundle args = new Bundle();
            if (pharmacy) {
                fragment = new PharmacyOrderFragment();
                args.putBoolean("fromPharmacy", true);
            } else {
                fragment = new PrescriptionFragment();
                args.putBoolean("fromPrescription", true);
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.prescription_container, fragment)
                    .commit();
        }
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

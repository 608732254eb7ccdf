package com.weldenex.alnenix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.weldenex.alnenix.R;

/**
 * Contact us: call the helpline or write to us.
 */
public class ContactUsACtivity extends AlnenixActivity implements View.OnClickListener {

    /** The helpline the app dials elsewhere too. */
    private static final String HELPLINE = "18005550100";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Contact Us");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.contact_call_ll).setOnClickListener(this);
        findViewById(R.id.contact_write_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_call_ll:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HELPLINE)));
                break;
            case R.id.contact_write_ll:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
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

package com.weldenex.alnenix.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.AppointmentPagerAdapter;

/**
 * "My Appointments": the patient's upcoming and past appointments in two tabs. Optional extras:
 * "title" for the toolbar and "flag", the tab to open (0 upcoming, 1 past).
 */
public class AppointmentActivity2 extends AlnenixActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointments);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        String title = getIntent().getStringExtra("title");
        toolbar.setTitle(title != null ? title : "My Appointments");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new AppointmentPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getIntent().getIntExtra("flag", 0));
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

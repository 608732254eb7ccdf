package com.weldenex.alnenix.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.ViewProfilePagerAdapter;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.User;

import java.util.ArrayList;

/**
 * The signed-in patient's profile and family: one ViewProfileFragment page per stored profile
 * (the patient's own and each family member's). The "source" extra picks the first page shown:
 * "viewFamily" the first family member (the own profile when there is none), otherwise
 * ("viewProfile" or none) the own profile. The pages are reloaded from the DB on every resume, so
 * members added meanwhile show up.
 */
public class ProfileActivity extends AlnenixActivity {

    private final ArrayList<User> users = new ArrayList<>();
    private ViewProfilePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private boolean viewFamily;
    private boolean pageChosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        viewFamily = "viewFamily".equals(getIntent().getStringExtra("source"));

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(viewFamily ? "My Family" : "My Profile");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.profile_view_pager);
        pagerAdapter = new ViewProfilePagerAdapter(getSupportFragmentManager(), users);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        users.clear();
        users.addAll(App.getUserDb().getAllRelation());
        pagerAdapter.notifyDataSetChanged();
        if (!pageChosen) {
            pageChosen = true;
            viewPager.setCurrentItem(firstPage(), false);
        }
    }

    /** The page the "source" extra asks for: the first family member's, or the own profile's. */
    private int firstPage() {
        for (int i = 0; i < users.size(); i++) {
            boolean self = "self".equalsIgnoreCase(users.get(i).getRelation());
            if (self != viewFamily) {
                return i;
            }
        }
        return 0;
    }

    /** Holds edit_profile_menu, which each ViewProfileFragment shows or hides for its profile. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

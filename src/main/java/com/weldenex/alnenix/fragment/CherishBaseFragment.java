/*
 * Builds the Cherish screen: a header with the current user's name and patient id, a toolbar, and
 * three custom tabs linked to a ViewPager of child pages. onCreateView's call order matters. The
 * views are found first, and the tabs are created before the pager because the adapter's page
 * count comes from the tab count. Argument handling comes after the adapter is set, so that it can
 * jump to a page. Tab taps move the pager through onTabSelected, and swipes select the tab through
 * the page-change listener added in initViewPager, which keeps the two in step.
 */
package com.weldenex.alnenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CherishActivity2;
import com.weldenex.alnenix.activities.AlnenixActivity;
import com.weldenex.alnenix.adapter.CherishPagerAdapter;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.FragmentBackPress;
import com.weldenex.alnenix.callbacks.FragmentCallback;

/**
 * A simple {@link Fragment} subclass.
 */
public class CherishBaseFragment extends Fragment implements TabLayout.OnTabSelectedListener,
        View.OnClickListener {
    private static final String TAG = "CherishBaseFragment";
    Toolbar toolbar;
    /**
     * The host activity is cast to CherishActivity2 in initViews and to AlnenixActivity in
     * initToolbar, so it must be castable to both.
     */
    private CherishActivity2 parentActivity;
    private FragmentCallback activityCallback;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    TextView tv_cherish_name;
    TextView tv_cherish_alnenix_id;
    private FragmentBackPress onBackPress;
    public CherishBaseFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: " );
        View view = inflater.inflate(R.layout.fragment_cherish_base, container, false);
        UXCam.tagScreenName(getString(R.string.uxcam_screen_cherish));
        initViews(view);
        initToolbar(view);
        // Must come before initViewPager, which sizes CherishPagerAdapter from
        // tabLayout.getTabCount(), giving 3 here.
        createCustomTabs();
        initViewPager();
        // Runs after the adapter is attached, so setCurrentItem(1) has a page to move to.
        initArguments();

        // Set last, after initArguments has picked the starting page.
        tabLayout.setOnTabSelectedListener(this);
        return view;
    }

    private void initArguments() {
        Log.d(TAG, "initArguments: ");
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing bundle, a missing "redeem" key or a false value all leave the pager on the
            // first tab.
            if(bundle.containsKey("redeem")) {
                // Index 1 is the second tab, labelled "Health Miles" in createCustomTabs.
                if(true == bundle.getBoolean("redeem")) {
                    Log.d(TAG, "initArguments: open 2nd page of cherish");
                    viewPager.setCurrentItem(1);
                }
            }
        }

    }

    private void initToolbar(View view) {
        Log.d(TAG, "initToolbar: ");
        toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.alnenix_cherish);
        ((AlnenixActivity) getActivity()).setSupportActionBar(toolbar);
        ((AlnenixActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void createCustomTabs() {
        Log.d(TAG, "createCustomTabs: ");
        // The same layout is inflated once per tab, so each tab gets its own TextView. It is
        // inflated with no parent because setCustomView attaches it.
        TextView tabOne = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.cherish_tab1_button, null);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.getTabAt(0).setCustomView(tabOne);
        tabOne.setText("Alnenix Cherish");

        TextView tabTwo = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.cherish_tab1_button, null);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.getTabAt(1).setCustomView(tabTwo);
        tabTwo.setText("Health Miles");

        TextView tabThree = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.cherish_tab1_button, null);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.getTabAt(2).setCustomView(tabThree);
        tabThree.setText("Cherish FAQ");

    }

    private void initViewPager() {
        Log.d(TAG, "initViewPager: ");
        getFragmentManager();
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        CherishPagerAdapter adapter = new CherishPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    }

    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        parentActivity = (CherishActivity2) getActivity();
        tabLayout = (TabLayout)view.findViewById( R.id.cherish_tab_layout );
        viewPager = (ViewPager)view.findViewById( R.id.cherish_pager );
        tv_cherish_name = (TextView) view.findViewById(R.id.tv_cherish_name);
        tv_cherish_alnenix_id = (TextView) view.findViewById(R.id.tv_cherish_alnenix_id);
        // With no current user, both header TextViews keep whatever text the layout gives them.
        if(App.getCurrentUser() !=null) {
            tv_cherish_name.setText(App.getCurrentUser().getName());
            tv_cherish_alnenix_id.setText(App.getCurrentUser().getPatientid());
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.d(TAG, "onTabSelected: "+tab.getPosition());
        // Tab positions match pager page indices one to one, since both come from the same three
        // tabs.
        viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}

/*
 * Hosts the service request screens in one container: a ticket list by default, or a ticket detail
 * chosen from the list or opened straight from a launching intent with extras. onCreate and
 * onNewIntent send any intent with extras to loadFragmentOnNotification. That method shows the
 * detail without a back stack entry and flags it as coming from a notification. Otherwise
 * loadFragment shows the list. When the list reports a ticket through passData, FRAGMENT_TYPE
 * switches to detail and the detail is pushed onto the back stack, so back returns to the list.
 */
package com.weldenex.alnenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.callbacks.FragmentTicketCallback;
import com.weldenex.alnenix.fragment.TicketDetailFragment;
import com.weldenex.alnenix.fragment.TicketListFragment;

public class RequestHistory extends AlnenixActivity implements FragmentTicketCallback {

    private Toolbar mToolbar;
    /**
     * Values for FRAGMENT_TYPE, which selects what loadFragment shows.
     */
    public static final int TO_REQUEST_LIST = 0;
    public static final int TO_REQUEST_DETAIL = 1;
    /**
     * Starts at TO_REQUEST_LIST and is changed only by passData; nothing resets it to the list.
     */
    private int FRAGMENT_TYPE = 0;
    private String ticketId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        setContentView(R.layout.activity_request_history);


        UXCam.tagScreenName(getString(R.string.uxcam_screen_service_requested));

        initView();

        initToolbar();

        // Any extras at all take the detail path; if ticket_id is absent among them, ticketId
        // becomes null.
        if (intent.getExtras() != null) {
            ticketId = intent.getStringExtra("ticket_id");
            loadFragmentOnNotification(ticketId);
        } else
            loadFragment(null);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            ticketId = intent.getStringExtra("ticket_id");
            loadFragmentOnNotification(ticketId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Relies on initToolbar having installed the toolbar in onCreate; before that,
     * getSupportActionBar has no toolbar to title.
     */
    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void loadFragment(String pTicketId) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        switch (FRAGMENT_TYPE) {
            case TO_REQUEST_LIST:
                TicketListFragment pFragment = new TicketListFragment();
                fragmentTransaction.replace(R.id.main_container, pFragment);
                fragmentTransaction.commit();
                break;

            case TO_REQUEST_DETAIL:
                TicketDetailFragment fragment = new TicketDetailFragment();
                // The animations are set before replace so they apply to this transaction.
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

                Bundle bundle = new Bundle();
                bundle.putString("ticket_id", pTicketId);
                fragment.setArguments(bundle);

                fragmentTransaction.replace(R.id.main_container, fragment);
                // The back stack entry lets the back key pop the detail and reveal the list it
                // replaced.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

        }
    }

    @Override
    public void passData(String ticketId) {

        // Set before loadFragment so its switch takes the detail case.
        FRAGMENT_TYPE = TO_REQUEST_DETAIL;
        loadFragment(ticketId);
    }

    private void loadFragmentOnNotification(String pTicketId) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        TicketDetailFragment fragment = new TicketDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString("ticket_id", pTicketId);
        // The detail fragment gets this flag with the id, and this replace adds no back stack
        // entry.
        bundle.putBoolean("notification", true);
        fragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
    }
}

package com.weldenex.alnenix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

/**
 * Base of the app's screens: an AppCompatActivity with the permission helper, the toolbar's
 * connectivity banner, and the session-expiry logout.
 */
public class AlnenixActivity extends ActivityManagePermission {

    private static final String TAG = "AlnenixActivity";

    /** The toolbar banner shown while offline; subclasses look it up after setContentView. */
    protected TextView tv_toolbarNotification;

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logoutExpiredSession();
        }
    };

    /**
     * Handles the "status" of an "internet-disconnected" broadcast (the subclasses' receivers
     * pass it here): connected hides the banner, disconnected shows it.
     */
    public void updateTheTextView(String status) {
        if (tv_toolbarNotification == null) {
            return;
        }
        switch (status.toLowerCase()) {
            case "connected":
                App.isNetAvailable = true;
                tv_toolbarNotification.setVisibility(View.GONE);
                break;
            case "disconnected":
                App.isNetAvailable = false;
                tv_toolbarNotification.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only the screen in front answers Utils.ACTION_LOGOUT.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter(Utils.ACTION_LOGOUT));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onPause();
    }

    /**
     * The backend no longer accepts the signed-in user: clear the stored account, as the app's
     * own logout does, and go home as a guest.
     */
    private void logoutExpiredSession() {
        Log.d(TAG, "session expired, logging out");
        App.getDb().logout();
        App.getUserDb().logout();
        Navigate.toHome(this, new Bundle());
    }
}

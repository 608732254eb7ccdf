package com.weldenex.alnenix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weldenex.alnenix.fragment.AppointmentFragment;
import com.weldenex.alnenix.fragment.PastAppointmentFragment;
import com.weldenex.alnenix.fragment.UpcomingAppointmentFragment;

/**
 * The two appointment tabs. "My Appointments" (AppointmentActivity2) shows the patient's upcoming
 * and past appointments; a subscription (AppointmentActivity) shows AppointmentFragment's upcoming
 * and completed lists. FragmentStatePagerAdapter keeps only the state of a page it drops, so
 * getItem returns a new fragment each time.
 */
public class AppointmentPagerAdapter extends FragmentStatePagerAdapter {

    private final boolean subscription;

    /** The tabs of "My Appointments". */
    public AppointmentPagerAdapter(FragmentManager fm) {
        super(fm);
        subscription = false;
    }

    /**
     * The tabs of one subscription. AppointmentFragment reads only its "flag" argument (0 upcoming,
     * 1 completed), so the subscription's values are not handed on.
     */
    public AppointmentPagerAdapter(FragmentManager fm, String packageId, String serviceName, int switchFlag, String isPackage) {
        super(fm);
        subscription = true;
    }

    @Override
    public Fragment getItem(int position) {
        if (!subscription) {
            return position == 0 ? new UpcomingAppointmentFragment() : new PastAppointmentFragment();
        }
        AppointmentFragment fragment = new AppointmentFragment();
        Bundle args = new Bundle();
        args.putInt("flag", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "Upcoming";
        }
        return subscription ? "Completed" : "Past";
    }
}

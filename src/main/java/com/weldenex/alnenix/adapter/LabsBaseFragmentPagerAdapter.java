package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weldenex.alnenix.fragment.LabPackageFragment;
import com.weldenex.alnenix.fragment.LabTestFragment;

/**
 * The two tabs of the lab screen (LabBaseFragment): single tests, then packages. The page titles
 * label the host's TabLayout.
 */
public class LabsBaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Tests", "Packages"};

    /**
     * The context is taken for the callers' sake; the titles are fixed.
     */
    public LabsBaseFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return LabTestFragment.newInstance();
        }
        return LabPackageFragment.newInstance();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}

package com.weldenex.alnenix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weldenex.alnenix.fragment.CherishFragmentTab1;
import com.weldenex.alnenix.fragment.CherishFragmentTab2;
import com.weldenex.alnenix.fragment.CherishFragmentTab3;

/**
 * Pages of the Cherish screen, one per tab: "Alnenix Cherish", "Health Miles" and "Cherish FAQ".
 */
public class CherishPagerAdapter extends FragmentStatePagerAdapter {

    private final int tabCount;

    public CherishPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CherishFragmentTab1();
            case 1:
                return new CherishFragmentTab2();
            default:
                return new CherishFragmentTab3();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}

/*
 * Supplies the pages of the health feed tabs. Position 0 is the trending list fragment and
 * position 1 is the for-you fragment. The page count comes from the constructor, and it decides
 * both how many pages exist and which title array getPageTitle reads. getItemPosition reports
 * every page as gone, so notifyDataSetChanged makes the pager rebuild its pages, for example after
 * the count changes.
 */
package com.weldenex.alnenix.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.weldenex.alnenix.fragment.HealthFeedForYouFragment;
import com.weldenex.alnenix.fragment.HealthFeedlistFragment;

public class HealthFeedFragmentPagerAdapter1 extends FragmentPagerAdapter {

    Context context;
    /**
     * This stays 0 when the two-argument constructor is used, and then getCount reports no pages.
     * Only counts of 1 and 2 have titles and fragments to match.
     */
    int page_count;
    private String tabTitles[] = new String[]{"Trending", "For you"};
    private String tabTitles1[] = new String[]{"Trending"};


    public HealthFeedFragmentPagerAdapter1(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public HealthFeedFragmentPagerAdapter1(FragmentManager fm, Context context, int value) {
        super(fm);
        this.context = context;
        this.page_count = value;
    }

    @Override
    public int getCount() {
        return page_count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // The positions follow the tab titles: 0 is "Trending" and 1 is "For you". Any other
        // position returns null.
        switch (position) {
            case 0:
                fragment = new HealthFeedlistFragment();
                break;

            case 1:
                fragment = new HealthFeedForYouFragment();
                break;
        }
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // With a single page only "Trending" is listed. Any other count reads the two-entry array,
        // so position 1 gets "For you".
        if (1 == page_count) {
            return tabTitles1[position];
        } else {
            return tabTitles[position];
        }
    }

    @Override
    public int getItemPosition(Object object) {
        Log.d(getClass().getSimpleName(), "Called this one");
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE;
    }

}

/*
 * Supplies the payment screen's tab pages. A switchFlag of 0 gives a single page, and any other
 * value gives three: recent transactions, transaction history and bill history. getItem creates a
 * new fragment for each request, and the tab titles depend on the same flag.
 */
package com.weldenex.alnenix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weldenex.alnenix.fragment.BillFragment;
import com.weldenex.alnenix.fragment.RecentTransactionFragment;
import com.weldenex.alnenix.fragment.TransactionFragment;

public class PaymentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * 0 means a single-page pager; any other value means three pages.
     */
    int switchFlag;

    public PaymentPagerAdapter(FragmentManager fm,int switchflag) {
        super(fm);
        switchFlag=switchflag;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount limits positions to 0 to 2, so null is not returned for any position the pager
        // asks for.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new RecentTransactionFragment();
                break;
            case 1:
                fragment = new TransactionFragment();
                break;
            case 2:
                fragment = new BillFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return (switchFlag==0)?1:3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String tabTitle = "";
        switch (position) {
            case 0:
                // With flag 0 the only page is still RecentTransactionFragment, but its tab is
                // titled "PAYMENT".
                tabTitle =(switchFlag==0)?"PAYMENT":"RECENT TRANSACTION";
                break;
            case 1:
                tabTitle = "Payment History";
                break;
            case 2:
                tabTitle = "Bill History";
                break;
        }
        return tabTitle;
    }
}

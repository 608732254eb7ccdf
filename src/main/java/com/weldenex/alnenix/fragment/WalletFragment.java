/*
 * Shows the wallet screens for the current payment in a ViewPager fed by WalletFragmentAdapter,
 * which receives the activity and the shared Payment. The tab strip is linked to the pager but
 * then hidden, so the pages are not switched through tabs.
 */
package com.weldenex.alnenix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.weldenex.alnenix.R;
import com.weldenex.alnenix.adapter.WalletFragmentAdapter;
import com.weldenex.alnenix.interfaces.PaymentObjInterface;
import com.weldenex.alnenix.pojo.Payment;

public class WalletFragment extends PaymentBasicFragment {

    private WalletFragmentAdapter walletFragmentAdapter;
    View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    Payment paymentProcess;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wallet_layout, container, false);
        paymentProcess = ((PaymentObjInterface) getActivity()).getPaymentProcess();

        initializeViews();
        // Must run after initializeViews, because it uses the pager and tab views that
        // initializeViews looks up.
        initializeContent();
        return view;
    }

    private void initializeViews(){
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    private void initializeContent(){
        walletFragmentAdapter = new WalletFragmentAdapter(getActivity(),paymentProcess);
        viewPager.setAdapter(walletFragmentAdapter);
        // setupWithViewPager builds the tabs from the adapter's pages. Hiding the strip afterwards
        // keeps that link but removes the strip from the screen.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.GONE);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resize mode lets the window shrink above the keyboard; it is reapplied on every resume.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}

/*
 * Shows a fixed programme description in one TextView and turns the web address and phone number
 * inside it into tappable links.
 */
package com.weldenex.alnenix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenex.alnenix.R;

public class CherishNewFragment extends Fragment {
    private String mItemData = "Alnenix Cherish is our flagship member engagement programme aimed at getting closer to you and your family and be a partner in your health journey. \n\nEach time you take a positive step by adhering to a treatment plan, asking your loved ones to take care of their health, or managing your comprehensive healthcare needs, your contribution is acknowledged by rewarding you with Health Miles that can be redeemed to your Alnenix Wallet. \n\nFor more about the programme, please visit www.wellcare.example/cherish or call us at 08005550199";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.cherish_textciew, container, false);
        // use rootView to access the TextView..
        ((TextView) rootView.findViewById(R.id.textView)).setText(mItemData);
        // Linkify scans the text that is already set, so it must run after setText; the mask links
        // only web URLs and phone numbers.
        Linkify.addLinks((TextView) rootView.findViewById(R.id.textView), Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        return rootView;
    }
}

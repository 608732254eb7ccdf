/*
 * Shows the pharmacy terms screen. In the sentence, only the words "Terms and Conditions" open the
 * terms page in a browser. The continue button saves acceptance in the app preferences and then
 * tells the host activity. The host must implement FragmentDataPass: onAttach stores it in
 * activityCallback, and the button uses it later.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.FragmentDataPass;

import org.json.JSONObject;

public class PharmacyTermsFragment extends Fragment {

    private TextView termsConditions;
    private Button continueBtn;
    private CheckBox check;

    /**
     * Set in onAttach. If the host does not implement FragmentDataPass, the cast error is only
     * logged and this stays null.
     */
    FragmentDataPass activityCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.tagScreenName(getString(R.string.uxcam_screen_pharmacy));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (FragmentDataPass) activity;
        } catch (Exception e) {
            Log.e("", "activity needs to implements fragment data pass" + e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pharmacy_terms_new, container, false);

        SpannableString ss = new SpannableString("By continuing I agree to the Terms and Conditions");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pharmacy.carehome.example/terms-mobile"));
                startActivity(browserIntent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        // Link only the "Terms and Conditions" part of the text
        ss.setSpan(clickableSpan, 29, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsConditions = (TextView) view.findViewById(R.id.terms_condition);

        termsConditions.setText(ss);
        // LinkMovementMethod is what sends taps to the ClickableSpan; without it the link is drawn
        // but does nothing. The transparent highlight stops the tapped words flashing a colored
        // background.
        termsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        termsConditions.setHighlightColor(Color.TRANSPARENT);

        continueBtn = (Button) view.findViewById(R.id.continueBtn);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is stored before the host is told, so the host can already read
                // terms_check as YES. The payload is an empty JSON object, "{}", sent with code
                // 100.
                App.getPref().put("terms_check", "YES");
                activityCallback.passData(new JSONObject().toString(), 100);

            }
        });

        return view;
    }
}

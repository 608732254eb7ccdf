/*
 * Shows the current user's Cherish e-card: the name and patient id, each in a font from the app's
 * assets, under a toolbar set as the activity's action bar. Nothing is filled in when there is no
 * current user.
 */
package com.weldenex.alnenix.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.AlnenixActivity;
import com.weldenex.alnenix.app.App;

/**
 * A simple {@link Fragment} subclass.
 */
public class CherishECardFragment extends Fragment {
    private static final String TAG = "CherishECardFragment";
    Toolbar toolbar;
    TextView patientId_tv;
    TextView name_tv;

    public CherishECardFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cherish_ecard, container, false);
        Log.d(TAG, "onCreateView: ");
        UXCam.tagScreenName(getString(R.string.uxcam_screen_cherish));
        initViews(view);
        initToolbar(view);

        return view;
    }
    private void initToolbar(View view) {
        Log.d(TAG, "initToolbar: ");
        toolbar = view.findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.alnenix_cherish);
        ((AlnenixActivity) getActivity()).setSupportActionBar(toolbar);
        ((AlnenixActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        name_tv = (TextView) view.findViewById(R.id.name_tv);
        patientId_tv = (TextView) view.findViewById(R.id.patient_id_tv);
        // Without a current user, both TextViews keep their layout text and the fonts are not
        // loaded.
        if(App.getCurrentUser() !=null) {
            String patientIdText = App.getCurrentUser().getPatientid();
            // Inserts a space before the last six characters; for example, "1234567890" becomes
            // "1234 567890". An id shorter than six characters gives a negative offset, and insert
            // then throws StringIndexOutOfBoundsException.
            patientIdText = (new StringBuilder(patientIdText).insert(patientIdText.length() - 6, " ").toString());
            // The font is loaded from the assets folder each time the view is created, and the
            // file name must match the asset exactly, spaces included.
            Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OCR A Std.ttf");
            patientId_tv.setTypeface(custom_font);
            patientId_tv.setText(patientIdText);

            Typeface name_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TitilliumWeb-Regular.ttf");
            name_tv.setTypeface(name_font);
            name_tv.setText(App.getCurrentUser().getName());
        }

    }

}

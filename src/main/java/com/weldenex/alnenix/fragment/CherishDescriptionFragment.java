/*
 * Shows a Cherish title and description taken from the fragment's arguments, under a toolbar whose
 * up arrow is tinted white. When attached, it tries to treat the host as a
 * CherishFragmentCallback. The arguments bundle must be set before the view is created.
 */
package com.weldenex.alnenix.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.weldenex.alnenix.callbacks.CherishFragmentCallback;

/**
 * A simple {@link Fragment} subclass.
 */
public class CherishDescriptionFragment extends Fragment {
    private static final String TAG = "CherishDescriptionFrag";
    private Toolbar toolbar;
    private CherishFragmentCallback activityCallback;
    TextView tv_title;
    TextView tv_description;


    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach: ");
        super.onAttach(activity);
        try {
            activityCallback = (CherishFragmentCallback) activity;
        } catch (Exception e) {
            Log.e(TAG, "activity needs to implements fragment data pass" + e.getMessage());
        }
    }

    public CherishDescriptionFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_cherish_description, container, false);
        // Uses the same UXCam screen name as the other Cherish fragments, so their recordings are
        // grouped together.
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
        // SRC_ATOP paints white over the arrow's opaque pixels only, so the arrow keeps its shape
        // and becomes white.
        Drawable upArrow = getResources().getDrawable(R.drawable.back_arrow);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        ((AlnenixActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        // getArguments() must not be null, or the getString calls below throw a
        // NullPointerException. Absent keys give null strings.
        Bundle bundle = this.getArguments();
        String title = bundle.getString("title");
        String description = bundle.getString("description");
        tv_title.setText(title);
        tv_description.setText(description);
    }
}

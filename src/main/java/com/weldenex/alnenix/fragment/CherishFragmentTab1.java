/*
 * Shows the first Cherish tab, with three entries, e-card, family and offers, each reachable
 * through both a row layout and an image button. All six views share this fragment as their click
 * listener, and onClick maps each pair of ids to one action after sending an analytics event
 * through analyticsCherish. The e-card entry asks the host CherishActivity2 to replace the shown
 * fragment; family and offers start ProfileActivity or OffersActivity only when a user is logged
 * in, and otherwise show a login prompt. The host activity must be a CherishActivity2, since
 * initViews casts to it.
 */
package com.weldenex.alnenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CherishActivity2;
import com.weldenex.alnenix.activities.OffersActivity;
import com.weldenex.alnenix.activities.ProfileActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

public class CherishFragmentTab1 extends Fragment implements View.OnClickListener {
    private static final String TAG = "CherishTab1";
    private RelativeLayout family_layout;
    private RelativeLayout offer_layout, ecard_layout;
    private ImageButton ib_ecard, ib_myfamily, ib_offer;
    CherishActivity2 parentActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.cherish_tab1, container, false);
        // Tags the screen name with UXCam each time the view is created.
        UXCam.tagScreenName(getString(R.string.uxcam_screen_cherish));
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        // Throws ClassCastException if the fragment is hosted by any other activity; the reference
        // is kept for the e-card case in onClick.
        parentActivity = (CherishActivity2) getActivity();
        family_layout = (RelativeLayout) view.findViewById(R.id.family_layout);
        offer_layout = (RelativeLayout) view.findViewById(R.id.offer_layout);
        ecard_layout = (RelativeLayout) view.findViewById(R.id.ecard_layout);
        ib_ecard = (ImageButton) view.findViewById(R.id.ib_ecard);
        ib_myfamily = (ImageButton) view.findViewById(R.id.ib_myfamily);
        ib_offer = (ImageButton) view.findViewById(R.id.ib_special_offer);

        // The fragment itself is the listener for all six views; onClick tells them apart by view
        // id.
        family_layout.setOnClickListener(this);
        offer_layout.setOnClickListener(this);
        ecard_layout.setOnClickListener(this);
        ib_ecard.setOnClickListener(this);
        ib_myfamily.setOnClickListener(this);
        ib_offer.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        Log.d(TAG, "onClick: ");
        Bundle bundle = new Bundle();
        // Each pair of case labels falls through to one action, so tapping a row or its icon
        // behaves the same.
        switch (v.getId()) {
            case R.id.ecard_layout:
            case R.id.ib_ecard:
                Log.d(TAG, "onClick: e card button clicked");
                analyticsCherish("ecard");
                // The fragment type constant is passed in its String form under the key
                // "fragmentType".
                bundle.putString("fragmentType", String.valueOf(CherishActivity2.FRAGMENT_TYPE_ECARD_CHERISH));
                parentActivity.fragmentReplace(bundle);
                break;
            case R.id.family_layout:
            case R.id.ib_myfamily:
                Log.d(TAG, "onClick: myfamily button clicked");
                // Analytics are sent before the login check, so taps by logged-out users are
                // counted too.
                analyticsCherish("my_family");
                if (App.getCurrentUser() != null) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("source","viewFamily");
                    startActivity(intent);
                } else {
                    Utils.showSnackBar("Please Login", family_layout);
                }
                break;
            case R.id.offer_layout:
            case R.id.ib_special_offer:
                analyticsCherish("offers");
                Log.d(TAG, "onClick: offer button clicked");
                if(App.getCurrentUser()!=null) {
                    Intent intent = new Intent(getActivity(), OffersActivity.class);
                    startActivity(intent);
                }
                else {
                    // Any view in this layout can anchor the snackbar, so family_layout is used
                    // for the offers prompt as well.
                    Utils.showSnackBar("Please Login", family_layout);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends one event to both analytics services. The Tune event name is "alnenix_cherish_" plus
     * the button, for example "alnenix_cherish_ecard".
     */
    private void analyticsCherish(String button) {
        Log.d("CherishTab1", "analytics_event : " + "alnenix_cherish");
        HashMap<String, Object> analyticsMap = new HashMap<>();

        analyticsMap.put("eventType", "Alnenix Cherish");
        analyticsMap.put("buttonClick", button);
        Utils.pushCleverTapEvent(analyticsMap, "alnenix_cherish", getContext());

        // Logged-in users get patient id, device id, gender, age and area as attributes 1 to 5;
        // otherwise only attribute 2, the device id, is set.
        if (App.getCurrentUser() != null) {
            Tune.getInstance().measureEvent(new TuneEvent("alnenix_cherish_" + button)
                    .withAttribute1(App.getCurrentUser().getPatientid())
                    .withAttribute2(Utils.getDeviceId(getActivity()))
                    .withAttribute3(App.getCurrentUser().getGender())
                    .withAttribute4(App.getCurrentUser().getAge())
                    .withAttribute5(App.getCurrentUser().getAreaName())
            );
        } else {
            Tune.getInstance().measureEvent(new TuneEvent("alnenix_cherish_" + button)
                    .withAttribute2(Utils.getDeviceId(getActivity())));
        }
    }
}

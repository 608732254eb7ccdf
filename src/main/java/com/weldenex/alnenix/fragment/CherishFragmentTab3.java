/*
 * Shows a tab with five tappable rows for the Cherish programme. Every tap first reports its
 * button key through analyticsCherish. Four rows then ask the host CherishActivity2 to show a
 * description screen by passing fragmentReplace a Bundle of fragmentType, title and description.
 * The fifth row places a phone call instead. The call path checks the CALL_PHONE runtime
 * permission first; when it is missing it requests it, and onRequestPermissionsResult retries the
 * call once the permission is granted.
 */
package com.weldenex.alnenix.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.activities.CherishActivity2;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.callbacks.CherishFragmentCallback;
import com.weldenex.alnenix.utils.Utils;

import java.util.HashMap;

public class CherishFragmentTab3 extends Fragment implements View.OnClickListener {

    private static final String TAG = "CherishTab3";
    /**
     * Row views looked up in initViews. Each one uses this fragment as its click listener, and
     * onClick tells them apart by view id.
     */
    RelativeLayout about_cherish_layout;
    RelativeLayout health_miles_layout;
    RelativeLayout family_id_layout;
    RelativeLayout account_access_layout;
    RelativeLayout call_alnenix_layout;
    /**
     * Set by casting getActivity(), so the fragment must be hosted by CherishActivity2; any other
     * host makes initViews throw ClassCastException.
     */
    CherishActivity2 parentActivity;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * results for other requests are ignored here.
     */
    private static final int PERMISSIONS_REQUEST_CALL = 103;
    CherishFragmentCallback activityCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.cherish_tab3, container, false);
        UXCam.tagScreenName(getString(R.string.uxcam_screen_cherish));
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        parentActivity = (CherishActivity2) getActivity();
        about_cherish_layout = (RelativeLayout) view.findViewById(R.id.about_cherish_layout);
        health_miles_layout = (RelativeLayout) view.findViewById(R.id.health_miles_layout);
        // This row has the view id my_family_layout, and that is the id onClick matches for it.
        family_id_layout = (RelativeLayout) view.findViewById(R.id.my_family_layout);
        account_access_layout = (RelativeLayout) view.findViewById(R.id.account_access_layout);
        call_alnenix_layout = (RelativeLayout) view.findViewById(R.id.call_alnenix_layout);

        about_cherish_layout.setOnClickListener(this);
        health_miles_layout.setOnClickListener(this);
        family_id_layout.setOnClickListener(this);
        account_access_layout.setOnClickListener(this);
        call_alnenix_layout.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        // A fresh Bundle is built for each click. The four description rows fill the same three
        // string keys, and fragmentType is stored as a string, not an int.
        Bundle args = new Bundle();
        switch (v.getId()) {
            case R.id.about_cherish_layout:
                // The button key is also part of the Tune event name, e.g. "about_cherish" gives
                // "alnenix_cherish_about_cherish".
                analyticsCherish("about_cherish");
                Log.d(TAG, "onClick: bt_about_cherish clicked");
                args.putString("fragmentType",String.valueOf(CherishActivity2.FRAGMENT_TYPE_DESCRIPTION_CHERISH));
                args.putString("title", "About Cherish");
                args.putString("description",getString(R.string.cherish_intro));
                parentActivity.fragmentReplace(args);
                break;

            case R.id.health_miles_layout:
                analyticsCherish("health_miles");
                Log.d(TAG, "onClick: bt_health_miles clicked");
                args.putString("title", "Health Miles");
                args.putString("description",getString(R.string.cherish_health_miles_description));
                args.putString("fragmentType",String.valueOf(CherishActivity2.FRAGMENT_TYPE_DESCRIPTION_CHERISH));
                parentActivity.fragmentReplace(args);
                break;


            case R.id.my_family_layout:
                analyticsCherish("my_family");
                args.putString("fragmentType",String.valueOf(CherishActivity2.FRAGMENT_TYPE_DESCRIPTION_CHERISH));
                args.putString("title","My Family");
                args.putString("description",getString(R.string.cherish_my_family));
                parentActivity.fragmentReplace(args);
                break;

            case R.id.account_access_layout:
                analyticsCherish("account_access");
                args.putString("title", "Account Access");
                args.putString("description",getString(R.string.cherish_account_access));
                args.putString("fragmentType",String.valueOf(CherishActivity2.FRAGMENT_TYPE_DESCRIPTION_CHERISH));
                parentActivity.fragmentReplace(args);
                break;

            case R.id.call_alnenix_layout:
                analyticsCherish("call_alnenix");
                Log.d(TAG, "onClick: call alnenix cherish");
                // This may only request the permission; in that case the call itself is placed
                // later from onRequestPermissionsResult.
                callAlnenixCherishHelpline();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == PERMISSIONS_REQUEST_CALL) {
            // Only the first result is read because just one permission was requested. An empty
            // array, as when the prompt is dismissed, is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult: permission granted");
                callAlnenixCherishHelpline();
            } else {
                Log.d(TAG, "onRequestPermissionsResult: permission denied");
                // On denial the user is only told; nothing retries, so another tap on the call row
                // goes through the permission check again.
                Toast.makeText(getActivity(),"Until you grant the permission, we cannot make a call",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void callAlnenixCherishHelpline() {
        Log.d(TAG, "callAlnenixCherishHelpline: ");
        // Below API 23 the permission is granted at install time, so only API 23 and up check it
        // at run time. The fragment's own requestPermissions delivers the answer to this
        // fragment's onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //use latest permission prompt for android 6.0 and above
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL);
            Log.d(TAG, "callAlnenixCherishHelpline: show dialog for permission");
        } else {
            Log.d(TAG, "callAlnenixCherishHelpline: making a call");
            // ACTION_CALL dials at once without a dialer confirmation, which is why CALL_PHONE is
            // needed. getActivity() is dereferenced, so this must run while the fragment is
            // attached.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:18005550100"));
            getActivity().startActivity(intent);
        }
    }

    /**
     * Reports one click to two trackers. CleverTap gets the event "alnenix_cherish" with the button
     * as an attribute, and Tune gets an event name per button.
     */
    private void analyticsCherish(String button) {
        Log.d(TAG, "analytics_event : alnenix_cherish");
        // CleverTap payload: a fixed eventType plus the button key. Every row shares one event
        // name and differs only in this attribute.
        HashMap<String, Object> analyticsMap = new HashMap<>();
        analyticsMap.put("eventType", "Cherish FAQ");
        analyticsMap.put("buttonClick", button);
        Utils.pushCleverTapEvent(analyticsMap, "alnenix_cherish", getContext());

        String tuneAnalyticsName = "alnenix_cherish_" + button;
        // With a signed-in user, attributes 1, 3, 4 and 5 carry patient id, gender, age and area.
        // Attribute 2 is the device id in both branches, and with no user it is the only attribute
        // set.
        if(App.getCurrentUser() != null){
            TuneEvent tuneEvent = new TuneEvent(tuneAnalyticsName).withAttribute1(App.getCurrentUser().getPatientid()).withAttribute2(Utils.getDeviceId(getActivity())).withAttribute3(App.getCurrentUser().getGender()).withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser().getAreaName());
            Tune.getInstance().measureEvent(tuneEvent);
        }else {
            TuneEvent tuneEvent = new TuneEvent(tuneAnalyticsName).withAttribute2(Utils.getDeviceId(getActivity()));
            Tune.getInstance().measureEvent(tuneEvent);
        }
    }

}

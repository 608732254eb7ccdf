/*
 * Hosts the loyalty screens in a single container and swaps fragments as they ask. onCreate loads
 * the base fragment, passing redeem=true when a deep link carries redeem "true". Fragments call
 * fragmentReplace with a bundle whose "fragmentType" string selects the description, e-card or
 * refer-and-earn screen, and each of these is added to the back stack. The base fragment replaces
 * the container without a back-stack entry. The up button calls onBackPressed, so it pops these
 * screens just like the system back key.
 */
package com.weldenex.alnenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import com.uxcam.UXCam;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.callbacks.CherishFragmentBackPress;
import com.weldenex.alnenix.callbacks.CherishFragmentCallback;
import com.weldenex.alnenix.fragment.CherishBaseFragment;
import com.weldenex.alnenix.fragment.CherishDescriptionFragment;
import com.weldenex.alnenix.fragment.CherishECardFragment;
import com.weldenex.alnenix.fragment.CherishReferEarnFragment;

public class CherishActivity2 extends AlnenixActivity implements CherishFragmentCallback, CherishFragmentBackPress {
    /**
     * The types are passed to loadFragment, and fragments send them in the "fragmentType" extra as
     * decimal strings such as "3".
     */
    public static final int FRAGMENT_TYPE_BASE_CHERISH = 1;
    public static final int FRAGMENT_TYPE_DESCRIPTION_CHERISH = 2;
    public static final int FRAGMENT_TYPE_ECARD_CHERISH = 3;
    public static final int FRAGMENT_TYPE_REFER_EARN_CHERISH = 4;
    private static final String TAG = "CherishActivity2";

    private static int FRAGMENT_TYPE = FRAGMENT_TYPE_BASE_CHERISH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cherish_activity2);
        Log.d(TAG, "onCreate: ");
        UXCam.tagScreenName(getString(R.string.uxcam_screen_cherish));
        Intent intent = getIntent();
        // Only a "redeem" value of "true", ignoring case, takes the deep-link path; any other
        // value falls through to initViews and a base fragment with no arguments.
        if (intent.hasExtra("redeem")) {
            String redeem = intent.getStringExtra("redeem");
            if ("true".equalsIgnoreCase(redeem)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("redeem", true);
                Log.d(TAG, "onCreate: open 2nd tab of redeem of cherish - deep link");
                loadFragment(FRAGMENT_TYPE_BASE_CHERISH, bundle);
                // Keep the deep-link fragment instead of replacing it with the default one
                return;
            }
        }
        initViews();
    }

    private void initViews() {
        loadFragment(FRAGMENT_TYPE_BASE_CHERISH, null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled here; every other item goes to the superclass.
        boolean response = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                response = true;
                break;

            default:
                response = super.onOptionsItemSelected(item);
        }
        return response;
    }

    @Override
    public void setCurrentFragment(int fragmentNo) {
        Log.d(TAG, "setCurrentFragment: ");

    }

    @Override
    public void fragmentReplace(Bundle dataBundle) {
        Log.d(TAG, "fragmentReplace: ");
        // When the key is missing, the description screen is shown. When it is present, the value
        // must be numeric text, because parseInt throws on anything else.
        int fragmentType = FRAGMENT_TYPE_DESCRIPTION_CHERISH;
        if(dataBundle.containsKey("fragmentType")) {
            fragmentType = Integer.parseInt(dataBundle.getString("fragmentType"));
        }
        // Type 1 and unknown types do nothing, so the base fragment cannot be reloaded this way.
        switch (fragmentType) {
            case FRAGMENT_TYPE_DESCRIPTION_CHERISH:
                loadFragment(FRAGMENT_TYPE_DESCRIPTION_CHERISH, dataBundle);
                break;
            case FRAGMENT_TYPE_ECARD_CHERISH:
                loadFragment(FRAGMENT_TYPE_ECARD_CHERISH, dataBundle);
                break;
            case FRAGMENT_TYPE_REFER_EARN_CHERISH:
                loadFragment(FRAGMENT_TYPE_REFER_EARN_CHERISH, dataBundle);
                break;
        }
    }


    private void loadFragment(int fragmentType, Bundle bundle) {
        Log.d(TAG, "loadFragment: ");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (fragmentType) {
            // No back-stack entry, so pressing back on the base screen leaves the activity rather
            // than showing an empty container.
            case FRAGMENT_TYPE_BASE_CHERISH:
                Log.d(TAG, "loadFragment: passing bundle to cherish base fragment");
                CherishBaseFragment fragment = new CherishBaseFragment();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, fragment, "cherish");
                fragmentTransaction.commit();
                break;
            case FRAGMENT_TYPE_DESCRIPTION_CHERISH:
                Log.d(TAG, "loadFragment: description cherish");
                CherishDescriptionFragment cherishDescriptionFragment = new CherishDescriptionFragment();
                cherishDescriptionFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, cherishDescriptionFragment, "cherish description");
                // Popping this entry brings back whichever fragment was in the container before
                // it.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FRAGMENT_TYPE_ECARD_CHERISH:
                Log.d(TAG, "loadFragment: REFER EARN cherish");
                CherishECardFragment cherishECardFragment = new CherishECardFragment();
                cherishECardFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, cherishECardFragment, "cherish refer");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FRAGMENT_TYPE_REFER_EARN_CHERISH:
                Log.d(TAG, "loadFragment: REFER EARN cherish");
                CherishReferEarnFragment cherishReferEarnFragment = new CherishReferEarnFragment();
                cherishReferEarnFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, cherishReferEarnFragment, "cherish refer");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass forwards results to fragments that requested the permissions; this
        // override adds only logging.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: ");
    }
}

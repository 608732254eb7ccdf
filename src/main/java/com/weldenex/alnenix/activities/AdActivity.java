/*
 * Shows a promotional ad whose image URL and deep link come from stored preferences. Views and
 * taps are reported as Tune events carrying the current user's details. Skip goes home and closes
 * this screen, while Try now opens the deep link in a fresh task.
 */
package com.weldenex.alnenix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

public class AdActivity extends AlnenixActivity implements View.OnClickListener {

    private static final String TAG = "AdActivity";
    private String deeplink;
    private String imageUrl;
    private TextView skip_tv;
    private ImageView ad_iv;
    private Button bt_try;
    String serviceId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        Log.d(TAG, "onCreate: ");
        // initViews must run before initData, because initData loads the image into ad_iv, which
        // initViews looks up.
        initViews();
        initData();
        // Reported on every onCreate, including re-creation. App.getCurrentUser() must return a user
        // here, or this call fails.
        Tune.getInstance().measureEvent(new TuneEvent("service_ad_screen")
                .withAttribute1(App.getCurrentUser().getPatientid())
                .withAttribute2(Utils.getDeviceId(this)).withAttribute3(App.getCurrentUser().getGender())
                .withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser()
                        .getAreaName()));
    }

    private void initData() {
        Log.d(TAG, "initData: ");
        imageUrl = App.getPref().get("adServiceImageUrl");
        // If adDeepLink yields null, Try now shows a wait toast instead of navigating.
        deeplink = App.getPref().get("adDeepLink");
        Log.d(TAG, "initData: deeplink : " + deeplink);
        Picasso.with(this).load(imageUrl).into(ad_iv);

    }

    private void initViews() {
        Log.d(TAG, "initViews: ");
        bt_try = (Button) findViewById(R.id.try_now_bt);
        ad_iv = (ImageView) findViewById(R.id.ad_iv);
        skip_tv = (TextView) findViewById(R.id.skip_tv);
        skip_tv.setOnClickListener(this);
        bt_try.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        switch (v.getId()) {
            case R.id.skip_tv:
                // Home opens with an empty bundle and this activity is finished, so Back from home
                // does not return to the ad.
                Navigate.toHome(AdActivity.this, new Bundle());
                finish();
                break;
            case R.id.try_now_bt:

                // The tap is reported before the deep link is checked, so it is counted even when
                // no navigation follows.
                Tune.getInstance().measureEvent(new TuneEvent("service_ad_screen_try")
                        .withAttribute1(App.getCurrentUser().getPatientid())
                        .withAttribute2(Utils.getDeviceId(this)).withAttribute3(App.getCurrentUser().getGender())
                        .withAttribute4(App.getCurrentUser().getAge()).withAttribute5(App.getCurrentUser()
                                .getAreaName()));
                if (deeplink != null) {
                    navigateToService(deeplink);
                } else {
                    Toast.makeText(AdActivity.this, "Please Wait", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void navigateToService(String deeplink) {
        Log.d(TAG, "navigateToService: deeplink " + deeplink);
        // The deep link is parsed as it stands and handed to ACTION_VIEW, so whichever activity
        // handles that URI opens. If none handles it, startActivity throws
        // ActivityNotFoundException.
        Uri uri = Uri.parse(deeplink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK combined with CLEAR_TASK clears the task the target would join and starts the
        // target as that task's new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}

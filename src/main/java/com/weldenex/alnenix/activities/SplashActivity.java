package com.weldenex.alnenix.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.alnenix.porteasupport.Alnenix;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.weldenex.alnenix.R;
import com.weldenex.alnenix.api.CityApi;
import com.weldenex.alnenix.api.CityServicableApi;
import com.weldenex.alnenix.api.DeviceRegisterApi;
import com.weldenex.alnenix.api.HealthFeedCategoryApi;
import com.weldenex.alnenix.api.ServiceAdApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.FeedbackModel;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

public class SplashActivity extends ActivityManagePermission {

    private static final String TAG = "SplashActivity";
    AppLinkData appLinkData;


    /**
     * Starts as an empty Bundle so every navigation call gets a non-null bundle even when no deep
     * link arrives.
     */
    Bundle deepLinkBundle = new Bundle();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Log.d(TAG, "onCreate: ");
        Tune.getInstance().measureEvent(new TuneEvent("applaunch").withAttribute2(Utils.getDeviceId(SplashActivity.this)));
        AppEventsLogger.activateApp(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        if (action != null)
            Log.e("deep link action", action);
        // The launch Uri's path only seeds the bundle; a later Facebook link with a non-blank path
        // or a referrer "deep_link" replaces it.
        if (data != null) {
            Log.e("deep link uri", String.valueOf(data.getPath()));
            deepLinkBundle = Utils.getDeepLinkBundle(data,data.getPath());
        }

        // These requests are fire-and-forget and navigation never waits for them; only checkFb()
        // leads on to the next screen.
        loadCitiesService();
        loadCity();
        checkFb();
        loadServiceAd();
        loadHealthFeedCategory();


    }

    /**
     * The response is only logged; nothing is stored from it.
     */
    private void loadHealthFeedCategory() {
        Log.d(TAG, "loadHealthFeedCategory: ");
        HealthFeedCategoryApi api = new HealthFeedCategoryApi(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, "onResponse: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
            }
        });

        App.getVolleyQueue().add(api);
    }

    private void loadServiceAd() {
        Log.d(TAG, "loadServiceAd: ");
        ServiceAdApi serviceAdApi = new ServiceAdApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG, "onResponse: : " +response.toString());

                // All three keys are read before any preference is written, so one missing key
                // stores none of them.
                try {
                    String serviceId = response.getString("serviceId");
                    String imageUrl = response.getString("img_url");
                    String deeplink = response.getString("deep_link");
                    Log.d(TAG, "onResponse: "+serviceId+", url : "+imageUrl);
                    Log.d(TAG, "onResponse: deeplink : "+deeplink);

                    App.getPref().put("adServiceID",serviceId);
                    App.getPref().put("adServiceImageUrl",imageUrl);
                    App.getPref().put("adDeepLink",deeplink);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                App.getPref().put("show_ads", response.has("img_url") && response.has("serviceId") && response.has("deep_link"));

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
            }
        });

        App.getVolleyQueue().add(serviceAdApi);
    }

    private void registerDevice() {
        Log.v(TAG, "inside registerDevice()");
        DeviceRegisterApi deviceRegisterApi = new DeviceRegisterApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "error device register");
            }
        }, formJson());
        App.getVolleyQueue().add(deviceRegisterApi);
    }

    /**
     * Any exception while building the body gives null, and that null is handed on to
     * DeviceRegisterApi as is.
     */
    private JSONObject formJson() {
        Log.d(TAG, "formJson: ");
        JSONObject jsonObject = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            jsonObject = new JSONObject();
            JSONObject deviceDetailObj = new JSONObject();
            deviceDetailObj.put("appVersion", "4.4.2.13");
            deviceDetailObj.put("imeiNumber", telephonyManager.getDeviceId());
            jsonObject.put("deviceDetails", deviceDetailObj);
            jsonObject.put("deviceId", Utils.getDeviceId(this));
            jsonObject.put("referrerDetails", "");
            jsonObject.put("cleverTapId", Alnenix.cleverTap.getCleverTapID());
            Log.v(TAG, jsonObject.toString());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            jsonObject = null;
        }
        return jsonObject;
    }


    /**
     * The link read from the launching intent is kept as the fallback for when the deferred fetch
     * returns nothing. The fetch reports back asynchronously.
     */
    private void checkFb() {

        appLinkData = AppLinkData.createFromActivity(this);
        AppLinkData.fetchDeferredAppLinkData(SplashActivity.this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            processDeeplinkData(appLinkData);
                        } else {
                            processDeeplinkData(SplashActivity.this.appLinkData);
                        }
                    }
                }
        );
    }

    /**
     * Every branch ends in runOnUi(), so the splash always moves on whether or not a link is
     * found. Only a non-blank target path replaces deepLinkBundle.
     */
    private void processDeeplinkData(AppLinkData appLinkData) {
        Log.e("facebook", "started");
        if (appLinkData != null) {


            Bundle b = appLinkData.getArgumentBundle();
            if (b != null) {
                Log.e("facebook", b.toString());
                String deepLinkUrl = b.getString("target_url");
                if (deepLinkUrl != null) {

                    Uri data = Uri.parse(deepLinkUrl);

                    Log.e("facebook", deepLinkUrl);
                    if (data != null) {
                        Log.e("deep link uri", String.valueOf(data.getPath()));
                        if (data.getPath() != null && data.getPath().trim().length() != 0) {

                            deepLinkBundle = Utils.getDeepLinkBundle(data,data.getPath());

                            runOnUi();

                        } else {
                            runOnUi();
                        }

                    }
                } else {
                    runOnUi();
                }


            } else {
                runOnUi();
            }

        } else {
            runOnUi();
        }
    }

    /**
     * The deferred-link callback can arrive off the main thread, so the referrer check and
     * navigation are posted to the UI thread.
     */
    public void runOnUi() {
        SplashActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> refBundle = App.getInstance().getReferrer().getReferrerMap();
                // A referrer "deep_link" takes precedence over any link found earlier. Its string
                // is passed as the path with Uri.EMPTY as the Uri.
                if(refBundle != null && refBundle.containsKey("deep_link")) {
                    String deepLink = refBundle.get("deep_link");
                    Uri falseuri = Uri.EMPTY;
                    deepLinkBundle = Utils.getDeepLinkBundle(falseuri,deepLink);
                }


                proceed();


            }
        });


    }


    private void proceed() {

        Log.d(TAG, "proceed: ");

        Log.v("flavor", "production");

        String check = App.getPref().get("splash_check");

        // If anything below throws, the app still goes home with whatever deep link was collected
        // and closes the splash.
        try {

            if (check==null) {//app is opened for first time

                //start onBoardingScreen

                loadBoardingScreen(deepLinkBundle);

            } else {

                //not the first time launch

                //check feedback

                initController();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Navigate.toHome(this, deepLinkBundle);
            finish();
        }

    }

    /**
     * Only a successful response triggers Utils.loadCityServices(); errors are ignored.
     */
    public void loadCitiesService() {
        CityServicableApi cityServicableApi = new CityServicableApi(

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Utils.loadCityServices();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        App.getVolleyQueue().add(cityServicableApi);
    }

    public void loadCity() {
        CityApi cityApi = new CityApi(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, 0);
        App.getVolleyQueue().add(cityApi);
    }

    /**
     * The bundle goes to onboarding under the "deeplink" extra. The splash is finished so Back
     * does not return to it.
     */
    private void loadBoardingScreen(Bundle deepLinkBundle) {
        Intent intent = new Intent(this, OnBoardingScreenActivity.class);
        intent.putExtra("deeplink",deepLinkBundle);
        startActivity(intent);
        finish();
    }


    /**
     * A pending feedback takes precedence over home, and the deep link bundle is not passed to the
     * feedback screen.
     */
    private void initController() {

        Log.d(TAG, "initController: " );

        FeedbackModel feedbackModel = Utils.getFeedbackModel(this);

        if (feedbackModel != null) {
            if (feedbackModel.isFeedbackPending()) {
                Navigate.startFeedbackActivity(this, feedbackModel);
                finish();
            } else {
                Navigate.toHome(this, deepLinkBundle);
                finish();
            }
        } else {
            Navigate.toHome(this, deepLinkBundle);
            finish();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


}

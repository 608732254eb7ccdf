package com.weldenex.alnenix.app;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.utils.Constants;

/**
 * Configuration that App passes to the outside SDKs, and the shared Picasso.
 */
public class AppConfig {

    public static final int API_TIMEOUT_MS = Constants.API_TIMEOUT_MS;

    // Keys and ids of the outside services; each build fills in its own.
    public static final String UXCAM_KEY = "YOUR_UXCAM_KEY";
    public static final String TUNE_ADVERTISER_ID = "YOUR_TUNE_ADVERTISER_ID";
    public static final String TUNE_CONVERSION_KEY = "YOUR_TUNE_CONVERSION_KEY";
    public static final String SMOOCH_APP_TOKEN = "YOUR_SMOOCH_APP_TOKEN";
    public static final String GOOGLE_ANALYTICS_TRACKING_ID = "YOUR_GA_TRACKING_ID";
    public static final String APPSFLYER_KEY = "YOUR_APPSFLYER_KEY";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    // The React Native bundle packed in the app's assets, and its entry module.
    public static final String REACT_BUNDLE_ASSET = "index.android.bundle";
    public static final String REACT_MAIN_MODULE = "index.android";

    // The home service tiles (a JSON array of pojo.Service) packed in the app's assets.
    public static final String SERVICES_ASSET = "services.json";

    /**
     * The app's Picasso: App sets it as Picasso's singleton, so this is the instance that loads
     * through App.rewriteUrl.
     */
    public static Picasso getPicasso(Context context) {
        return Picasso.with(context);
    }
}

/*
 * Fans analytics events and screen views out to Google Analytics, Facebook, AppsFlyer and
 * CleverTap through a lazily created singleton. Each init method sets a static flag, and the
 * tracking methods send only to providers whose flag is set, so a provider receives nothing until
 * its init has run. All state is static and so is shared by every caller. CleverTap's flag is left
 * false if its setup throws.
 */
package com.alnenix.porteasupport;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.InvalidEventNameException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Alnenix {
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private static Alnenix instance = null;
    /**
     * Each of these flags is set by the matching init method and gates one provider in the
     * tracking methods.
     */
    private static boolean googleTrack = false;
    private static boolean facebookTrack = false;
    private static boolean appsFlyerTrack = false;
    private static boolean cleverTapTrack = false;
    /**
     * Stays null until initCleverTapAnalytics has obtained an instance.
     */
    public static CleverTapAPI cleverTap = null;

    private Alnenix() {
    }

    /**
     * Creates the object on the first call; later calls return that same object.
     */
    public static Alnenix getInstance() {
        if (instance == null) {
            instance = new Alnenix();
        }
        return instance;
    }

    /**
     * Returns null until initGoogleAnalytics has run.
     */
    public static Tracker tracker() {
        return tracker;
    }

    public void initGoogleAnalytics(String pTrackingId, Context pContext) {
        googleTrack = true;
        analytics = GoogleAnalytics.getInstance(pContext);
        tracker = analytics.newTracker(pTrackingId);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public void initAppsFlyerAnalytics(String key, Application pContext) {
        appsFlyerTrack = true;
        AppsFlyerLib.getInstance().startTracking(pContext, key);
    }

    public void initFacebookAnalytics(String pAppId, Context pContext) {
        facebookTrack = true;
        FacebookSdk.sdkInitialize(pContext);
        FacebookSdk.setApplicationId(pAppId);
    }

    public void initCleverTapAnalytics(Context pContext) {
        try {
            CleverTapAPI.setDebugLevel(1);
            cleverTap = CleverTapAPI.getInstance(pContext);
            cleverTap.enablePersonalization();
            // Set only after personalization is enabled, so any exception before this point leaves
            // CleverTap tracking off.
            cleverTapTrack = true;
        } catch (Exception e) {
            e.printStackTrace();
            cleverTapTrack = false;
        }
    }

    /**
     * Sends one event name and one property map to every enabled provider; items is used only by
     * CleverTap.
     */
    public void startEventTracking(Context pContext, String pEvent, HashMap<String, Object> pHashmap, ArrayList<HashMap<String, Object>> items) {
        if (googleTrack) {
            tracker.send(new HitBuilders.EventBuilder().setLabel("").setCategory("example_patient_app").setAction(pEvent).build());
        }
        if (facebookTrack) {
            AppEventsLogger logger = AppEventsLogger.newLogger(pContext);
            Iterator<String> i = pHashmap.keySet().iterator();
            Bundle bundle = new Bundle();
            while (i.hasNext()) {
                String key = i.next();
                // Every map value is cast to String here, so while Facebook is enabled the map may
                // hold only strings or null, otherwise a ClassCastException is thrown.
                String value = (String) pHashmap.get(key);
                bundle.putString(key, value);
            }
            logger.logEvent(pEvent, bundle);
        }
        if (cleverTapTrack) {
            // With items the three-argument push is used and an InvalidEventNameException is
            // printed and swallowed; without items the map-only push is used.
            if (items != null) {
                try {
                    cleverTap.event.push(pEvent, pHashmap, items);
                } catch (InvalidEventNameException e) {
                    e.printStackTrace();
                }
            } else {
                cleverTap.event.push(pEvent, pHashmap);
            }
        }
        if (appsFlyerTrack) {
            AppsFlyerLib.getInstance().trackEvent(pContext, pEvent, pHashmap);
        }
    }

    /**
     * Google gets the screen name set on the tracker before a screen view hit is sent, Facebook
     * and CleverTap get it as an event name, and AppsFlyer is not notified.
     */
    public void startScreenTracking(Context pContext, String pScreenName) {
        if (googleTrack) {
            tracker.setScreenName(pScreenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        if (facebookTrack) {
            AppEventsLogger.activateApp(pContext);
            AppEventsLogger logger = AppEventsLogger.newLogger(pContext);
            logger.logEvent(pScreenName);
        }
        if (cleverTapTrack) {
            cleverTap.event.push(pScreenName);
        }
    }
}

/*
 * Splits the referrer extra of an install broadcast into URL-decoded key/value pairs and hands the
 * whole map to App's referrer holder in one call.
 */
package com.weldenex.alnenix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the store's INSTALL_REFERRER broadcast and keeps its parameters
 * ("key=value&key=value", e.g. deep_link) as App's referrer map, which SplashActivity reads.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReferrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d(TAG, "referrer: " + referrer);
        // Without a referrer or a running App instance nothing is stored.
        if (referrer == null || App.getInstance() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : referrer.split("&")) {
            // Only the first '=' splits a pair, so "a=b=c" stores key "a" with value "b=c".
            int eq = pair.indexOf('=');
            // A pair with no '=' or an empty key, such as "utm" or "=x", is skipped.
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A pair whose escapes don't decode is logged and dropped, and the other pairs are
                // still kept.
                Log.e(TAG, "bad referrer parameter: " + pair);
            }
        }
        App.getInstance().getReferrer().setReferrerMap(map);
    }
}

// Stand-in for Facebook app links (com.facebook.applinks.AppLinkData). A link in the launching
// intent is its "al_applink_data" bundle extra. The deferred link is what the host side set with
// setDeferredAppLinkData (none by default); it is handed out once, as a deferred link is.
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLinkData {
    private static final String TAG = "AppLinkData";
    private static Bundle deferredArguments;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Bundle argumentBundle;

    private AppLinkData(Bundle argumentBundle) {
        this.argumentBundle = argumentBundle;
    }

    /** Host side: the next deferred fetch answers these arguments (e.g. "target_url"); null for none. */
    public static synchronized void setDeferredAppLinkData(Bundle arguments) {
        deferredArguments = arguments;
    }

    private static synchronized Bundle takeDeferredArguments() {
        Bundle arguments = deferredArguments;
        deferredArguments = null;
        return arguments;
    }

    public static AppLinkData createFromActivity(Activity activity) {
        Intent intent = activity.getIntent();
        Bundle arguments = intent == null ? null : intent.getBundleExtra("al_applink_data");
        return arguments == null ? null : new AppLinkData(arguments);
    }

    /** Answers on the main thread. */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        Bundle arguments = takeDeferredArguments();
        Log.i(TAG, "fetchDeferredAppLinkData " + context.getPackageName() + " -> " + arguments);
        final AppLinkData data = arguments == null ? null : new AppLinkData(arguments);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(data);
            }
        });
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }
}

// Stands in for React Native's ReactRootView: the View a JS app is mounted in; it records what it shows.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle launchOptions;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Only records its arguments; React Native also attaches to the manager and starts the JS app.
     */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle options) {
        reactInstanceManager = manager;
        jsModuleName = moduleName;
        launchOptions = options;
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
        jsModuleName = null;
        launchOptions = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }
}

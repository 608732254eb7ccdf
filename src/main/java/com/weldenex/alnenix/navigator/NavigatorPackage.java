/*
 * React Native calls these two factory methods on the package. It adds one native module bound to
 * the given context and no custom views.
 */
package com.weldenex.alnenix.navigator;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native module with React Native, so the JS side reaches "NavigatorModule".
 */
public class NavigatorPackage implements ReactPackage {

    /**
     * Builds a new list and a new module on each call, so each context passed in gets its own
     * module instance.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NavigatorModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No view managers are exported from this package.
        return Collections.emptyList();
    }
}

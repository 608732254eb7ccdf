// Stands in for React Native's ReactInstanceManager: builds the ReactApplicationContext with the packages' native
// modules and forwards the host Activity's lifecycle, results and back key to it. No JS runs; the host plays the JS side.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";
    private final Builder setup;
    private ReactApplicationContext reactContext;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    private ReactInstanceManager(Builder setup) {
        this.setup = setup;
        // Unlike React Native, where the context is only created in the background after
        // createReactContextInBackground or a root view starts it, this stub builds it at once, so
        // getCurrentReactContext never returns null.
        createReactContext();
    }

    public static Builder builder() {
        return new Builder();
    }

    private void createReactContext() {
        Log.d(TAG, "context for bundle " + setup.bundleAssetName + ", main module " + setup.jsMainModuleName);
        reactContext = new ReactApplicationContext(setup.application);
        for (ReactPackage reactPackage : setup.packages) {
            reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
        }
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backBtnHandler = defaultBackButtonImpl;
        reactContext.onHostResume(activity);
    }

    public void onHostPause() {
        reactContext.onHostPause();
    }

    /** The host Activity's result goes to the ActivityEventListeners the native modules registered. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(requestCode, resultCode, data);
    }

    /** Back goes to JS as "hardwareBackPress"; with nobody listening, the Activity's default back runs. */
    public void onBackPressed() {
        // The real manager always sends the back press to JS, which calls back for the default
        // action when no handler takes it; this stub decides on the Java side, by whether the
        // emitter has listeners.
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (emitter.hasListeners()) {
            emitter.emit("hardwareBackPress", null);
        } else if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    /** Shown only with developer support on; "Reload" builds the context and its modules anew. */
    public void showDevOptionsDialog() {
        final Activity activity = reactContext.getCurrentActivity();
        if (!setup.useDeveloperSupport || activity == null) {
            Log.d(TAG, "showDevOptionsDialog: developer support is off");
            return;
        }
        new AlertDialog.Builder(activity).setTitle("React Native dev options")
                .setItems(new String[]{"Reload"}, (dialog, which) -> {
                    reactContext.onHostDestroy();
                    createReactContext();
                    reactContext.onHostResume(activity);
                }).show();
    }

    public static class Builder {
        private final List<ReactPackage> packages = new ArrayList<>();
        private Application application;
        private String bundleAssetName;
        private String jsMainModuleName;
        private boolean useDeveloperSupport;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            this.bundleAssetName = bundleAssetName;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            this.jsMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            this.useDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}

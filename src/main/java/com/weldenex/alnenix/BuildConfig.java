package com.weldenex.alnenix;

/**
 * Build facts that an Android build would generate. This build has one flavor, "production", and
 * builds "release"; VERSION_NAME matches the manifest's android:versionName.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final String VERSION_NAME = "1.0";

    private BuildConfig() {
    }
}

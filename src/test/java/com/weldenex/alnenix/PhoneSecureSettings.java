package com.weldenex.alnenix;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

import java.security.SecureRandom;

/**
 * The host phone's secure settings: Robolectric's, plus the ANDROID_ID a phone has (random, one
 * per JVM, as one phone keeps one), which Robolectric leaves unset.
 */
@Implements(Settings.Secure.class)
public class PhoneSecureSettings extends ShadowSettings.ShadowSecure {

    static final String ANDROID_ID = Long.toHexString(new SecureRandom().nextLong());

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        return withAndroidId(name, ShadowSettings.ShadowSecure.getString(resolver, name));
    }

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int user) {
        return withAndroidId(name, ShadowSettings.ShadowSecure.getStringForUser(resolver, name, user));
    }

    private static String withAndroidId(String name, String value) {
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
    }
}

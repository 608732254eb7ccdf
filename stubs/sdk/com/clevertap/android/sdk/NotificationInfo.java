// Stand-in for CleverTap's NotificationInfo (com.clevertap.android.sdk.NotificationInfo): whether a
// push came from CleverTap (see CleverTapAPI.getNotificationInfo).
package com.clevertap.android.sdk;

public class NotificationInfo {
    public final boolean fromCleverTap;

    NotificationInfo(boolean fromCleverTap) {
        this.fromCleverTap = fromCleverTap;
    }
}

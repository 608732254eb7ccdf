// Stand-in for the CleverTap SDK (com.clevertap.android.sdk.CleverTapAPI): records events, profile
// and data pushes, sends nothing. A push is CleverTap's when its bundle holds the key "wzrk_pn";
// createNotification shows the bundle's "title" and "message" as a plain system notification whose tap
// opens the push's deep link ("wzrk_dl"), or the app.
package com.clevertap.android.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class CleverTapAPI {
    private static final String TAG = "CleverTapAPI";
    private static final String PUSH_MARKER = "wzrk_pn";
    private static final String CHANNEL_ID = "clevertap";
    private static CleverTapAPI instance;
    private static int nextNotificationId = 1;

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();
    public final DataHandler data = new DataHandler();
    private final Context context;

    private CleverTapAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setDebugLevel(int level) {
        Log.i(TAG, "setDebugLevel " + level);
    }

    /** One instance per application. */
    public static synchronized CleverTapAPI getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CleverTapAPI(context);
        }
        return instance;
    }

    public void enablePersonalization() {
        Log.i(TAG, "enablePersonalization");
    }

    /** A login as the user this profile names: recorded, nothing sent. */
    public void onUserLogin(Map<String, Object> profile) {
        Log.i(TAG, "onUserLogin " + profile);
    }

    /** Generated on first use and kept for the life of the install. */
    public synchronized String getCleverTapID() {
        SharedPreferences prefs = context.getSharedPreferences("clevertap_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("cleverTapId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cleverTapId", id).apply();
        }
        return id;
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        return new NotificationInfo(extras != null && extras.containsKey(PUSH_MARKER));
    }

    public static void createNotification(Context context, Bundle extras) {
        Log.i(TAG, "createNotification " + extras);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(extras.getString("title"))
                .setContentText(extras.getString("message"))
                .setAutoCancel(true);
        // A push with a deep link ("wzrk_dl") opens that link when tapped; any other opens the app.
        String deepLink = extras.getString("wzrk_dl");
        Intent launch = deepLink != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        int id;
        synchronized (CleverTapAPI.class) {
            id = nextNotificationId++;
        }
        if (launch != null) {
            launch.putExtras(extras);
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }
}

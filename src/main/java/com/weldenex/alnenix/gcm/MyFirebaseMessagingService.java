/*
 * Receives FCM data messages and copies every data entry into a Bundle as strings. Messages that
 * CleverTap recognizes as its own are rendered by CleverTap; those whose alnenix_type is "tip" are
 * first sent to DBStorageService as well. Every other data message is passed to GcmIntentService
 * under the "bundle" extra. Messages with no data payload are only logged.
 */
package com.weldenex.alnenix.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.NotificationInfo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alnenix.porteasupport.Alnenix;
import com.weldenex.alnenix.service.DBStorageService;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    JSONObject json_notification;
    /**
     * Replaced with a new Bundle for each message, and also read by storeExternalNotification.
     */
    Bundle bundle;
    boolean fromCleverTap = false;
    boolean externalAlnenix = false;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log
        //It is optional
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        bundle = new Bundle();
        //Calling method to generate notification
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

            // CleverTap decides from the bundle's keys whether the push came from it.
            NotificationInfo info = CleverTapAPI.getNotificationInfo(bundle);

            if (info.fromCleverTap) {
                if (bundle.containsKey("alnenix_type")) {
                    String value = bundle.getString("alnenix_type");
                    // The match is case-insensitive, so "Tip" or "TIP" also counts. A tip is
                    // stored and still shown.
                    if (value.toLowerCase().equalsIgnoreCase("tip")) {
                        // save in DB
                        storeExternalNotification(getApplicationContext(), bundle);
                    }
                    CleverTapAPI.createNotification(getApplicationContext(), bundle);
                } else {
                    CleverTapAPI.createNotification(getApplicationContext(), bundle);
                }
            } else {
                Intent serviceintent = new Intent(getApplicationContext(), GcmIntentService.class);
                serviceintent.putExtra("bundle", bundle);
                startService(serviceintent);
            }

        }

    }

    private void storeExternalNotification(Context context, Bundle extras) {
        Intent dbserviceintent = new Intent(context, DBStorageService.class);
        // Forwards the bundle field, not the extras parameter; at the only call site the two are
        // the same object.
        dbserviceintent.putExtra("bundle", bundle);
        getApplicationContext().startService(dbserviceintent);
    }

}

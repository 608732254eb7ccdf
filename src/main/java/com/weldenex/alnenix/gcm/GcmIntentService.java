/*
 * Takes a data push that MyFirebaseMessagingService forwards under the "bundle" extra, builds a
 * NotificationModel from its string fields, and stops if the title or message is missing or blank
 * after trimming. The title, message and receive time are saved as JSON under "gcmjson" in the
 * "GCM" shared preferences, overwriting whatever was there. The model is then given the current
 * user's patient id and that same time. sendNotification picks the screen to open from the
 * notification_type and object_type pair, and hands the resulting PendingIntent to
 * Utils.showNotification.
 */
package com.weldenex.alnenix.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldenex.alnenix.activities.AddFeedbackActivity;
import com.weldenex.alnenix.activities.AppointmentDetailActivity;
import com.weldenex.alnenix.activities.NotificationDetailActivity;
import com.weldenex.alnenix.activities.RequestHistory;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.FeedbackModel;
import com.weldenex.alnenix.pojo.NotificationModel;
import com.weldenex.alnenix.utils.Logger;
import com.weldenex.alnenix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a push message forwarded in the "bundle" extra, stores the latest one
 * and shows it as a notification that opens the matching screen.
 */
public class GcmIntentService extends IntentService {


    public static final int NOTIFICATION_ID = 9189;

    private NotificationManager mNotificationManager;
    private static final String TAG = "GcmIntentService";

    /**
     * Set from the incoming intent on each onHandleIntent call. IntentService handles queued
     * intents one at a time on its worker thread, so calls do not overlap on this field.
     */
    Bundle extras;

    public final String QuickResponse = "appointment";
    public final String WalletActivity = "2000";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("CleverTap", "GCM RECEIVED");
        // MyFirebaseMessagingService puts the bundle here; the message type read below is only
        // logged.
        extras = intent.getBundleExtra("bundle");
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            Log.e("CleverTap", "clevertap message");
        }

        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            Log.e("Extras", String.format("%s %s (%s)", key,
                    value.toString(), value.getClass().getName()));
        }
        android.util.Log.e("Rec", "Received: " + extras.toString());
        Logger.e("GcmIntentService", "New Notification");

        if (!extras.isEmpty()) {
            Log.e("CleverTap", "If extras not empty");
            Log.e("Deleted GCM messages", extras.toString());
            Log.e("CleverTap", "Inside lase else if");

            // Each field is read with Bundle.getString, so a key missing from the push gives null.
            NotificationModel notification = new NotificationModel(extras.getString("title"), extras.getString("message"), extras.getString("notification_type"), extras.getString("object_id"), extras.getString("object_type"));

            Logger.e("GcmIntentService", "Notification Title   " + notification.getTitle());
            Logger.e("GcmIntentService", "Notification Message " + notification.getMessage());

            String temp_title = "";
            String temp_message = "";
            // A null title or message throws on trim() and is caught. Missing text and
            // whitespace-only text therefore both end the handling here, before anything is stored
            // or shown.
            try {
                temp_title = notification.getTitle().trim();
                temp_message = notification.getMessage().trim();
                if (temp_title.length() <= 0 || temp_message.length() <= 0) {
                    Logger.e("GcmIntentService", "Blank Notification");
                    return;
                }
            } catch (Exception e) {
                Logger.e("GcmIntentService", "Blank Notification" + e);
                return;
            }

            if (extras.containsKey("id"))
                System.out.println("has id");
            // notification_id must be a decimal long string. Long.parseLong throws
            // NumberFormatException otherwise, and this method does not catch it.
            if (extras.containsKey("notification_id"))
                notification.setId(Long.parseLong(extras.getString("notification_id")));
            if (extras.containsKey("title"))
                System.out.println("has title");
            if (extras.containsKey("object_id")) {
                System.out.println("has variable");
                System.out.println(extras.getString("object_id"));
            }


            /* Storing GCM json for latest gcm message */
            SharedPreferences pref = getApplicationContext().getSharedPreferences("GCM", MODE_PRIVATE); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();

            // Only the latest message is kept, because the same key is rewritten each time. The
            // form is {"title":..,"message":..,"createdat":"<epoch millis>"}, with createdat
            // stored as a string.
            JSONObject jo = new JSONObject();

            long time = System.currentTimeMillis();
            try {
                jo.put("title", extras.getString("title"));
                jo.put("message", extras.getString("message"));
                jo.put("createdat", String.valueOf(time));
            } catch (JSONException e) {

                e.printStackTrace();
            }
            editor.putString("gcmjson", jo.toString());
            // commit() writes before returning. This runs on the IntentService worker thread, not
            // the main thread.
            editor.commit();
            try {
                // If App.getCurrentUser() is null this throws, and the catch below swallows it, so
                // no notification is shown.
                notification.setPatientId(App.getCurrentUser().getPatientid());
                notification.setCreatedAt(new Date().getTime());
                notification.setMessage(extras.getString("message"));
                notification.setTitle(extras.getString("title"));
                // This second setCreatedAt overrides the first, so the model's time matches the
                // createdat just stored in preferences.
                notification.setCreatedAt(time);

                sendNotification(this, notification);

            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("CleverTap", "If extras empty");
        }

    }

    public void sendNotification(Context context,
                          NotificationModel notification) {

        Logger.v(TAG, "Message : " + notification.getMessage());
        Logger.v(TAG, "Title   : " + notification.getTitle());

        PendingIntent contentIntent = null;
        // The branches compare case-insensitively and the first match wins. feedback+appointment
        // opens AddFeedbackActivity; ticket+status opens RequestHistory; appointment+status opens
        // AppointmentDetailActivity. promotion+wallet and the title "Alnenix HealthLine" leave
        // contentIntent null, and anything else opens NotificationDetailActivity. The literal is
        // on the left of each type check, so null type fields fall through.
        if ("feedback".equalsIgnoreCase(notification.getwhatType()) && "appointment".equalsIgnoreCase(notification.getObjectType())) {
            Intent aneintent = new Intent(context, AddFeedbackActivity.class);
            aneintent.putExtra("AppointmentID", notification.getObjectId());
            // The random action makes this Intent unequal under filterEquals to earlier ones. With
            // request code 0 and FLAG_UPDATE_CURRENT, a new PendingIntent is therefore created
            // rather than an earlier one being updated.
            aneintent.setAction("" + Math.random());
            contentIntent = PendingIntent.getActivity(context, 0, aneintent, PendingIntent.FLAG_UPDATE_CURRENT);
            FeedbackModel feedbackModel = new FeedbackModel();
            feedbackModel.setFeedbackPending(true);
            feedbackModel.setAppointmentId(notification.getObjectId());
            // Records pending feedback for this appointment through Utils when the notification is
            // built, not when it is tapped.
            Utils.setFeedbackModel(context, feedbackModel);
        } else if ("ticket".equalsIgnoreCase(notification.getObjectType()) && "status".equalsIgnoreCase(notification.getwhatType())) {
            Intent intent = new Intent(context, RequestHistory.class);
            intent.putExtra("ticket_id", notification.getObjectId());
            // Here there is no unique action and the request code is 0, so FLAG_UPDATE_CURRENT
            // replaces the extras of any pending intent already targeting the same activity.
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if ("appointment".equalsIgnoreCase(notification.getObjectType()) && "status".equalsIgnoreCase(notification.getwhatType())) {
            Intent intent = new Intent(context, AppointmentDetailActivity.class);
            intent.putExtra("appointment_id", notification.getObjectId());
            intent.putExtra("notification", true);
            // If AppointmentDetailActivity is already in the task, the activities above it are
            // cleared when it is opened.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if ("promotion".equalsIgnoreCase(notification.getwhatType()) && "wallet".equalsIgnoreCase(notification.getObjectType())) {
            //WALLET ON BACKGROUND
        } else if (notification.getTitle().equalsIgnoreCase("Alnenix HealthLine")) {
            //HealthLine On background
        } else {
            Intent intent = new Intent(context, NotificationDetailActivity.class);
            // The date as NotificationDetailActivity parses it.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String notificationCreatedAt = "";
            try {
                // Formats the createdAt epoch millis with the year-month-day pattern above. If
                // formatting throws, the extra stays an empty string.
                notificationCreatedAt = formatter.format(notification.getCreatedAt());
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("notificationTitle", notification.getTitle());
            intent.putExtra("notificationMessage", notification.getMessage());
            intent.putExtra("notificationCreatedAt", notificationCreatedAt);
            intent.putExtra("notificationType", "GCM");
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        // contentIntent is still null here for the promotion+wallet and HealthLine cases.
        Utils.showNotification(context, notification, contentIntent);

    }

}

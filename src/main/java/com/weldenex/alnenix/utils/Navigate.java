package com.weldenex.alnenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldenex.alnenix.activities.AddFeedbackActivity;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.activities.HomeActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.MySubscriptionActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.FeedbackModel;

import java.util.HashMap;

import io.smooch.core.Smooch;
import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

/**
 * Screen changes used from many places. Callers finish their own screen where they need to.
 */
public class Navigate {

    /**
     * Home, with the deep-link bundle under "deep_link". A running HomeActivity is brought to the
     * front and gets the bundle through onNewIntent.
     */
    public static void toHome(Context context, Bundle bundle) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("deep_link", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * The service description screen; DescriptionActivity reads the bundle under "deep_link".
     */
    public static void toDescription(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DescriptionActivity.class);
        intent.putExtra("deep_link", bundle);
        start(context, intent);
    }

    /**
     * The sign-up screen: LoginRegisterActivity's fragment type 2.
     */
    public static void toSignUp(Context context) {
        Intent intent = new Intent(context, LoginRegisterActivity.class);
        intent.putExtra("type", "2");
        intent.putExtra("from", "0");
        start(context, intent);
    }

    /**
     * The chat. A signed-in patient is logged in to the chat with the patient id, and the name,
     * email and properties are set, as NavigatorModule.navigateToChat does.
     */
    public static void toChat(Activity activity) {
        if (App.getCurrentUser() != null) {
            User skUser = User.getCurrentUser();
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("phone", App.getCurrentUser().getPhone());
            properties.put("gender", App.getCurrentUser().getGender());
            properties.put("patientId", App.getCurrentUser().getPatientid());
            Smooch.login(App.getCurrentUser().getPatientid(), null);
            skUser.setFirstName(App.getCurrentUser().getName());
            skUser.setEmail(App.getCurrentUser().getEmail());
            skUser.addProperties(properties);
        }
        ConversationActivity.show(activity);
    }

    /**
     * The feedback screen for the appointment whose feedback is pending.
     */
    public static void startFeedbackActivity(Activity activity, FeedbackModel model) {
        Intent intent = new Intent(activity, AddFeedbackActivity.class);
        intent.putExtra("AppointmentID", model.getAppointmentId());
        activity.startActivity(intent);
    }

    /**
     * After a payment: the payments list, as the drawer's Payments entry opens it.
     */
    public static void toPaymentActivity(Context context) {
        Intent intent = new Intent(context, MySubscriptionActivity.class);
        intent.putExtra("title", "Payments");
        intent.putExtra("flag", 1);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

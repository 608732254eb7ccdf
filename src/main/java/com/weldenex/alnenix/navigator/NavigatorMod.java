/*
 * Routes the user between app screens from one shared instance whose context is replaced by every
 * getInstance call. Many route methods push a "user_activity" analytics event with the caller's
 * property map. The gated ones start their target activity only when App.getCurrentUser() is
 * non-null, and otherwise call doLogin with one of the *_AFTER_LOGIN codes. doLogin opens the
 * login screen for a result from HomeActivity, carrying that code, so the context must be a
 * HomeActivity on those paths. The class also sends a tab-change broadcast, logs custom analytics
 * events, queues a profile request on the app's Volley queue and checks whether a string parses as
 * JSON.
 */
package com.weldenex.alnenix.navigator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.weldenex.alnenix.activities.AboutUsActivity;
import com.weldenex.alnenix.activities.AppointmentActivity2;
import com.weldenex.alnenix.activities.AppointmentDetailActivity;
import com.weldenex.alnenix.activities.CherishActivity2;
import com.weldenex.alnenix.activities.ContactUsACtivity;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.activities.FeedBackActivity;
import com.weldenex.alnenix.activities.HealthFeedActivity;
import com.weldenex.alnenix.activities.HealthRecordActivity;
import com.weldenex.alnenix.activities.HomeActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.MyAddress;
import com.weldenex.alnenix.activities.MySubscriptionActivity;
import com.weldenex.alnenix.activities.NotificationActivity;
import com.weldenex.alnenix.activities.OffersActivity;
import com.weldenex.alnenix.activities.PrescriptionActivity;
import com.weldenex.alnenix.activities.ProfileActivity;
import com.weldenex.alnenix.activities.RequestHistory;
import com.weldenex.alnenix.activities.WalletActivity;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.pojo.Service;
import com.weldenex.alnenix.utils.Navigate;
import com.weldenex.alnenix.utils.Utils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigatorMod {

    private static final String TAG = "NavigatorMod";

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static NavigatorMod navigatorModule;

    /**
     * Context that every route starts activities from. getInstance overwrites it on each call, so
     * it is always the most recently passed context. doLogin casts it to HomeActivity and
     * showFeedBackDialog casts it to Activity.
     */
    private Context mContext;

    // AFTER_LOGIN FINAL VARIABLES
    public final static int BOOKING_FLOW_AFTER_LOGIN = 100;
    /**
     * Each code is handed to doLogin, which sends it both as the "nav" extra and as the request
     * code, so codes must stay distinct for the login result to identify the route.
     */
    public final static int NOTIFICATION_AFTER_LOGIN = 101;
    public final static int REFERANDEARN_AFTER_LOGIN = 103;
    public final static int HEALTH_RECORD_AFTER_LOGIN = 104;
    public final static int ALNENIX_WALLET_AFTER_LOGIN = 105;
    public final static int CHAT_AFTER_LOGIN = 107;
    public final static int PHARMACY_AFTER_LOGIN = 108;
    public final static int MYAPPOINTMENT_AFTER_LOGIN = 109;
    public final static int MYPAYMENT_AFTER_LOGIN = 110;
    public final static int PROFILE_AFTER_LOGIN = 111;
    public final static int FEEDBACK_AFTER_LOGIN = 113;
    public final static int PRESCRIPTION_AFTER_LOGIN = 114;
    public final static int BOOKMARK_AFTER_LOGIN = 115;
    public final static int PHARMACY_ORDER_AFTER_LOGIN = 116;
    public final static int CHERISH_AFTER_LOGIN = 119;
    public final static int HOME_AFTER_LOGIN = 300;
    public final static int MYADDRESS_AFTER_LOGIN = 202;

    /**
     * The routes start from the context of the latest call, the screen the user is on.
     */
    public static NavigatorMod getInstance(Context context) {

        // Only the first call's context reaches the constructor; later calls skip creation.
        if (navigatorModule == null) {
            navigatorModule = new NavigatorMod(context);
        }
        // Rebinding here means a context passed by one caller replaces the one stored for all
        // holders of the instance.
        navigatorModule.mContext = context;
        return navigatorModule;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private NavigatorMod(Context context) {
        this.mContext = context;
    }

    /**
     * Pushes the event whether or not anyone is signed in, then opens AppointmentActivity2 or,
     * with no current user, sends the user to login with MYAPPOINTMENT_AFTER_LOGIN.
     */
    public void navigateToSubsription(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        if (App.getCurrentUser() != null) {
            Intent intent = new Intent(mContext, AppointmentActivity2.class);
            mContext.startActivity(intent);

        } else {
            doLogin(NavigatorMod.MYAPPOINTMENT_AFTER_LOGIN);
        }
    }

    public void navigateToCherish(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        Log.d(TAG, "navigateToCherish: ");
        if (App.getCurrentUser() != null) {
            Log.d(TAG, "navigateToCherish: user is logged in");
            Intent intent = new Intent(mContext, CherishActivity2.class);
            mContext.startActivity(intent);

        } else {
            Log.d(TAG, "navigateToCherish: user is not logged in");
            doLogin(NavigatorMod.CHERISH_AFTER_LOGIN);
        }
    }


    /**
     * Opens the profile screen with source "viewFamily". navigateToEditProfile uses "viewProfile"
     * and the same PROFILE_AFTER_LOGIN code, so a login result from either looks identical.
     */
    public void navigateToProfile(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        Log.d(TAG, "navigateToProfile: ");
        if (App.getCurrentUser() != null) {
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra("source", "viewFamily");

            mContext.startActivity(intent);
        } else {
            doLogin(NavigatorMod.PROFILE_AFTER_LOGIN);
        }
    }

    /**
     * Unlike navigateToProfile, this pushes no analytics event.
     */
    public void navigateToEditProfile() {

        if (App.getCurrentUser() != null) {
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra("source", "viewProfile");

            mContext.startActivity(intent);
        } else {
            doLogin(NavigatorMod.PROFILE_AFTER_LOGIN);
        }
    }



    /**
     * Starts login directly, with no "nav" extra and no request code, unlike doLogin.
     */
    public void navigateToLogin() {
        Intent intent = new Intent(mContext, LoginRegisterActivity.class);
        mContext.startActivity(intent);
    }

    public void navigateToSignUp() {
        Navigate.toSignUp(mContext);
    }

    public void navigateToSlackChat() {

    }

    public void navigateToAboutUs() {
        Intent intent = new Intent(mContext, AboutUsActivity.class);
        mContext.startActivity(intent);
    }

    public void navigateToHealth(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);

        if (App.getCurrentUser() != null) {
            Intent intent = new Intent(mContext, HealthRecordActivity.class);
            mContext.startActivity(intent);
        } else {
            doLogin(NavigatorMod.HEALTH_RECORD_AFTER_LOGIN);
        }
    }

    public void navigateToOffers() {
        Intent intent = new Intent(mContext, OffersActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Reopens the login screen with type "3" and from "0". When no user is signed in, nothing
     * happens, because there is no login fallback here.
     */
    public void navigateToSwitchProfile() {
        Log.d(TAG, "navigateToSwitchProfile: ");
        if (App.getCurrentUser() != null) {
            Intent intent = new Intent(mContext, LoginRegisterActivity.class);
            intent.putExtra("type", "3");
            intent.putExtra("from", "0");
            mContext.startActivity(intent);
        }
    }

    /**
     * The try also covers doLogin, whose HomeActivity cast sits outside doLogin's own try, so a
     * failed cast is printed here instead of propagating.
     */
    public void navigateToFeedback() {
        Log.d(TAG, "navigateToFeedback: ");
        try {
            if (App.getCurrentUser() != null) {

                Intent intent = new Intent(mContext, FeedBackActivity.class);
                mContext.startActivity(intent);

            } else {
                doLogin(NavigatorMod.FEEDBACK_AFTER_LOGIN);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public void navigateToHomeScreen() {
        Navigate.toHome(mContext, new Bundle());
    }

    /**
     * Starts no activity. It broadcasts the "com.weldenex.ontabchange" action with type "feed", so
     * only receivers registered for that action react.
     */
    public void navigateToHealthFeed() {
        // An intent with only an action and no component is delivered to matching registered
        // receivers, not started as an activity.
        Intent intent = new Intent();
        intent.putExtra("type", "feed");
        intent.setAction("com.weldenex.ontabchange");
        mContext.sendBroadcast(intent);
    }

    public void navigateToContactUs() {

        try {
            Intent intent = new Intent(mContext, ContactUsACtivity.class);
            mContext.startActivity(intent);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void navigateToWallet(HashMap<String, Object> propertyMap) {

        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        Log.d(TAG, "navigateToWallet: ");
        if (App.getCurrentUser() != null) {
            Intent intent = new Intent(mContext, WalletActivity.class);
            mContext.startActivity(intent);

        } else {
            doLogin(NavigatorMod.ALNENIX_WALLET_AFTER_LOGIN);
        }
    }

    /**
     * MySubscriptionActivity receives title "Payments" and flag 1.
     */
    public void navigateToPaymentSub(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        Log.d(TAG, "navigateToPaymentSub: ");
        if (App.getCurrentUser() != null) {
            Intent intent = new Intent(mContext, MySubscriptionActivity.class);
            intent.putExtra("title", "Payments");
            intent.putExtra("flag", 1);
            mContext.startActivity(intent);
        } else {
            doLogin(NavigatorMod.MYPAYMENT_AFTER_LOGIN);
        }
    }

    /**
     * Same screen as navigateToOffers, but with an explicit "Offers" title extra.
     */
    public void navigateToPromotion() {
        Intent intent = new Intent(mContext, OffersActivity.class);
        intent.putExtra("title", "Offers");
        mContext.startActivity(intent);
    }

    /**
     * Copies five Service fields into a Bundle for Navigate.toDescription. A null pService throws
     * on the first getter; the catch prints it, and no screen opens.
     */
    public void navigateToDescriptionFlow(Service pService) {

        try {
            Bundle b = new Bundle();
            b.putString("service_name", pService.getServiceName());
            b.putInt("service_id", pService.getServiceId());
            b.putInt("service_type", pService.getServiceType());
            b.putInt("service_tag", pService.getServiceTag());
            b.putString("servicetype_name", pService.getServiceTypeName());
            Navigate.toDescription(mContext, b);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Passes the bundle as a "deep_link" extra straight to DescriptionActivity, with service_id
     * 4000 and no type or tag, instead of going through Navigate.toDescription.
     */
    public void navigateToFaq() {
        Bundle b = new Bundle();
        b.putInt("service_id", 4000);
        b.putString("service_name", "faq");
        Intent intent = new Intent(mContext, DescriptionActivity.class);
        intent.putExtra("deep_link", b);
        mContext.startActivity(intent);
    }

    public void navigateToNotification() {
        Intent intent = new Intent(mContext, NotificationActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Adds each argument to the event map only when it is non-empty; a null argument throws at
     * length(). For example, ("2", "", "tap", "click") pushes event "tap" with {position=2,
     * eventType=click}.
     */
    public void logAnalytics(String position, String name, String eventName, String eventType) {


        HashMap<String, Object> analyticsMap = new HashMap<>();
        if (position.length() > 0) {
            analyticsMap.put("position", position);
        }
        if (name.length() > 0) {
            analyticsMap.put("serviceName", name);
        }
        if (eventType.length() > 0) {
            analyticsMap.put("eventType", eventType);
        }


        Utils.pushCleverTapEvent(analyticsMap, eventName, mContext);
    }

    /**
     * Not gated on a signed-in user, unlike most routes that push this event.
     */
    public void navigateToRequest(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        Log.d(TAG, "navigateToRequest: ");
        try {
            Intent intent = new Intent(mContext, RequestHistory.class);
            mContext.startActivity(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shares PrescriptionActivity with navigateToMyPharmacyOrders; the "from" extra
     * ("Prescription" or "Pharmacy") and the login code tell the two apart.
     */
    public void navigateToMyPrescriptions(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        try {
            if (App.getCurrentUser() != null) {
                Intent intent = new Intent(mContext, PrescriptionActivity.class);
                intent.putExtra("from", "Prescription");
                mContext.startActivity(intent);

            } else {
                doLogin(NavigatorMod.PRESCRIPTION_AFTER_LOGIN);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * When no user is signed in, nothing happens: there is no login fallback.
     */
    public void navigateToMyAppointmentDetails(String appointmentId) {

        try {
            if (App.getCurrentUser() != null) {
                Intent intent = new Intent(mContext, AppointmentDetailActivity.class);
                intent.putExtra("appointment_id", appointmentId);
                mContext.startActivity(intent);

            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    public void navigateToMyPharmacyOrders(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        Log.d(TAG, "navigateToMyPharmacyOrders: ");
        try {
            if (App.getCurrentUser() != null) {
                Intent intent = new Intent(mContext, PrescriptionActivity.class);
                intent.putExtra("from", "Pharmacy");
                mContext.startActivity(intent);

            } else {
                doLogin(NavigatorMod.PHARMACY_ORDER_AFTER_LOGIN);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }


    /**
     * Precondition: mContext must be a HomeActivity. The cast below runs outside the try, so any
     * other context throws ClassCastException to the caller. Only failures after the cast are
     * caught and printed.
     */
    public void doLogin(int pScreen) {

        HomeActivity currentActivity = (HomeActivity) mContext;

        try {
            Intent intent = new Intent(mContext, LoginRegisterActivity.class);
            // pScreen is sent both as the "nav" extra and as the request code, so HomeActivity's
            // result callback gets the same code back.
            intent.putExtra("nav", pScreen);
            currentActivity.startActivityForResult(intent, pScreen);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens DescriptionActivity through a "deep_link" bundle with service_id 600, name
     * "Description", and type and tag 0. navigateToServices differs only in id 2000 and name
     * "Service".
     */
    public void navigateToSetting(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        Bundle b = new Bundle();
        b.putString("service_name", "Description");
        b.putInt("service_id", 600);
        b.putInt("service_type", 0);
        b.putInt("service_tag", 0);

        Intent intent1 = new Intent(mContext, DescriptionActivity.class);
        intent1.putExtra("deep_link", b);
        mContext.startActivity(intent1);

    }

    public void navigateToServices(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        Bundle b = new Bundle();
        b.putString("service_name", "Service");
        b.putInt("service_id", 2000);
        b.putInt("service_type", 0);
        b.putInt("service_tag", 0);

        Intent intent1 = new Intent(mContext, DescriptionActivity.class);
        intent1.putExtra("deep_link", b);
        mContext.startActivity(intent1);

    }

    /**
     * Sends {"type":"bookmark"} as a JSON string under the "obj" extra. JSONObject.put declares
     * JSONException, which the catch absorbs.
     */
    public void navigateToBookMarkedArticle(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        try {
            if (App.getCurrentUser() != null) {
                JSONObject obj = new JSONObject();
                obj.put("type", "bookmark");
                Intent intent = new Intent(mContext, HealthFeedActivity.class);
                intent.putExtra("obj", obj.toString());
                mContext.startActivity(intent);

            } else {
                doLogin(NavigatorMod.BOOKMARK_AFTER_LOGIN);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void navigateToMyAddress(HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        Log.d(TAG, "navigateToMyAddress: ");
        if (App.getCurrentUser() != null) {
            Intent intent = new Intent(mContext, MyAddress.class);
            mContext.startActivity(intent);

        } else {
            doLogin(NavigatorMod.MYADDRESS_AFTER_LOGIN);
        }
    }

    /**
     * Does nothing once the Activity is finishing. Otherwise, a signed-in user sees the rating
     * dialog only while Utils.getFeedRating() is false and a toast after that. A signed-out user
     * goes to login with FEEDBACK_AFTER_LOGIN.
     */
    public void showFeedBackDialog(View view, HashMap<String, Object> propertyMap) {
        Utils.pushCleverTapEvent(propertyMap, "user_activity", mContext);
        if (!((Activity)mContext).isFinishing()) {
            if (App.getCurrentUser() != null) {
                if (!Utils.getFeedRating())
                    Utils.showAppRatingDialog(mContext, view, 3);
                else
                    Toast.makeText(mContext, "We already recieved feedback from you.", Toast.LENGTH_SHORT).show();
            } else {
                doLogin(NavigatorMod.FEEDBACK_AFTER_LOGIN);
            }
        }
    }

    /**
     * Dismissed by loadPatientProfile's success callback when non-null.
     */
    ProgressDialog dialog;

    /**
     * Requires a signed-in user: App.getCurrentUser() is dereferenced again outside the try when the
     * request is built.
     */
    public void loadPatientProfile(){
        // The encoded JSON parameters are appended after "data=".
        String url = "https://api.healthapp.example/patientapp/profile?version=5&data=";

        try {
            JSONObject o = new JSONObject();
            // Builds {"patientId":…,"appKey":…}. URL encoding turns characters like '{', '"' and
            // ':' into %7B, %22 and %3A before the parameters are appended.
            o.put("patientId", App.getCurrentUser().getPatientid());
            o.put("appKey", App.getCurrentUser().getAppkey());
            String encoded_params = URLEncoder.encode(o.toString(), "UTF-8");


            // Reached only when encoding succeeds. Any earlier exception is swallowed, and the
            // request goes out with an empty data value.
            url = url + encoded_params;

        } catch (Exception e) {
        }

        // ProfileApi gets both callbacks, the URL and the app key. The success callback only
        // dismisses the dialog, and the error callback does nothing.
        ProfileApi patientApi = new ProfileApi(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, url, App.getCurrentUser().getAppkey());
        // Queued on the shared Volley queue; the method returns before any response arrives.
        App.getVolleyQueue().add(patientApi);
    }

    /**
     * Strings of length 5 or less are rejected without parsing. So "[1,2]" returns false, while
     * "[1,23]" (length 6) fails as an object, parses as an array and returns true. A null argument
     * throws at length().
     */
    public boolean validJSON(String jsonInString) {
        Gson gson = new Gson();
        if (jsonInString.length() <= 5) {
            return false;
        }
        // Tries an object first and falls through to the array attempt only on JSONException.
        try {
            new JSONObject(jsonInString);
            return true;
        } catch (JSONException e) {
        }
        try {
            new JSONArray(jsonInString);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

}

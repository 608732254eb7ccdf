/*
 * Holds the event name strings used for app analytics and two helpers that report an event to the
 * Tune SDK through its shared instance. Both helpers build a TuneEvent from the given name, fill
 * numbered attribute slots and hand it to measureEvent in one call, keeping no state of their own.
 * The standard helper mixes profile fields from App.getCurrentUser() with the device id, so it
 * needs a loaded user, while the address helper fills only the device-id slot. Slot 2 holds the
 * device id in both helpers, so that slot means the same thing across every event sent from here.
 */
package com.weldenex.alnenix.analytics;

import android.app.Activity;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.utils.Utils;

/**
 * All members are static and are reached through the class name. The helpers take the event name
 * as a plain String and do not check it against these constants, so any string, including one not
 * listed here, is sent as given.
 */
public class Analytics {

    /**
     * Each constant's value, not its Java name, is what reaches Tune. Values are sent unchanged,
     * including case and any spaces, so reports and filters must match the exact string.
     */
    public static final String SERVICES = "services";
    public static final String INITIATED = "_initiated";
    public static final String ALNENIX_CHERISH = "alnenix_cherish";
    public static final String PHARMACY_INSTANT_ORDER = "pharmacy_instant_order";
    public static final String ADD_ADDRESS = "add_address";
    public static final String EDIT_ADDRESS = "edit_address";
    public static final String OFFER_SELECTED = "offer_selected";
    public static final String OFFER_LIST_VALID = "offer_list";
    public static final String OFFER_LIST_INVALID = " offerlist_invalid";
    public static final String PAYMENT = "payment";
    public static final String LAB_INITIATED = "lab_initiated";
    public static final String BOOKING_INITIATED = "booking_initiated";
    public static final String BOOKING_INITIATED_LAB = "booking_initiated_lab";
    public static final String BOOKING_FAILED = "booking_failed";
    public static final String PHARMACY_REQUESTS = " pharmacy_requests";
    public static final String PAYMENT_FAILED = "payment_failed";
    public static final String HOME_SCREEN = "home_screen";
    public static final String BOOKING_ABANDONED = "booking_abandoned";
    public static final String SERVICE_REQUESTED = "service_requested";
    public static final String SERVICE_REQUESTED_FAILED = "service_requested_failed";
    public static final String OFFER_LOADED = "offer_loaded";
    public static final String SELECTED_ADDRESS = "seclected_address";
    public static final String PHARMACY = "pharmacy";
    public static final String PHARMACY_ORDER_PLACED = "pharmacy_order_placed";
    public static final String PHARMACY_PRESCRIPTION_ADDED = "pharmacy_prescription_added";
    public static final String PHARMACY_MEDICINE_ORDER = "pharmacy_medicine_order";
    public static final String USER_ACTIVITY = "user_activity";
    public static final String LOGGED_IN = "logged_in";
    public static final String ARTICLE_SHARE_BUTTON = "article_share_button";
    public static final String ARTICLE_UNLIKE_BUTTON = "article_unlike_button";
    public static final String ARTICLE_LIKE_BUTTON = "article_like_button";
    public static final String ARTICLE_LIKE_SWIPE = "article_like_swipe";
    public static final String ARTICLE_BOOKMARK_BUTTON = "article_bookmark_button";
    public static final String ARTICLE_BOOKMARK_SWIPE = "article_bookmark_swipe";
    public static final String ARTICLE_READ = "article_read";
    public static final String ARTICLE_UNBOOKMARK_BUTTON ="article_unbookmark_button" ;
    public static final String ARTICLE_FILTER = "article_filter";
    public static final String SERVICE_AD_SCREEN = "service_ad_screen";
    public static final String SERVICE_AD_SCREEN_TRY = "service_ad_screen_try";
    public static final String EQUIPMENT_PAYLATER = "equipment_paylater";
    public static final String THANK_YOU_PHARMACY_SCREEN = "thank_you_pharmacy_screen";
    public static final String SIGN_UP_CLICK = "sign_up_click";
    public static final String FORGOT_PASSWORD_CLICK = "forgot_password_click";
    /**
     * The physiotherapy names cover the booking steps in turn: who the booking is for, time slot
     * choice, confirmation or failure, then pay now or pay later.
     */
    public static final String PHYSIOTHERAPY_BOOKING_FOR_SELF = "physiotherapy_booking_for_self";
    public static final String PHYSIOTHERAPY_BOOKING_FOR_FAMILY = "physiotherapy_booking_for_family";
    public static final String PHYSIOTHERAPY_TIMESLOT_SELECT = "physiotherapy_timeslot_select";
    public static final String PHYSIOTHERAPY_CONFIRM_BOOKING = "physiotherapy_confirm_booking";
    public static final String PHYSIOTHERAPY_BOOKING_FAILED = "physiotherapy_booking_failed";
    public static final String PHYSIOTHERAPY_PAYNOW = "physiotherapy_paynow";
    public static final String PHYSIOTHERAPY_PAYLATER = "physiotherapy_paylater";
    public static final String IN_APP_RATING = "in_app_rating";
    public static final String PHYSIOTHERAPY_BOOKING_FOR = "physiotherapy_booking_for";
    public static final String NEED_ASSISTANCE = "need_assistance";
    public static final String APPOINTMENT_MANAGEMENT = "Appointment _management";
    public static final String LOGIN_WITH_OTP_CLICK = "login_with_otp_click";
    public static final String LOGIN_FACEBOOK_CLICK = "login_facebook_click";
    public static final String LOGIN_GOOGLE_CLICK = "login_google_click";
    public static final String LOGIN_BUTTON_CLICK = "login_button_click";
    public static final String LOGIN_TRUECALLER_CLICK = "login_truecaller_click";
    public static final String FACEBOOK_FIRST_LOGIN = "facebook_first_login";
    public static final String GOOGLE_FIRST_LOGIN = "google_first_login";
    public static final String THANK_YOU_LEAD_SCREEN = "thank_you_lead_screen";
    public static final String THANK_YOU_SUBSCRIPTION_SCREEN ="thank_you_subscription_screen" ;

    /**
     * Sends Event with the user's patient id, gender, age and area name in attribute slots 1, 3, 4
     * and 5, and the device id in slot 2. App.getCurrentUser() is dereferenced once per attribute with
     * no check. If it returns null, this throws NullPointerException before anything is sent, so
     * call it only once a user profile is loaded.
     */
    public static void TuneSegmentStandard(String Event,Activity activity){
        // The builder calls run left to right before measureEvent is reached. A failure in any
        // getter or in Utils.getDeviceId therefore means no event is recorded, rather than a
        // partial one.
        Tune.getInstance().measureEvent(new TuneEvent(Event)
            .withAttribute1(App.getCurrentUser().getPatientid())
            .withAttribute2(Utils.getDeviceId(activity))
            .withAttribute3(App.getCurrentUser().getGender())
            .withAttribute4(App.getCurrentUser().getAge())
            .withAttribute5(App.getCurrentUser().getAreaName()));
    }

    /**
     * Sends only the device id, in slot 2, and never reads App.getCurrentUser(). That makes it usable
     * before a user profile exists.
     */
    public static  void TuneAddressSegment(String Event, Activity activity){
        // The activity is used only to read the device id, and no other attribute slot is filled.
        Tune.getInstance().measureEvent(new TuneEvent(Event)
            .withAttribute2(Utils.getDeviceId(activity)));
    }
}

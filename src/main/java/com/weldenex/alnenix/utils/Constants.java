package com.weldenex.alnenix.utils;

import com.weldenex.alnenix.pojo.PharmacyStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Values and endpoint paths the app reads in many places.
 */
public class Constants {

    /**
     * Volley timeout for one try, in ms: the 30 s that the request classes with their own
     * timeout most often set.
     */
    public static final int API_TIMEOUT_MS = 30000;

    /**
     * table_user.type of an account that has registered (a NULL type reads as 0).
     */
    public static final int USER_TYPE_REGISTERED = 1;

    /*
     * Appointment lists, appended to "https://<host>/patientapp/". Callers append the
     * URL-encoded JSON {patientId, appKey, start, end} directly, so each ends in "data=".
     * They sit beside appointments/book, appointments/cancel and appointments/reschedule.
     */
    public static final String API_GET_UPCOMING_APPOINTMENT = "appointments/upcoming?version=2&data=";
    public static final String API_GET_PAST_APPOINTMENT = "appointments/past?version=2&data=";
    public static final String API_GET_URL_APPOINTMENT = "appointments/get?version=2&data=";

    /*
     * Health feed. The article lists are XML (XmlPullFeedParser); categories and the two save
     * actions are JSON.
     */
    private static final String HEALTH_FEED_BASE = "https://www.homecare.example/healthfeed/";
    /** Article list; callers append "?tag=..&patient_id=..&paged=N" or "?patient_id=..&action=bookmark&paged=N". */
    public static final String healthfeedURL = HEALTH_FEED_BASE + "feed";
    /** One article; callers append its id. */
    public static final String singlebaseurl = HEALTH_FEED_BASE + "feed?p=";
    /** Category list; callers append "/?patient_id=..&app_key=.." when logged in. */
    public static final String healthfeedCategoryURL = HEALTH_FEED_BASE + "categories";
    /** POST {patient_id, app_key, category_id | clear}. */
    public static final String healthfeedCategorySaveURL = HEALTH_FEED_BASE + "categories/save";
    /** POST {post_id, action: like | bookmark, patient_id, app_key[, decrease]}. */
    public static final String healthFeedSaveAction = HEALTH_FEED_BASE + "action";

    /**
     * Pharmacy order status as the server sends it (upper-cased by callers) to the tracker stage
     * the order screens draw (Requested, Processing, Delivered, Expired, Returned, Cancelled) and
     * the line shown under it.
     */
    public static Map<String, PharmacyStatus> getPharamcyStatus() {
        Map<String, PharmacyStatus> map = new HashMap<>();
        map.put("REQUESTED", new PharmacyStatus("Requested", "Your order has been requested"));
        map.put("PROCESSING", new PharmacyStatus("Processing", "Your order is being processed"));
        map.put("DELIVERED", new PharmacyStatus("Delivered", "Your order has been delivered"));
        map.put("EXPIRED", new PharmacyStatus("Expired", "Your order has expired"));
        map.put("RETURNED", new PharmacyStatus("Returned", "Your order has been returned"));
        map.put("CANCELLED", new PharmacyStatus("Cancelled", "Your order has been cancelled"));
        return map;
    }

    /**
     * Services whose appointments may be rescheduled (only the keys are read): the ones the
     * appointment screens know, nursing 1, physiotherapy 2, nurses 7 and 8, attendants 35 and 36,
     * and lab tests 71, whose reschedule OrderFragment handles.
     */
    public static Map<Integer, Boolean> getAppointmentServiceID() {
        Map<Integer, Boolean> map = new HashMap<>();
        int[] ids = {1, 2, 7, 8, 35, 36, 71};
        for (int id : ids) {
            map.put(id, true);
        }
        return map;
    }
}

package com.weldenex.alnenix.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.alnenix.porteasupport.Alnenix;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldenex.alnenix.activities.FeedBackActivity;
import com.weldenex.alnenix.api.PharmacyTokenApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.data.DbClass;
import com.weldenex.alnenix.data.Pref;
import com.weldenex.alnenix.pojo.FeedbackModel;
import com.weldenex.alnenix.pojo.Medicine;
import com.weldenex.alnenix.pojo.NotificationModel;
import com.weldenex.alnenix.pojo.Service;
import com.weldenex.alnenix.pojo.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens: messages, dialogs, dates, services, analytics, login state,
 * location, notifications and the in-memory pharmacy cart.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Local broadcast sent when the backend refuses the signed-in user's credentials. Extra
     * "status" holds the HTTP status.
     */
    public static final String ACTION_LOGOUT = "com.weldenex.alnenix.ACTION_LOGOUT";

    private static final String NOTIFICATION_CHANNEL = "alnenix_notifications";
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final int GRID_COLUMN_DP = 120;

    /** Server date-times, tried in this order; trailing text (seconds, zone) is ignored. */
    private static final String[] SERVER_DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private static ArrayList<Medicine> cartMedicineList;
    private static double cartTotal;
    private static String cameraImagePath;
    /** Service id (as a string) to the service name of the city-service table. */
    private static final HashMap<String, String> cityServiceNames = new HashMap<>();

    // ---------------------------------------------------------------- messages, dialogs, keyboard

    public static void showSnackBar(String msg, View anchor) {
        Snackbar.make(anchor, msg, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackBarwithOk(String msg, View anchor) {
        final Snackbar snackbar = Snackbar.make(anchor, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * App-update dialog. With force the version no longer works: the dialog cannot be closed and
     * only leads to the store.
     */
    public static void showDialog(final Activity activity, String title, String msg, final boolean force) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(!force)
                .setPositiveButton("Update", null);
        if (!force) {
            builder.setNegativeButton("Later", null);
        }
        final AlertDialog dialog = builder.show();
        // Set after show() so that the forced dialog stays open when Update is tapped.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(activity);
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks for a star rating of the app. source 1 = after appointments, 2 = after reading the
     * health feed, 3 = the drawer's feedback item. A rating sets pref "feed_rating"; 4 or 5 stars
     * lead to the store, fewer to the feedback form. "Not now" after appointments sets
     * "appointment_feedback", after the feed it starts the article count again.
     */
    public static void showAppRatingDialog(final Context context, final View anchor, final int source) {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        final AlertDialog ratingDialog = new AlertDialog.Builder(context)
                .setTitle("Rate us")
                .setMessage("How would you rate your experience with the app?")
                .setView(layout)
                .setPositiveButton("Submit", null)
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (source == 1) {
                            App.getPref().put("appointment_feedback", true);
                        } else if (source == 2) {
                            App.getPref().putInt("health_feed_count", 0);
                        }
                        trackRating("App_Rating_" + source, "not_now", context);
                    }
                })
                .show();
        // Set after show() so that the dialog stays open when no star is chosen.
        ratingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int rating = (int) ratingBar.getRating();
                if (rating == 0) {
                    showSnackBar("Please select a rating.", anchor);
                    return;
                }
                ratingDialog.dismiss();
                Pref pref = App.getPref();
                pref.put("feed_rating", true);
                if (source == 1) {
                    pref.put("appointment_feedback", true);
                }
                trackRating("App_Rating_" + source, "rating_" + rating, context);
                if (rating >= 4) {
                    openStore(context);
                } else {
                    context.startActivity(new Intent(context, FeedBackActivity.class));
                }
                showSnackBar("Thank you for your feedback.", anchor);
            }
        });
    }

    /**
     * Asks to rate the app on the store and then goes home. Pref "rate_us" is true once the user
     * chose to rate, false when asked again later.
     */
    public static void showRatingDialog(final Activity activity, final String source) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("If you like our service, please rate us on the Play Store.")
                .setCancelable(false)
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.getPref().put("rate_us", true);
                        trackRating(source, "rate_now", activity);
                        Navigate.toHome(activity, new Bundle());
                        openStore(activity);
                        activity.finish();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.getPref().put("rate_us", false);
                        trackRating(source, "later", activity);
                        Navigate.toHome(activity, new Bundle());
                        activity.finish();
                    }
                })
                .show();
    }

    public static boolean getFeedRating() {
        return App.getPref().getBoolean("feed_rating");
    }

    private static void trackRating(String position, String button, Context context) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("position", position);
        props.put("button_clicked", button);
        pushCleverTapEvent(props, "user_activity", context);
    }

    /** The app's store page, or its web page when no store app is installed. */
    private static void openStore(Context context) {
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
        }
    }

    // ---------------------------------------------------------------- counters kept in Pref

    public static int getHealthFeedCount() {
        return App.getPref().getInt("health_feed_count", 0);
    }

    /** One more health-feed article read. */
    public static void setHealthFeedCount() {
        App.getPref().putInt("health_feed_count", getHealthFeedCount() + 1);
    }

    public static int getAppointmentCount() {
        return App.getPref().getInt("appointment_count", 0);
    }

    /** One more appointment booked. */
    public static void setAppointmentCount() {
        App.getPref().putInt("appointment_count", getAppointmentCount() + 1);
    }

    /** Remembers whether an appointment still waits for feedback, for the next app start. */
    public static void setFeedbackModel(Context context, FeedbackModel model) {
        App.getPref().put("feedback_pending", model.isFeedbackPending());
        App.getPref().put("feedback_appointment_id", model.getAppointmentId());
    }

    /** Null until a feedback state has been stored. */
    public static FeedbackModel getFeedbackModel(Context context) {
        if (!App.getPref().isContains("feedback_pending")) {
            return null;
        }
        FeedbackModel model = new FeedbackModel();
        model.setFeedbackPending(App.getPref().getBoolean("feedback_pending"));
        model.setAppointmentId(App.getPref().get("feedback_appointment_id"));
        return model;
    }

    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    /** The stored prescriptions are refetched once a day (pref "prescription_time"). */
    public static boolean isPrescriptionExpired() {
        String time = App.getPref().get("prescription_time");
        if (time == null) {
            return true;
        }
        try {
            return System.currentTimeMillis() - Long.parseLong(time) > DAY_MS;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    // ---------------------------------------------------------------- pharmacy cart (in memory)

    public static void setCartMedicineList(ArrayList<Medicine> list) {
        cartMedicineList = list;
    }

    public static ArrayList<Medicine> getCartMedicineList() {
        return cartMedicineList;
    }

    public static void setCartTotal(double total) {
        cartTotal = total;
    }

    public static void setCameraImagePath(String path) {
        cameraImagePath = path;
    }

    public static String getCameraImagePath() {
        return cameraImagePath;
    }

    // ---------------------------------------------------------------- dates

    /** A server date or date-time, or null when it is in no known form. */
    private static Date toDate(String value) {
        if (value == null) {
            return null;
        }
        for (String format : SERVER_DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(value.trim());
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    /** The value in the given display form, or unchanged when it cannot be read. */
    private static String format(String value, String pattern) {
        Date date = toDate(value);
        return date == null ? value : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDateTime(String dateTime) {
        return format(dateTime, "dd MMM yyyy, hh:mm a");
    }

    public static String getBillDate(String date) {
        return format(date, "dd MMM yyyy");
    }

    public static String parseDate(String serverDate) {
        return format(serverDate, "dd MMM yyyy");
    }

    /** Epoch milliseconds of a server date-time, 0 when it cannot be read. */
    public static long getTimeStamp(String startDateTime) {
        Date date = toDate(startDateTime);
        return date == null ? 0 : date.getTime();
    }

    /** A date-time from epoch milliseconds given as text. */
    public static String getDateTimeFromTimstamp(String timestamp) {
        try {
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(Long.parseLong(timestamp)));
        } catch (NumberFormatException e) {
            return timestamp;
        }
    }

    public static Date parseAppointmentDate(String date, String time) {
        return toDate(date + " " + time);
    }

    /** Short month name of a month number, 1 = January. */
    public static String getMonth(int month) {
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths()[month - 1];
    }

    // ---------------------------------------------------------------- text and validation

    /** Each word with a capital first letter: "in progress" gives "In Progress". */
    public static String camelCase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : text.split(" ")) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
            }
        }
        return sb.toString();
    }

    public static boolean nameIsValid(String name) {
        return name.trim().length() > 0 && !Validate.isUsernameInValid(name);
    }

    public static boolean emailIsValid(String email) {
        return !Validate.isInvalidEmail(email.trim());
    }

    /** A random 6-digit one-time password. */
    public static String generatePIN() {
        return String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
    }

    // ---------------------------------------------------------------- login, device, network

    public static boolean isPatientLoggedIn() {
        return App.getCurrentUser() != null;
    }

    /** 1 when a user is signed in, else 0. */
    public static int isUserLoggedIn() {
        return isPatientLoggedIn() ? 1 : 0;
    }

    /** The Android id, the same id MyFirebaseInstanceIDService registers. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Called with the HTTP status of every backend reply. 401 and 403 mean the signed-in user's
     * credentials are no longer accepted: the open screen gets ACTION_LOGOUT.
     */
    public static void sendLogoutBroadCast(Context context, int status) {
        if ((status == 401 || status == 403) && App.getCurrentUser() != null) {
            Intent intent = new Intent(ACTION_LOGOUT);
            intent.putExtra("status", status);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /** "location" stands for fine or coarse location; anything else is a permission name. */
    public static boolean isPermissionGranted(Context context, String permission) {
        if ("location".equals(permission)) {
            return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    || isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Exchanges the app key for the pharmacy token; PharmacyTokenApi stores pref "pharmacy_token". */
    public static void getPharmacyToken(String appKey) {
        JSONObject body = new JSONObject();
        try {
            body.put("app_key", appKey);
        } catch (JSONException e) {
            Log.e(TAG, "pharmacy token body: " + e);
            return;
        }
        App.getVolleyQueuewithoutAuth().add(new PharmacyTokenApi(body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, "pharmacy token stored");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "pharmacy token: " + error);
            }
        }));
    }

    // ---------------------------------------------------------------- analytics

    /**
     * Sends an event to every analytics backend through Alnenix. Values go as text, the form the
     * Facebook backend of Alnenix needs.
     */
    public static void pushCleverTapEvent(Map<String, ?> properties, String event, Context context) {
        HashMap<String, Object> values = new HashMap<>();
        if (properties != null) {
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                values.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        Alnenix.getInstance().startEventTracking(context, event, values, null);
    }

    /** The signed-in user's profile, as CleverTap keeps it. Null when logged out. */
    private static HashMap<String, Object> cleverTapProfile() {
        User user = App.getCurrentUser();
        if (user == null) {
            return null;
        }
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("Name", user.getName());
        profile.put("Identity", user.getPatientid());
        profile.put("Email", user.getEmail());
        profile.put("Phone", user.getPhone());
        profile.put("Gender", user.getGender());
        profile.put("Age", user.getAge());
        profile.put("Location", user.getAreaName());
        return profile;
    }

    /** Updates the CleverTap profile with the signed-in user after a login. */
    public static void cleverPushProfile() {
        HashMap<String, Object> profile = cleverTapProfile();
        if (profile != null && Alnenix.cleverTap != null) {
            Alnenix.cleverTap.profile.push(profile);
        }
    }

    /** Switches CleverTap to the profile of the user now signed in (family-account switch). */
    public static void updateCleverTapLogin() {
        HashMap<String, Object> profile = cleverTapProfile();
        if (profile != null && Alnenix.cleverTap != null) {
            Alnenix.cleverTap.onUserLogin(profile);
        }
    }

    // ---------------------------------------------------------------- services

    private static Service findService(int serviceId) {
        List<Service> services = App.getAllServices();
        if (services != null) {
            for (Service service : services) {
                if (service.getServiceId() == serviceId) {
                    return service;
                }
            }
        }
        return null;
    }

    private static Service findService(String serviceName) {
        List<Service> services = App.getAllServices();
        if (services != null && serviceName != null) {
            for (Service service : services) {
                if (serviceName.equalsIgnoreCase(service.getServiceName())) {
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds, from the city-service table, the map of service id to the ids of the cities that
     * have the service (App.getAllCitiesServices) and the service names.
     */
    public static void loadCityServices() {
        HashMap<String, ArrayList<String>> citiesByService = new HashMap<>();
        HashMap<String, String> names = new HashMap<>();
        Cursor cursor = App.getDb().getAllCityServices();
        try {
            while (cursor.moveToNext()) {
                String serviceId = cursor.getString(cursor.getColumnIndex(DbClass.CITY_SERVICE_SERVICE_ID));
                String cityId = cursor.getString(cursor.getColumnIndex(DbClass.CITY_SERVICE_ID));
                ArrayList<String> cities = citiesByService.get(serviceId);
                if (cities == null) {
                    cities = new ArrayList<>();
                    citiesByService.put(serviceId, cities);
                }
                if (!cities.contains(cityId)) {
                    cities.add(cityId);
                }
                names.put(serviceId, cursor.getString(cursor.getColumnIndex(DbClass.CITY_SERVICE_SERVICE_NAME)));
            }
        } finally {
            cursor.close();
        }
        synchronized (cityServiceNames) {
            cityServiceNames.clear();
            cityServiceNames.putAll(names);
        }
        App.setAllCitiesServices(citiesByService);
    }

    private static HashMap<String, String> cityServiceNames() {
        synchronized (cityServiceNames) {
            if (!cityServiceNames.isEmpty()) {
                return new HashMap<>(cityServiceNames);
            }
        }
        loadCityServices();
        synchronized (cityServiceNames) {
            return new HashMap<>(cityServiceNames);
        }
    }

    /** The name of a home service, else the name the city-service table gives; "" if unknown. */
    public static String getServiceName(int serviceId) {
        Service service = findService(serviceId);
        if (service != null && service.getServiceName() != null) {
            return service.getServiceName();
        }
        String name = cityServiceNames().get(String.valueOf(serviceId));
        return name == null ? "" : name;
    }

    /** The service id of a service name, 0 if unknown. */
    public static int getServiceID(String serviceName) {
        Service service = findService(serviceName);
        if (service != null) {
            return service.getServiceId();
        }
        if (serviceName != null) {
            for (Map.Entry<String, String> entry : cityServiceNames().entrySet()) {
                if (serviceName.equalsIgnoreCase(entry.getValue())) {
                    try {
                        return Integer.parseInt(entry.getKey());
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    /** Completes "I just ... with us" for sharing a booking. */
    public static String getServiceNameForShare(int serviceId) {
        return "booked " + getServiceName(serviceId);
    }

    /** The service type id (the service's tag) of a service name, 0 if unknown. */
    public static int getServiceTypeId(String serviceName) {
        Service service = findService(serviceName);
        return service == null ? 0 : service.getServiceTag();
    }

    /** The service type name of a service type id (tag), "" if unknown. */
    public static String getServiceTypeName(int serviceTypeId) {
        List<Service> services = App.getAllServices();
        if (services != null) {
            for (Service service : services) {
                if (service.getServiceTag() == serviceTypeId && service.getServiceTypeName() != null) {
                    return service.getServiceTypeName();
                }
            }
        }
        return "";
    }

    /**
     * The Bundle HomeActivity reads from extra "deep_link". Links have the form
     * alnenix://app/service/ID (a service screen) or alnenix://app/CLASS[/ARG][?url=URL], where
     * CLASS is an activity of the app (simple or fully qualified name) and ARG is handed on as
     * "single" (a health-feed article) or, when it is "redeem", as "redeem". With Uri.EMPTY,
     * path is a whole link or a path on its own (the install referrer's deep_link).
     */
    public static Bundle getDeepLinkBundle(Uri uri, String path) {
        Bundle bundle = new Bundle();
        if (path == null) {
            return bundle;
        }
        Uri link = uri;
        if (Uri.EMPTY.equals(uri)) {
            link = Uri.parse(path);
            if (link.getPath() != null) {
                path = link.getPath();
            }
        }
        String[] segments = path.replaceAll("^/+", "").split("/");
        if (segments[0].isEmpty()) {
            return bundle;
        }
        if (segments[0].equalsIgnoreCase("service") && segments.length > 1) {
            int serviceId;
            try {
                serviceId = Integer.parseInt(segments[1]);
            } catch (NumberFormatException e) {
                return bundle;
            }
            Service service = findService(serviceId);
            bundle.putBoolean("isReact", true);
            bundle.putInt("service_id", serviceId);
            bundle.putString("service_name", getServiceName(serviceId));
            if (service != null) {
                bundle.putInt("service_type", service.getServiceType());
                bundle.putInt("service_tag", service.getServiceTag());
                bundle.putString("servicetype_name", service.getServiceTypeName());
            }
            return bundle;
        }
        String className = segments[0].contains(".") ? segments[0] : "com.weldenex.alnenix.activities." + segments[0];
        bundle.putBoolean("isReact", false);
        bundle.putString("class", className);
        String url = link.isHierarchical() ? link.getQueryParameter("url") : null;
        bundle.putString("URI", url != null ? url : link.toString());
        if (segments.length > 1) {
            bundle.putString("single", segments[1]);
            if (segments[1].equalsIgnoreCase("redeem")) {
                bundle.putString("redeem", "true");
            }
        }
        return bundle;
    }

    // ---------------------------------------------------------------- health feed

    /** The trending feed (XML), page by page; my_like etc. are the user's when signed in. */
    public static String getTrendingFeedUrl(int page) {
        return Constants.healthfeedURL + "?action=trending" + patientParam() + "&paged=" + page;
    }

    /** The feed of the categories the user picked (XML), page by page. */
    public static String getFeedUrl(int page) {
        return Constants.healthfeedURL + "?category_id=" + Uri.encode(App.getDb().getSelectedCategory())
                + patientParam() + "&paged=" + page;
    }

    private static String patientParam() {
        User user = App.getCurrentUser();
        return user == null ? "" : "&patient_id=" + user.getPatientid();
    }

    /** Grid columns that fit the screen width. */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(1, (int) (metrics.widthPixels / metrics.density / GRID_COLUMN_DP));
    }

    // ---------------------------------------------------------------- location

    /**
     * Finds the device location (the newest last-known fix, else the next fix) and geocodes it
     * on a worker thread into App.setCurrentAddress. Does nothing without location permission.
     */
    public static void processCurrentLocation(Activity activity) {
        if (!isPermissionGranted(activity, "location")) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager.getProviders(true);
        Location best = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            geocodeInBackground(context, best);
        } else if (!providers.isEmpty()) {
            manager.requestLocationUpdates(providers.get(0), 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    manager.removeUpdates(this);
                    geocodeInBackground(context, location);
                }
            }, Looper.getMainLooper());
        }
    }

    private static void geocodeInBackground(final Context context, final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                processCurrentLocation(context, location);
            }
        }).start();
    }

    /** Geocodes the location and stores the address with App.setCurrentAddress; blocks. */
    public static void processCurrentLocation(Context context, Location location) {
        if (location == null || !Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                App.setCurrentAddress(addresses.get(0));
            }
        } catch (IOException e) {
            Log.e(TAG, "geocoder: " + e);
        }
    }

    // ---------------------------------------------------------------- notifications, files

    /** Posts a system notification; the tap opens contentIntent when there is one. */
    public static void showNotification(Context context, NotificationModel model, PendingIntent contentIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(model.getTitle())
                .setContentText(model.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(model.getMessage()))
                .setAutoCancel(true);
        if (model.getCreatedAt() > 0) {
            builder.setWhen(model.getCreatedAt());
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        // A notification with a server id replaces the earlier one of the same id.
        long id = model.getId() != 0 ? model.getId() : System.currentTimeMillis();
        manager.notify((int) id, builder.build());
    }

    /** Downloads url into the public Downloads folder as fileName, with a system notification. */
    public static void startDownloadManger(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** The file path of a picked image (file or media content Uri), null if it has none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }
}

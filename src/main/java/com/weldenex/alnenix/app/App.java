package com.weldenex.alnenix.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.alnenix.porteasupport.Alnenix;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.react.ReactInstanceManager;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;
import com.tune.Tune;
import com.uxcam.UXCam;
import com.weldenex.alnenix.BuildConfig;
import com.weldenex.alnenix.data.DbClass;
import com.weldenex.alnenix.data.Pref;
import com.weldenex.alnenix.data.UserDbClass;
import com.weldenex.alnenix.navigator.NavigatorPackage;
import com.weldenex.alnenix.pojo.Referrer;
import com.weldenex.alnenix.pojo.Service;
import com.weldenex.alnenix.pojo.User;
import com.weldenex.alnenix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.smooch.core.Smooch;

/**
 * The Application. It opens the local stores, builds the request queues, Picasso and React
 * Native, starts the outside SDKs, and hands all of these out statically together with the
 * signed-in user and the app-wide caches.
 */
public class App extends Application {

    private static final String TAG = "App";

    /** System property naming the server that every request goes to instead, e.g. http://127.0.0.1:8080. */
    public static final String SERVER_PROPERTY = "alnenix.server";

    /** Sent as the DEVICE_ID header and the deviceId parameter. */
    public static String deviceId;
    /** Last connectivity state, from the connectivity watch and the screens' receivers. */
    public static boolean isNetAvailable = true;
    public static Picasso picasso;
    public static String version;

    private static App instance;
    private static Pref pref;
    private static DbClass db;
    private static UserDbClass userDb;
    private static RequestQueue volleyQueue;
    private static RequestQueue volleyQueueWithoutAuth;
    private static ReactInstanceManager reactInstanceManager;
    private static User user;
    private static Address currentAddress;
    private static List<Service> allServices = new ArrayList<>();
    private static Map<Integer, Service> serviceMap = new HashMap<>();
    private static HashMap<String, ArrayList<String>> allCitiesServices = new HashMap<>();

    private Referrer referrer;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        referrer = new Referrer();

        pref = new Pref(this);
        db = new DbClass(this);
        db.initialize();
        userDb = new UserDbClass(this);
        userDb.initialize();

        deviceId = Utils.getDeviceId(this);
        version = BuildConfig.VERSION_NAME;

        HurlStack.UrlRewriter rewriter = new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return App.rewriteUrl(originalUrl);
            }
        };
        // Requests that add their own Authorization header (pharmacy) or go to outside hosts use
        // the second queue; each request class sets its own headers.
        volleyQueue = Volley.newRequestQueue(this, new HurlStack(rewriter));
        volleyQueueWithoutAuth = Volley.newRequestQueue(this, new HurlStack(rewriter));

        picasso = new Picasso.Builder(this).downloader(new RewritingDownloader(this)).build();
        try {
            // Picasso.with(context), used by many screens, then returns this instance.
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            // A singleton set by an earlier App in this process stays; it loads the same way.
            Log.d(TAG, "Picasso singleton already set");
        }

        loadCurrentUser();
        loadServices();
        Utils.loadCityServices();

        Alnenix.getInstance().initGoogleAnalytics(AppConfig.GOOGLE_ANALYTICS_TRACKING_ID, this);
        Alnenix.getInstance().initAppsFlyerAnalytics(AppConfig.APPSFLYER_KEY, this);
        Alnenix.getInstance().initFacebookAnalytics(AppConfig.FACEBOOK_APP_ID, this);
        Alnenix.getInstance().initCleverTapAnalytics(this);
        UXCam.startWithKey(this, AppConfig.UXCAM_KEY);
        Tune.init(this, AppConfig.TUNE_ADVERTISER_ID, AppConfig.TUNE_CONVERSION_KEY);
        Smooch.init(this, AppConfig.SMOOCH_APP_TOKEN);

        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(this)
                .setBundleAssetName(AppConfig.REACT_BUNDLE_ASSET)
                .setJSMainModuleName(AppConfig.REACT_MAIN_MODULE)
                .addPackage(new NavigatorPackage())
                .setUseDeveloperSupport(BuildConfig.DEBUG)
                .build();

        watchConnectivity();
    }

    /**
     * With the system property alnenix.server set, the scheme, host and port of an http(s) URL
     * are replaced with it (path and query kept); otherwise, and for other URLs, the URL is
     * returned as written. Volley, Picasso and the code that opens connections itself all go
     * through here.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.trim().isEmpty()) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd <= 0) {
            return url;
        }
        String scheme = url.substring(0, schemeEnd).toLowerCase();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return url;
        }
        int hostEnd = schemeEnd + 3;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(hostEnd);
    }

    /**
     * Picasso's downloader, opening each image URL after App.rewriteUrl.
     */
    private static class RewritingDownloader extends UrlConnectionDownloader {
        RewritingDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection openConnection(Uri path) throws IOException {
            return super.openConnection(Uri.parse(rewriteUrl(path.toString())));
        }
    }

    /**
     * The screens listen for "internet-disconnected" with "status" connected or disconnected;
     * this sends it on every connectivity change.
     */
    private void watchConnectivity() {
        isNetAvailable = isConnected();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isNetAvailable = isConnected();
                Intent status = new Intent("internet-disconnected");
                status.setPackage(getPackageName());
                status.putExtra("status", isNetAvailable ? "connected" : "disconnected");
                sendBroadcast(status);
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The home service tiles, in order, from the JSON array packed as an asset. Without the
     * asset the list stays empty.
     */
    private void loadServices() {
        List<Service> services = new ArrayList<>();
        try (Reader reader = new InputStreamReader(getAssets().open(AppConfig.SERVICES_ASSET), "UTF-8")) {
            List<Service> parsed = new Gson().fromJson(reader, new TypeToken<List<Service>>() {
            }.getType());
            if (parsed != null) {
                services = parsed;
            }
        } catch (IOException e) {
            Log.e(TAG, "services not loaded: " + e.getMessage());
        }
        Map<Integer, Service> map = new HashMap<>();
        for (Service service : services) {
            map.put(service.getServiceId(), service);
        }
        allServices = services;
        serviceMap = map;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public Referrer getReferrer() {
        return referrer;
    }

    /**
     * A landing page passes the visitor's name and number in the install referrer; they come
     * back as JSON {name, number}, or null when the referrer carries neither.
     */
    public static String getLandingPageData() {
        Map<String, String> map = instance.referrer.getReferrerMap();
        if (map == null || (!map.containsKey("name") && !map.containsKey("number"))) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", map.get("name"));
            obj.put("number", map.get("number"));
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static Pref getPref() {
        return pref;
    }

    public static DbClass getDb() {
        return db;
    }

    public static UserDbClass getUserDb() {
        return userDb;
    }

    public static RequestQueue getVolleyQueue() {
        return volleyQueue;
    }

    public static RequestQueue getVolleyQueuewithoutAuth() {
        return volleyQueueWithoutAuth;
    }

    public static ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public static FirebaseDatabase getFirebaseDatabaseRef() {
        return FirebaseDatabase.getInstance();
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public static User getCurrentUser() {
        return user;
    }

    /**
     * Reloads the signed-in row (is_signedin 1) of table_user.
     */
    public static void loadCurrentUser() {
        user = userDb.getUser(1);
    }

    /**
     * Forgets the signed-in user; the DB logout methods call this after clearing their tables.
     */
    public static void logoutUser() {
        user = null;
    }

    public static Address getCurrentAddress() {
        return currentAddress;
    }

    public static void setCurrentAddress(Address address) {
        currentAddress = address;
    }

    public static List<Service> getAllServices() {
        return allServices;
    }

    public static Map<Integer, Service> getServiceMap() {
        return serviceMap;
    }

    /**
     * Service id to the ids of the cities that serve it, as Utils.loadCityServices builds it
     * from the city-service table.
     */
    public static HashMap<String, ArrayList<String>> getAllCitiesServices() {
        return allCitiesServices;
    }

    public static void setAllCitiesServices(HashMap<String, ArrayList<String>> citiesServices) {
        allCitiesServices = citiesServices;
    }
}

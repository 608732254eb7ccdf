package com.weldenex.alnenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.weldenex.alnenix.api.ProfileApi;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.gcm.MyFirebaseMessagingService;
import com.weldenex.alnenix.navigator.NavigatorModule;
import com.weldenex.alnenix.server.StandInServer;
import com.weldenex.alnenix.server.Store;
import com.weldenex.alnenix.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The host's part, as a phone would play it: the stand-in server (once per JVM) with the app's
 * setting pointing at it, activities started from their intents, the main looper run until the
 * app's requests have been answered, and the screen read back.
 */
public final class AppHost {

    private static StandInServer server;

    /** The stand-in server; started on first use and pointed at by the setting alnenix.server. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer(Store.fromSeed(), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.start();
            System.setProperty(App.SERVER_PROPERTY, server.url());
        }
        return server;
    }

    private final AtomicInteger inFlight = new AtomicInteger();
    private final Map<Activity, ActivityController<?>> started = new HashMap<>();
    /** Each started activity and the one it was started from, which its result goes back to. */
    private final Map<Activity, Activity> parents = new HashMap<>();

    /** The threads the previous test's App started (its request queues' and Picasso's). */
    private static RequestQueue[] lastQueues = {};
    private static Picasso lastPicasso;

    /** Call from a test's setUp, after Robolectric created App. */
    public AppHost() {
        server();
        // Each test's App is a new process on a phone; the last one's threads end with it.
        for (RequestQueue queue : lastQueues) {
            queue.stop();
        }
        if (lastPicasso != null && lastPicasso != App.picasso) {
            try {
                lastPicasso.shutdown();
                // its network receiver went with its App, so the unregistering this posts fails
                shadowOf(Looper.getMainLooper()).idle();
            } catch (UnsupportedOperationException | IllegalArgumentException e) {
                // UnsupportedOperation: Picasso.with's instance, set by the first App, serves every test
            }
        }
        lastQueues = new RequestQueue[] {App.getVolleyQueue(), App.getVolleyQueuewithoutAuth()};
        lastPicasso = App.picasso;
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        };
        App.getVolleyQueue().addRequestEventListener(counter);
        App.getVolleyQueuewithoutAuth().addRequestEventListener(counter);
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (clock included) until the app's requests are answered and it is idle. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 15000;
        int quiet = 0;
        // quiet for a few rounds of real time too, so image loads (Picasso's own threads) land
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            quiet = inFlight.get() > 0 || backgroundTaskRuns() ? 0 : quiet + 1;
            sleep();
        }
    }

    /**
     * Signs a server patient in the way the app does after its login: the app's ProfileApi fetches
     * the profile and stores the signed-in user, and the pharmacy token is exchanged, as each of
     * the app's login paths does (Utils.getPharmacyToken).
     */
    public void signIn(Store.Patient patient) {
        String data = "{\"patientId\":\"" + patient.id + "\",\"appKey\":\"" + patient.appKey + "\"}";
        String url = "https://api.homecare.example/patientapp/profile?version=5&data=" + Uri.encode(data);
        App.getVolleyQueue().add(new ProfileApi(response -> { }, error -> { }, url, patient.appKey));
        Utils.getPharmacyToken(patient.appKey);
        settle();
    }

    /** The app started from its launcher to home, then the patient signed in there; returns home. */
    public Activity homeSignedIn(Store.Patient patient) {
        Activity home = follow(launch());
        signIn(patient);
        return home;
    }

    /** The launcher activity, as the phone's launcher starts it. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, visible and resumed, and settles. */
    public Activity start(Intent intent) {
        return start(null, intent);
    }

    /**
     * Starts the activity an intent names on top of parent (paused and stopped meanwhile, as a
     * phone does), visible and resumed, and settles; its result goes back to parent (see finished).
     */
    public Activity start(Activity parent, Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (parent != null && started.containsKey(parent) && !parent.isFinishing()) {
                started.get(parent).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.put(controller.get(), controller);
            if (parent != null) {
                parents.put(controller.get(), parent);
            }
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JS side's handle on the native module the app registered (NavigatorModule). */
    public static NavigatorModule js() {
        return App.getReactInstanceManager().getCurrentReactContext().getNativeModule(NavigatorModule.class);
    }

    /** The next activity the app asked to start, or null. */
    public Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Starts each activity of this app that the app starts, from the given one on, and returns the
     * one it reaches; an intent for another app (share, dial, a web page) stays next for the caller.
     */
    public Activity follow(Activity from) {
        Activity current = from;
        Intent next;
        while ((next = shadowOf(app()).peekNextStartedActivity()) != null && next.getComponent() != null
                && app().getPackageName().equals(next.getComponent().getPackageName())) {
            current = start(current, nextStarted());
        }
        return current;
    }

    /** The user picks an item of the home screen's drawer; returns the activity it leads to (see follow). */
    public Activity drawer(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return follow(home);
    }

    /** The user presses Back on the activity; returns the activity then in front (see finished). */
    public Activity back(Activity activity) {
        activity.onBackPressed();
        settle();
        return activity.isFinishing() ? finished(activity) : activity;
    }

    /**
     * An activity that finished leaves the screen: its result goes to the activity it was started
     * from, and the nearest one below that is still open comes back to the front and is returned.
     */
    public Activity finished(Activity activity) {
        ActivityController<?> controller = started.remove(activity);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Activity below = parents.remove(activity);
        if (below != null && !below.isFinishing()) {
            shadowOf(below).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        while (below != null && below.isFinishing()) {
            below = parents.get(below);
        }
        if (below != null && started.containsKey(below)) {
            started.get(below).restart().start().postCreate(null).resume().postResume();
        }
        settle();
        return below;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL) of the latest dialog shown. */
    public void dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        settle();
    }

    /** The user answers the activity's latest permission request: all granted, or all denied. */
    public void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        // delivered as the system does when its permission screen closes, which also ends
        // the pending request (a direct onRequestPermissionsResult left it open, so Android
        // cancelled the app's next request at once)
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        settle();
    }

    /** The activity's permission screen closes unanswered (the phone rotates): the system hands back empty arrays. */
    public void interruptPermissions(Activity activity) {
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[0])
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[0]);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, shadowOf(activity).getLastRequestedPermission().requestCode),
                ClassParameter.from(Intent.class, answer));
        settle();
    }

    /** The texts a user sees on the activity: every shown TextView (buttons included), in order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The titles of the dialogs the app has shown, in order. */
    public static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            titles.add(title == null ? "" : title.getText().toString());
        }
        return titles;
    }

    /** Draws the activity's window into a PNG file (needs native graphics). */
    public static void writePng(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // the phone's Home key and its recent apps

    /** The user presses Home: the app's front activity pauses and stops, and the clock runs on. */
    public void toBackground(Activity activity) {
        started.get(activity).pause().stop();
        settle();
    }

    /** The user brings the app back from the recent apps: its front activity restarts and resumes. */
    public void toForeground(Activity activity) {
        started.get(activity).restart().resume().postResume();
        settle();
    }

    // ------------------------------------------------------------------ taps, links, pushes

    /** The user taps what shows this text: the nearest clickable view or list row around it; settles. */
    public void tap(Activity activity, String text) {
        View view = showing(activity, text);
        if (view == null) {
            throw new AssertionError("Nothing shows \"" + text + "\": " + visibleTexts(activity));
        }
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    /**
     * A finger's tap on the row of a RecyclerView that the view stands in (or on that row itself):
     * down, and up 50 ms later, at the row's middle; settles.
     */
    public void touch(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        RecyclerView list = (RecyclerView) view.getParent();
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The view on the activity that shows this text, or null. */
    public View showing(Activity activity, String text) {
        return showing(activity.getWindow().getDecorView(), text);
    }

    /** The view below this one that shows this text, or null. */
    public static View showing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this type in the view and the views inside it (the view itself first), or null. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the first free (enabled) slot of the day the booking wizard's time-slot step shows;
     * returns its time. Fails, with the texts shown, when no slot is free.
     */
    public String tapFreeSlot(Activity wizard) {
        ViewGroup slots = wizard.findViewById(R.id.slot_container);
        for (int i = 0; i < slots.getChildCount(); i++) {
            View slot = slots.getChildAt(i);
            if (slot instanceof Button && slot.isEnabled()) {
                String time = ((TextView) slot).getText().toString();
                slot.performClick();
                settle();
                return time;
            }
        }
        throw new AssertionError("no free slot: " + visibleTexts(wizard));
    }

    /** Starts what the phone starts for an intent: an implicit one (a link) goes to the activity its filters name. */
    public Activity open(Activity parent, Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return start(parent, intent);
    }

    /** A push arrives: the app's messaging service gets it, then the phone runs the services it started. */
    public void deliverPush(Bundle data) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> type =
                        Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class);
                Robolectric.buildIntentService(type, service).create().handleIntent().destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    // the phone's permission dialogs

    /** The permission dialog of the activity's latest request comes over it, pausing it, and the user answers. */
    public void answerPermissionDialog(Activity activity, boolean grant) {
        started.get(activity).pause();
        answerPermissions(activity, grant);
        started.get(activity).resume();
        settle();
    }

    // the phone's camera and gallery apps, answering the app's requests for a picture

    /**
     * The camera app answers the latest ACTION_IMAGE_CAPTURE the activity started: it writes a
     * photo (a JPEG of one colour) to the Uri the app handed it in EXTRA_OUTPUT and returns
     * RESULT_OK. The phone's DCIM folder is there, as on any phone.
     */
    public void takePhoto(Activity activity, int rgb) throws IOException {
        Intent capture = nextStarted(MediaStore.ACTION_IMAGE_CAPTURE);
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (!"content".equals(output.getScheme())) {
            throw new IllegalStateException("A phone refuses to hand another app " + output + " (FileUriExposedException)");
        }
        OutputStream out = app().getContentResolver().openOutputStream(output);
        out.write(jpeg(rgb));
        try {
            out.close();
        } catch (RuntimeException e) {
            // written already: on Java 17 Robolectric can't release the descriptor's field (java.io is not opened to it)
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
    }

    /**
     * The gallery answers the latest ACTION_PICK the activity started with a photo of the phone's
     * media store (a JPEG of one colour in Pictures), as a content Uri the media store resolves.
     */
    public void pickFromGallery(Activity activity, int rgb) throws IOException {
        Intent pick = nextStarted(Intent.ACTION_PICK);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, String.format("IMG_%06X.jpg", rgb));
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(rgb));
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider(photo));
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    /** The next activity the app asked to start for this action (others before it are passed over). */
    private Intent nextStarted(String action) {
        Intent next;
        while ((next = nextStarted()) != null && !action.equals(next.getAction())) {
            continue;
        }
        if (next == null) {
            throw new IllegalStateException("The app started nothing for " + action);
        }
        return next;
    }

    private static byte[] jpeg(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The phone's media store, holding one photo: its file path is the DATA column. */
    private static final class MediaStoreProvider extends ContentProvider {
        private final File photo;

        MediaStoreProvider(File photo) {
            this.photo = photo;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{photo.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ SMS, downloads, web pages

    /** Whether the app's own background work (an AsyncTask, such as a bill request) still runs. */
    private static boolean backgroundTaskRuns() {
        return ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
    }

    /**
     * The phone receives an SMS: the system broadcasts SMS_RECEIVED (sent with BROADCAST_SMS, which
     * only the system holds) carrying the message as a GSM SMS-DELIVER PDU, its text in UCS-2. It
     * reaches receivers that ask for that permission and those that ask for none; Robolectric
     * matches a broadcast's permission to the receiver's exactly, so it is sent once for each.
     */
    public void deliverSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.length() % 2 == 0 ? from : from + "F";
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        app().sendBroadcast(sms, android.Manifest.permission.BROADCAST_SMS);
        app().sendBroadcast(sms);
        settle();
    }

    /**
     * The phone's download manager fetches the latest download the app asked for; every host is
     * this machine's stand-in server, as the setting alnenix.server says. Returns the file's text.
     */
    public String download() throws IOException {
        android.app.DownloadManager manager = (android.app.DownloadManager) app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager shadow = shadowOf(manager);
        Uri uri = shadowOf(shadow.getRequest(shadow.getRequestCount() - 1)).getUri();
        java.net.URL url = new java.net.URL(server().url() + uri.getEncodedPath());
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * The page a WebView shows calls a method of the JavaScript interface the app registered under
     * name, with one text argument, on the WebView's own bridge thread (as a page's script does).
     */
    public void pageCalls(android.webkit.WebView view, String name, String method, String argument) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface(name);
        java.lang.reflect.Method call = bridge.getClass().getMethod(method, String.class);
        if (!call.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
            throw new IllegalStateException(method + " is not open to the page's script");
        }
        call.setAccessible(true);
        Throwable[] failed = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                call.invoke(bridge, argument);
            } catch (java.lang.reflect.InvocationTargetException e) {
                failed[0] = e.getCause();
            } catch (IllegalAccessException e) {
                failed[0] = e;
            }
        }, "JavaBridge");
        bridgeThread.start();
        bridgeThread.join();
        if (failed[0] != null) {
            throw new AssertionError("The app failed on the page's call", failed[0]);
        }
        settle();
    }

    // ------------------------------------------------------------------ texts of one view, a notification tap

    /** The texts a user sees inside one view (a list, a row), in order. */
    public static List<String> visibleTextsOf(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The user taps the newest notification shown; returns the app's activity it leads to. */
    public Activity tapNotification() {
        Notification newest = null;
        for (Notification n : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
            newest = newest == null || n.when >= newest.when ? n : newest;
        }
        return follow(open(null, shadowOf(newest.contentIntent).getSavedIntent()));
    }

    // the phone's position

    /** The phone's GPS has a fix at this position: its last known location, as a phone keeps one. */
    public void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * The phone is at a place its geocoder knows (put on its map with these names; pincode may be
     * null) and its GPS has a fix there (see locate).
     */
    public void locateAt(String locality, String city, String pincode, double lat, double lng) {
        Address place = new Address(Locale.US);
        place.setSubLocality(locality);
        place.setLocality(city);
        place.setPostalCode(pincode);
        place.setLatitude(lat);
        place.setLongitude(lng);
        PhoneGeocoder.place(place);
        locate(lat, lng);
    }

    // ------------------------------------------------------------------ the phone's network

    /** The phone loses or regains its network: the system sends its connectivity broadcast; settles. */
    public void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }
}

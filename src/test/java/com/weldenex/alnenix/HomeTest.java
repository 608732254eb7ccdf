/*
 * Robolectric tests that drive the app's home-screen jobs through a shared AppHost. AppHost
 * launches activities, follows the intents they start and plays the JavaScript navigator's calls
 * through AppHost.js(). Each test builds its own patients in the server's Store, then either signs
 * one in or stays a guest. It then taps views, or delivers pushes and links, and checks the next
 * started intent's class and extras, the app's current user, or what the server recorded. Patients
 * get numbers from one static counter, so tests on the same server never share one.
 */
package com.weldenex.alnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.iid.FirebaseInstanceId;
import com.weldenex.alnenix.activities.AboutUsActivity;
import com.weldenex.alnenix.activities.AdActivity;
import com.weldenex.alnenix.activities.AddFamilyActivity;
import com.weldenex.alnenix.activities.AddFeedbackActivity;
import com.weldenex.alnenix.activities.AppointmentDetailActivity;
import com.weldenex.alnenix.activities.CherishActivity2;
import com.weldenex.alnenix.activities.ContactUsACtivity;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.DefaultWebView;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.activities.HealthFeedActivity;
import com.weldenex.alnenix.activities.HomeActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.MyAddress;
import com.weldenex.alnenix.activities.NotificationDetailActivity;
import com.weldenex.alnenix.activities.OffersActivity;
import com.weldenex.alnenix.activities.PrescriptionActivity;
import com.weldenex.alnenix.activities.RequestHistory;
import com.weldenex.alnenix.activities.SplashActivity;
import com.weldenex.alnenix.activities.ThankYouLeadActivity;
import com.weldenex.alnenix.activities.WalletActivity;
import com.weldenex.alnenix.activities.WebViewActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.gcm.MyFirebaseInstanceIDService;
import com.weldenex.alnenix.navigator.NavigatorModule;
import com.weldenex.alnenix.server.Store;
import com.weldenex.alnenix.stage.GiveFeedback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import io.smooch.core.Smooch;
import io.smooch.ui.ConversationActivity;

/** The jobs from home: account switch, About Us, service ad, chat, the JS navigator, push, token, links. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A new AppHost for each test; all launching, following, tapping and reading of started
     * intents goes through it.
     */
    private AppHost host;
    /**
     * The store behind AppHost.server(). Helpers add patients to it, and tests later read back
     * what the app saved there, such as the gcm key and the device.
     */
    private Store store;

    /**
     * Runs before each test, so every test starts with a new host and the splash_check preference
     * set to YES.
     */
    @Before
    public void setUp() {
        host = new AppHost();
        store = AppHost.server().store();
        App.getPref().put("splash_check", "YES");
    }

    /** A mobile number no other patient of the server (kept for the whole run) has. */
    private static String newNumber() {
        // The base is offset by the shared counter: the first call gives 9311000001, the next
        // 9311000002. Values never repeat within one JVM because the counter is static and only
        // ever incremented.
        return String.valueOf(9311000000L + NUMBERS.incrementAndGet());
    }

    /**
     * Static, because JUnit makes a new HomeTest instance for each test and an instance counter
     * would restart at zero.
     */
    private static final AtomicInteger NUMBERS = new AtomicInteger();

    /**
     * Adds a patient with a fresh number, then sets the password on the returned object so that
     * logIn can type both fields.
     */
    private Store.Patient asha() {
        Store.Patient asha = store.addPatient("Asha Rao", newNumber(), "asha@example.org", "Female", 34);
        asha.password = "asha-secret";
        return asha;
    }

    /**
     * Launches the app and follows the first screen it starts; the cast fails the test unless that
     * screen is HomeActivity.
     */
    private HomeActivity home() {
        return (HomeActivity) host.follow(host.launch());
    }

    /**
     * The target class of an explicit intent. It throws NullPointerException for a null intent or
     * for one with no component, which fails the test at that point.
     */
    private static String next(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The user logs in on the login screen the app opened; returns the screen in front afterwards. */
    private Activity logIn(Activity from, Store.Patient patient) {
        // The caller's action must already have requested the login screen; it is started here,
        // and anything else fails the test.
        Activity login = host.start(from, host.nextStarted());
        assertTrue(login instanceof LoginRegisterActivity);
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(patient.mobileNumber);
        ((EditText) login.findViewById(R.id.et_password)).setText(patient.password);
        // Settling lets the login request finish; a successful login finishes the screen, and
        // host.finished returns whatever is then in front.
        login.findViewById(R.id.btn_login).performClick();
        host.settle();
        assertTrue(login.isFinishing());
        return host.finished(login);
    }

    @Test
    public void drawerHeaderSwitchesToAFamilyAccountOrOpensAddFamily() {
        Store.Patient asha = asha();
        store.addFamilyMember(asha, "Father", "Ravi Rao", newNumber(), "ravi@example.org", "Male", 62);
        host.signIn(asha);
        HomeActivity home = home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        TextView name = drawer.getHeaderView(0).findViewById(R.id.nav_patientName_tv);
        assertEquals("Asha Rao", name.getText().toString());

        // Tapping the header's switch area swaps the drawer menu for the account list: family
        // members first, Add Account always last.
        drawer.getHeaderView(0).findViewById(R.id.switch_rl).performClick();
        Menu accounts = drawer.getMenu();
        assertEquals("Ravi Rao", accounts.getItem(0).getTitle().toString());
        assertEquals("Add Account", accounts.getItem(accounts.size() - 1).getTitle().toString());
        // Performing item id 0 picks the first family member; after settling, the current user and
        // the header name follow the switch.
        accounts.performIdentifierAction(0, 0);
        host.settle();

        assertEquals("Ravi Rao", App.getCurrentUser().getName());
        assertEquals("Ravi Rao", name.getText().toString());
        // The drawer's normal menu is back once an account is chosen, with the Cherish entry as
        // its first item.
        assertEquals(R.id.alnenix_cherish_menu, drawer.getMenu().getItem(0).getItemId());

        // From the switched account the same id 0 now leads to AddFamilyActivity, which carries
        // the type extra "1".
        drawer.getHeaderView(0).findViewById(R.id.switch_rl).performClick();
        drawer.getMenu().performIdentifierAction(0, 0);
        Intent add = host.nextStarted();
        assertEquals(AddFamilyActivity.class.getName(), next(add));
        assertEquals("1", add.getStringExtra("type"));
    }

    @Test
    public void switchProfileScreenRunsItsOwnBranch() {
        Store.Patient asha = asha();
        store.addFamilyMember(asha, "Mother", "Lata Rao", newNumber(), "lata@example.org", "Female", 58);
        host.signIn(asha);
        HomeActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings_menu, 0);
        // Settings is started from the drawer so that the JS calls below have a screen in front to
        // start from.
        Activity settings = host.start(home, host.nextStarted());

        // The JS asks for the switch-profile screen. Tapping a family member's name there makes
        // that member current, finishes the switcher and starts HomeActivity again.
        AppHost.js().navigateToSwitchProfile();
        Activity switcher = host.start(settings, host.nextStarted());
        assertEquals("Switch Profile", ((Toolbar) switcher.findViewById(R.id.tool_bar)).getTitle().toString());
        host.tap(switcher, "Lata Rao");

        assertEquals("Lata Rao", App.getCurrentUser().getName());
        assertTrue(switcher.isFinishing());
        assertEquals(HomeActivity.class.getName(), next(host.nextStarted()));
    }

    @Test
    public void aboutUsFromTheJsSettingsShowsItsTextsAndOpensItsLinks() {
        HomeActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings_menu, 0);
        Activity settings = host.start(home, host.nextStarted());

        // Played as the JS settings page would call it; host.follow starts the screen that
        // settings requested.
        AppHost.js().navigateToAboutUs();
        Activity about = host.follow(settings);
        assertTrue(about instanceof AboutUsActivity);
        List<String> texts = AppHost.visibleTexts(about);
        assertTrue(texts.toString(), texts.contains(about.getString(R.string.aboutUsText)));
        // The version line is built from the build's own VERSION_NAME, so the check follows the
        // Gradle version.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Version :" + BuildConfig.VERSION_NAME)));
        // Only the two-digit day is left open in this pattern; the rest of the text must match
        // exactly.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Last updated on \\d\\d/07/2017")));

        // Parallel arrays: links[i] must start a WebViewActivity whose url extra is urls[i], so
        // both arrays keep the same length and order.
        int[] links = {R.id.btn_facebook, R.id.btn_gplus, R.id.btn_twitter, R.id.privacy_policy, R.id.terms};
        String[] urls = {"https://www.facebook.com/ExampleHealth", "https://plus.google.com/+ExampleHealth/posts",
                "https://twitter.com/ExampleHealth", "http://www.health.example/privacypolicy",
                "http://www.health.example/terms"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent page = host.nextStarted();
            assertEquals(WebViewActivity.class.getName(), next(page));
            assertEquals(urls[i], page.getStringExtra("url"));
        }
    }

    @Test
    public void aLeadsThankYouShowsTheServiceAdTheSplashFetched() {
        host.signIn(asha());
        HomeActivity home = home();
        host.tap(home, "Trained Attendants");
        Activity description = host.follow(home);
        assertTrue(description instanceof DescriptionActivity);

        // The arguments mirror the service page's JS booking call: service 6, type 2, tag 5 and
        // the type name. For this service the next screen is a lead form, whose submit leads to
        // the thank-you screen once settled.
        AppHost.js().navigateToBookingFlow(6, 2, 5, "Attendant");
        Activity lead = host.follow(description);
        lead.findViewById(R.id.btn_leadgen_submit).performClick();
        host.settle();
        Activity thanks = host.follow(lead);
        assertTrue(thanks instanceof ThankYouLeadActivity);

        ((Toolbar) thanks.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.thank_menu, 0);
        // The thank-you toolbar menu opens the ad; a non-null drawable shows that the ad image was
        // ready as soon as the ad opened.
        Activity ad = host.follow(thanks);
        assertTrue(ad instanceof AdActivity);
        assertNotNull(((ImageView) ad.findViewById(R.id.ad_iv)).getDrawable());

        // Try Now reopens the app through SplashActivity, which forwards a deep_link bundle to the
        // service page; its service_id must be 2.
        ad.findViewById(R.id.try_now_bt).performClick();
        Activity splash = host.open(ad, host.nextStarted());
        assertTrue(splash instanceof SplashActivity);
        Activity service = host.follow(splash);
        assertTrue(service instanceof DescriptionActivity);
        assertEquals(2, service.getIntent().getBundleExtra("deep_link").getInt("service_id"));

        // Skip goes back to HomeActivity and finishes the ad screen itself.
        ad.findViewById(R.id.skip_tv).performClick();
        assertEquals(HomeActivity.class.getName(), next(host.nextStarted()));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void chatCardOpensTheConversationThatKeepsItsSessionAndHearsReplies() {
        host.signIn(asha());
        HomeActivity home = home();
        home.findViewById(R.id.chatcard).performClick();
        Activity chat = host.follow(home);
        assertTrue(chat instanceof ConversationActivity);
        // The conversation reports Connected as soon as it opens.
        assertTrue(AppHost.visibleTexts(chat).contains("Connected"));

        ((EditText) ((ViewGroup) host.showing(chat, "Send").getParent()).getChildAt(0)).setText("Can a nurse come tonight?");
        host.tap(chat, "Send");
        // Smooch.post plays a reply from the other side; settling lets it reach the open
        // conversation, so both lines show with their senders.
        Smooch.post("appMaker", "Yes, at 8 pm");
        host.settle();
        List<String> texts = AppHost.visibleTexts(chat);
        assertTrue(texts.toString(), texts.contains("Asha Rao: Can a nurse come tonight?"));
        assertTrue(texts.toString(), texts.contains("appMaker: Yes, at 8 pm"));

        // Back to home and into the chat again. The earlier lines must still show and a new reply
        // must reach the reopened screen, so the session outlives the activity.
        home = (HomeActivity) host.back(chat);
        home.findViewById(R.id.chatcard).performClick();
        chat = host.follow(home);
        Smooch.post("appMaker", "The nurse is on her way");
        host.settle();
        texts = AppHost.visibleTexts(chat);
        assertTrue(texts.toString(), texts.contains("Asha Rao: Can a nurse come tonight?"));
        assertTrue(texts.toString(), texts.contains("appMaker: Yes, at 8 pm"));
        assertTrue(texts.toString(), texts.contains("appMaker: The nurse is on her way"));
    }

    @Test
    public void jsNavigatorOpensTheScreensItNamesAndResumesAfterLogin() {
        Store.Patient asha = asha();
        HomeActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.service_menu, 0);
        Activity services = host.start(home, host.nextStarted());
        // Records every event the native side emits to JS as a "name data" string; the last entry
        // is the newest.
        List<Object> events = new ArrayList<>();
        App.getReactInstanceManager().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .addListener((name, data) -> events.add(name + " " + data));

        // No one is signed in yet, so the reply event reports islogin=false.
        AppHost.js().isUserLogin();
        assertEquals("loginstatus {islogin=false}", events.get(events.size() - 1));
        AppHost.js().navigateToFaq();
        // The FAQ is reached through a deep_link bundle whose service_id is 4000.
        assertEquals(4000, host.nextStarted().getBundleExtra("deep_link").getInt("service_id"));
        AppHost.js().navigateToPromotion();
        assertEquals(OffersActivity.class.getName(), next(host.nextStarted()));
        AppHost.js().navigateToContactUs();
        assertEquals(ContactUsACtivity.class.getName(), next(host.nextStarted()));
        AppHost.js().navigateToHealthFeedWeb("{\"id\":\"12\"}");
        // The health-feed page gets its object as a string that must include readmore.
        assertTrue(host.nextStarted().getStringExtra("obj").contains("readmore"));
        AppHost.js().navigateToBookingFlow(1, 1, 2, "Nursing Visit");
        Intent booking = host.nextStarted();
        assertEquals(CreateAppointmentActivity.class.getName(), next(booking));
        // A guest can open booking directly, and the service id travels as an int extra.
        assertEquals(1, booking.getIntExtra("service_id", 0));

        // Each of these calls needs login. The call opens the login screen, logIn signs in, and
        // then the screen asked for must start. The loop's update clause logs out, so the next
        // call starts again as a guest.
        Runnable[] asks = {() -> AppHost.js().navigateToMyAddress(), () -> AppHost.js().navigateToMyPharmacyOrders(),
                () -> AppHost.js().navigateToLikedArticle(), () -> AppHost.js().navigateToReview(2)};
        Class<?>[] screens = {MyAddress.class, PrescriptionActivity.class, HealthFeedActivity.class, GiveFeedback.class};
        for (int i = 0; i < asks.length; i++, AppHost.js().logout()) {
            asks[i].run();
            logIn(services, asha);
            booking = host.nextStarted();
            // The null check turns a missing start into a plain mismatch instead of a
            // NullPointerException.
            assertEquals(screens[i].getName(), booking == null ? null : next(booking));
        }
        // After the loop, booking holds the review screen's intent, which carries service_id 2
        // from navigateToReview(2).
        assertEquals(2, booking.getIntExtra("service_id", 0));
        AppHost.js().navigateToWallet();
        // The wallet is started for a result with the module's after-login request code; logging
        // in then opens WalletActivity.
        assertEquals(NavigatorModule.ALNENIX_WALLET_AFTER_LOGIN, shadowOf(services).peekNextStartedActivityForResult().requestCode);
        logIn(services, asha);
        assertEquals(WalletActivity.class.getName(), next(host.nextStarted()));
    }

    @Test
    public void attendantPopupShowsTheTitleTheJsSends() {
        HomeActivity home = home();
        host.tap(home, "Trained Attendants");
        host.follow(home);
        // The popup title comes from the JS options map, under attendant_title.
        WritableMap options = Arguments.createMap();
        options.putString("attendant_title", "Attendant for how long?");
        List<Object> picked = new ArrayList<>();

        // The callback keeps its third argument, the choice key; tapping the 12-hour option must
        // report twelve_hour_attendant.
        AppHost.js().showAttendantPopupWindow(options, args -> picked.add(args[2]));
        View popup = shadowOf(host.app()).getLatestPopupWindow().getContentView();
        assertEquals("Attendant for how long?", ((TextView) popup.findViewById(R.id.attendant_title)).getText().toString());
        popup.findViewById(R.id.tv_attendant_12_hr).performClick();
        assertEquals("twelve_hour_attendant", picked.get(0));
    }

    @Test
    public void bookingForSomeoneElseHandsTheAddFamilyFlowThePhonesAddress() {
        // This address is handed to PhoneGeocoder, and a GPS fix a few metres away is set as the
        // last known location, so the app can name the phone's address.
        Address place = new Address(Locale.US);
        place.setAddressLine(0, "12 MG Road, Bangalore 560001");
        place.setLocality("Bangalore");
        place.setLatitude(12.9756);
        place.setLongitude(77.6050);
        PhoneGeocoder.place(place);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9757);
        here.setLongitude(77.6049);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        host.signIn(asha());
        HomeActivity home = home();
        host.tap(home, "Physiotherapy");
        Activity description = host.follow(home);

        // The cost dialog is accepted and the permission request granted before booking starts.
        AppHost.js().getServiceCost(2);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.answerPermissions(description, true);
        AppHost.js().navigateToBookingFlow(2, 1, 1, "Physiotherapy");
        // In the booking dialog, other_ll starts AddFamilyActivity, which receives the resolved
        // address line and city as extras.
        ShadowDialog.getLatestDialog().findViewById(R.id.other_ll).performClick();

        Intent add = host.nextStarted();
        assertEquals(AddFamilyActivity.class.getName(), next(add));
        assertEquals("12 MG Road, Bangalore 560001", add.getStringExtra("address"));
        assertEquals("Bangalore", add.getStringExtra("city"));

        // With the current address cleared, the same path starts AddFamilyActivity without any
        // address extra.
        App.setCurrentAddress(null);
        AppHost.js().navigateToBookingFlow(2, 1, 1, "Physiotherapy");
        ShadowDialog.getLatestDialog().findViewById(R.id.other_ll).performClick();
        add = host.nextStarted();
        assertEquals(AddFamilyActivity.class.getName(), next(add));
        assertFalse(add.hasExtra("address"));
    }

    @Test
    public void pharmacyOrdersOpenAfterAGuestLogsInFromTheDrawer() {
        Store.Patient asha = asha();
        HomeActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.pharmacy_menu, 0);

        // A guest picking Pharmacy is sent to login. Once signed in, PrescriptionActivity opens
        // with from=Pharmacy.
        logIn(home, asha);

        Intent orders = host.nextStarted();
        assertEquals(PrescriptionActivity.class.getName(), next(orders));
        assertEquals("Pharmacy", orders.getStringExtra("from"));
    }

    /** Each push's type, object and id, and the screen its tap opens with the extra that screen reads. */
    private static final String[][] PUSHES = {
            {"feedback", "appointment", "41", AddFeedbackActivity.class.getName(), "AppointmentID", "41"},
            {"status", "ticket", "T7", RequestHistory.class.getName(), "ticket_id", "T7"},
            {"status", "appointment", "42", AppointmentDetailActivity.class.getName(), "appointment_id", "42"},
            {"news", "article", "9", NotificationDetailActivity.class.getName(), "notificationTitle", "Alnenix news article"},
    };

    @Test
    public void pushShowsANotificationWhoseTapOpensTheScreenItNames() throws Exception {
        host.signIn(asha());
        home();
        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A push in the other format: wzrk_pn marks it, and its wzrk_dl link decides the screen.
        Bundle tip = new Bundle();
        tip.putString("wzrk_pn", "true");
        tip.putString("alnenix_type", "tip");
        tip.putString("title", "Stretch daily");
        tip.putString("message", "Ten minutes a day keeps your back young");
        tip.putString("wzrk_dl", "alnenix://app/HealthFeedActivity/7");
        host.deliverPush(tip);
        shown(manager, "Stretch daily").contentIntent.send();
        // The tap starts only the splash. It is opened, then the screen it starts, and that
        // screen's next start must be HealthFeedActivity with single=7.
        Activity splash = host.open(null, host.nextStarted());
        host.start(splash, host.nextStarted());
        Intent article = host.nextStarted();
        assertEquals(HealthFeedActivity.class.getName(), next(article));
        assertEquals("7", article.getStringExtra("single"));

        // Each PUSHES row builds one push. Its title is unique to the row, so shown() finds that
        // row's notification. The notification's text echoes the object and id, and its tap must
        // open push[3] with extra push[4] equal to push[5].
        for (String[] push : PUSHES) {
            Bundle data = new Bundle();
            data.putString("title", "Alnenix " + push[0] + " " + push[1]);
            data.putString("message", "About your " + push[1] + " " + push[2]);
            data.putString("notification_type", push[0]);
            data.putString("object_type", push[1]);
            data.putString("object_id", push[2]);
            host.deliverPush(data);

            Notification shown = shown(manager, "Alnenix " + push[0] + " " + push[1]);
            assertEquals("About your " + push[1] + " " + push[2], text(shown, Notification.EXTRA_TEXT));
            shown.contentIntent.send();
            Intent opened = host.nextStarted();
            assertEquals(push[3], next(opened));
            // The extra's name is the failure message, to tell the rows apart.
            assertEquals(push[4], push[5], opened.getStringExtra(push[4]));
        }

        // A push that names neither a type nor a link still opens NotificationDetailActivity.
        Bundle plain = new Bundle();
        plain.putString("title", "Alnenix news");
        plain.putString("message", "A push that names no type");
        host.deliverPush(plain);
        shown(manager, "Alnenix news").contentIntent.send();
        assertEquals(NotificationDetailActivity.class.getName(), next(host.nextStarted()));

    }

    /** The notification on show with this title. */
    private static Notification shown(NotificationManager manager, String title) {
        // Scans the posted notifications by EXTRA_TITLE and returns the first match, so titles
        // must differ among the notifications shown in one test.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(text(notification, Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        throw new AssertionError("No notification " + title);
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text "null", so comparisons fail instead
        // of throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void tokenRefreshSendsTheNewTokenAndRegistersTheDevice() throws Exception {
        Store.Patient asha = asha();
        host.signIn(asha);
        home();
        // After deleteInstanceId, getToken gives the new token, which the refresh must then
        // report.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String token = FirebaseInstanceId.getInstance().getToken();

        // The service is created and its refresh is called directly; settling lets its server
        // requests finish before the checks.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        host.settle();

        assertEquals(token, asha.gcmKey);
        // The device is looked up by the shadow ANDROID_ID and must carry both the token and the
        // patient's id.
        Store.Device device = store.device(PhoneSecureSettings.ANDROID_ID);
        assertEquals(token, device.gcm);
        assertEquals(Long.valueOf(asha.id), device.patientId);
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseIIDService").stream()
                .anyMatch(log -> log.msg.contains("Device registered")));
    }

    /** Each link, and the screen home opens for it with the extra that screen reads (null: none). */
    private static final String[][] LINKS = {
            {"alnenix://app/NotificationDetailActivity", NotificationDetailActivity.class.getName(), null, null},
            {"alnenix://app/OffersActivity", OffersActivity.class.getName(), null, null},
            {"alnenix://app/HealthFeedActivity/31", HealthFeedActivity.class.getName(), "single", "31"},
            {"alnenix://app/HomeActivity", HealthFeedActivity.class.getName(), null, null},
            {"alnenix://app/CherishActivity2/redeem", CherishActivity2.class.getName(), "redeem", "true"},
            {"alnenix://app/WalletActivity", LoginRegisterActivity.class.getName(), null, null},
            {"alnenix://app/DefaultWebView?url=https://www.health.example/camp", DefaultWebView.class.getName(),
                    "url", "https://www.health.example/camp"},
    };

    @Test
    public void linksOpenTheScreenOfEachClassHomeHandles() {
        Activity home = null;
        Intent target = null;
        // Each link is opened through the splash, home is started from it, and home's next start
        // is compared; the link itself is the failure message.
        for (String[] link : LINKS) {
            Activity splash = host.open(null, new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])));
            home = host.start(splash, host.nextStarted());
            target = host.nextStarted();
            assertEquals(link[0], link[1], next(target));
            if (link[2] != null) {
                assertEquals(link[3], target.getStringExtra(link[2]));
            }
        }
        // After the loop, target holds the last row's DefaultWebView intent; starting it loads its
        // url extra into the WebView.
        Activity page = host.start(home, target);
        assertEquals("https://www.health.example/camp",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The wallet link gave a guest the login screen; once signed in, the same link opens
        // WalletActivity.
        host.signIn(asha());
        host.open(null, new Intent(Intent.ACTION_VIEW, Uri.parse("alnenix://app/WalletActivity")));
        host.start(host.nextStarted());
        assertEquals(WalletActivity.class.getName(), next(host.nextStarted()));
    }
}

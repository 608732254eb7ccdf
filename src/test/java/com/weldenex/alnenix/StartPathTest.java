/*
 * Runs the app's start path through AppHost under Robolectric, one job per test. Each test gets a
 * fresh host, often marks the run as a later launch, then launches or starts an activity. It then
 * checks the intent the app starts next, the screen reached, or what the server's store and the
 * app's local stores hold afterwards. Tests that raise the server's release wrap the launch in
 * try/finally so the value release returned is handed back afterwards. The drawer test checks each
 * row of the DRAWER table twice, once as a guest and once signed in.
 */
package com.weldenex.alnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.weldenex.alnenix.activities.AddFeedbackActivity;
import com.weldenex.alnenix.activities.AppointmentActivity2;
import com.weldenex.alnenix.activities.CherishActivity2;
import com.weldenex.alnenix.activities.HealthFeedActivity;
import com.weldenex.alnenix.activities.MyAddress;
import com.weldenex.alnenix.activities.MySubscriptionActivity;
import com.weldenex.alnenix.activities.NotificationActivity;
import com.weldenex.alnenix.activities.PrescriptionActivity;
import com.weldenex.alnenix.activities.ProfileActivity;
import com.weldenex.alnenix.activities.RequestHistory;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.activities.HealthRecordActivity;
import com.weldenex.alnenix.activities.HomeActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.OnBoardingScreenActivity;
import com.weldenex.alnenix.activities.OffersActivity;
import com.weldenex.alnenix.activities.WalletActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.navigator.NavigatorMod;
import com.weldenex.alnenix.pojo.FeedbackModel;
import com.weldenex.alnenix.pojo.Service;
import com.weldenex.alnenix.server.Store;
import com.weldenex.alnenix.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start path, one test a job: splash, onboarding, home, drawer, deep links, upkeep. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private AppHost host;

    @Before
    public void setUp() {
        // A new host per test, so no intent queued or activity followed in one test is seen by the
        // next.
        host = new AppHost();
    }

    /**
     * Marks the run as one past onboarding: the skip button sets splash_check to YES, so a later
     * launch finds it set and splash does not send the user to onboarding again.
     */
    private void laterRun() {
        App.getPref().put("splash_check", "YES");
    }

    @Test
    public void splashFetchesAndStoresStartDataThenOnboardsAFirstRun() {
        // No splash_check is set here, so this is a first run; the splash fetches the start data
        // before it starts the next screen.
        host.launch();
        Intent next = host.nextStarted();

        assertEquals(OnBoardingScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("deeplink"));
        // The counts come from the server's seed: 3 cities and 4 health-feed categories land in
        // the local database, and the ad image and deep link land in the preferences.
        assertEquals(3, App.getDb().getCities().size());
        assertFalse(App.getAllCitiesServices().isEmpty());
        assertEquals(4, App.getDb().getHealthFeedCategoryList().size());
        assertNotNull(App.getPref().get("adServiceImageUrl"));
        assertNotNull(App.getPref().get("adDeepLink"));
    }

    @Test
    public void splashHandsALaunchLinkOnToHome() {
        laterRun();
        // A launch link reaches the splash by class name, as a link opened from outside the app
        // would; the splash forwards it to home with service_id 2 and isReact set.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("alnenix://app/service/2"))
                .setClassName(host.app(), "com.weldenex.alnenix.activities.SplashActivity"));
        Intent next = host.nextStarted();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Bundle link = next.getBundleExtra("deep_link");
        assertEquals(2, link.getInt("service_id"));
        assertTrue(link.getBoolean("isReact"));
    }

    @Test
    public void splashOpensThePendingFeedbackInsteadOfHome() {
        // A pending feedback stored through Utils makes the splash open the feedback screen for
        // appointment 77 instead of home.
        laterRun();
        FeedbackModel pending = new FeedbackModel();
        pending.setFeedbackPending(true);
        pending.setAppointmentId("77");
        Utils.setFeedbackModel(host.app(), pending);

        host.launch();
        Intent next = host.nextStarted();

        assertEquals(AddFeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("77", next.getStringExtra("AppointmentID"));
    }

    @Test
    public void onboardingShowsItsPagesAndLeadsToLoginOrHome() {
        // follow starts the intent the splash queued and returns that activity, here onboarding
        // with 5 pager pages.
        Activity onboarding = host.follow(host.launch());
        assertTrue(onboarding instanceof OnBoardingScreenActivity);
        ViewPager pager = onboarding.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());

        // Got it goes to login with type "1"; the next two steps check the last page's login
        // button and then skip.
        onboarding.findViewById(R.id.gotit_tv).performClick();
        Intent login = host.nextStarted();
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("type"));

        // Page index 4 is the fifth and last page, where the login/register button is tapped.
        pager.setCurrentItem(4);
        onboarding.findViewById(R.id.btn_login_register).performClick();
        assertEquals(LoginRegisterActivity.class.getName(), host.nextStarted().getComponent().getClassName());

        // Skip is the step that stores splash_check as YES, which is what laterRun sets by hand.
        onboarding.findViewById(R.id.skip).performClick();
        assertEquals(HomeActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        assertEquals("YES", App.getPref().get("splash_check"));
    }

    @Test
    public void homeShowsTheServicesOffersAndTrendingFeed() {
        laterRun();
        Activity home = host.follow(host.launch());
        assertTrue(home instanceof HomeActivity);
        // Every service name from App.getAllServices must be on screen, along with a trending feed
        // title and the "+1\n more" label of the offers strip.
        List<String> texts = AppHost.visibleTexts(home);

        for (Service service : App.getAllServices()) {
            assertTrue(service.getServiceName(), texts.contains(service.getServiceName()));
        }
        assertTrue(texts.contains("Ten minutes of stretching a day"));
        assertTrue(texts.toString(), texts.contains("+1\n more"));

        Toolbar toolbar = home.findViewById(R.id.tool_bar);
        // performIdentifierAction returns true only if the toolbar menu handled the notification
        // item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.home_notification, 0));
        assertEquals(NotificationActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    /** Each drawer item: its screen for a signed-in user, and what a guest gets (a login code or the same screen). */
    private static final Object[][] DRAWER = {
            {R.id.alnenix_cherish_menu, CherishActivity2.class, NavigatorMod.CHERISH_AFTER_LOGIN},
            {R.id.service_menu, DescriptionActivity.class, null},
            {R.id.appointment_menu, AppointmentActivity2.class, NavigatorMod.MYAPPOINTMENT_AFTER_LOGIN},
            {R.id.request_menu, RequestHistory.class, null},
            {R.id.pharmacy_menu, PrescriptionActivity.class, NavigatorMod.PHARMACY_ORDER_AFTER_LOGIN},
            {R.id.healthrecord_menu, HealthRecordActivity.class, NavigatorMod.HEALTH_RECORD_AFTER_LOGIN},
            {R.id.prescription_menu, PrescriptionActivity.class, NavigatorMod.PRESCRIPTION_AFTER_LOGIN},
            {R.id.family_menu, ProfileActivity.class, NavigatorMod.PROFILE_AFTER_LOGIN},
            {R.id.bookmark_menu, HealthFeedActivity.class, NavigatorMod.BOOKMARK_AFTER_LOGIN},
            {R.id.myaddress_menu, MyAddress.class, NavigatorMod.MYADDRESS_AFTER_LOGIN},
            {R.id.payment_menu, MySubscriptionActivity.class, NavigatorMod.MYPAYMENT_AFTER_LOGIN},
            {R.id.wallet_menu, WalletActivity.class, NavigatorMod.ALNENIX_WALLET_AFTER_LOGIN},
            {R.id.feedback_menu, null, NavigatorMod.FEEDBACK_AFTER_LOGIN},
            {R.id.settings_menu, DescriptionActivity.class, null},
    };

    @Test
    public void drawerOpensEachScreenOrAsksAGuestToLogIn() {
        laterRun();
        HomeActivity home = (HomeActivity) host.follow(host.launch());
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The menu size must match the table, so a drawer item added without a row here fails the
        // test.
        assertEquals(DRAWER.length, drawer.getMenu().size());

        for (Object[] item : DRAWER) {
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent next = host.nextStarted();
            // A row with no login code sends a guest to the same screen a signed-in user gets,
            // e.g. service_menu to DescriptionActivity; a row with a code sends the guest to
            // LoginRegisterActivity.
            Class<?> guestScreen = item[2] == null ? (Class<?>) item[1] : LoginRegisterActivity.class;
            assertEquals(guestScreen.getName(), next.getComponent().getClassName());
            if (item[2] != null) {
                // The login code rides in the "nav" extra; 0 is the default when the extra is
                // missing, so a missing code fails the comparison.
                assertEquals(item[2], next.getIntExtra("nav", 0));
            }
        }

        // Signs in a patient the server's store now knows, so the second pass sees the signed-in
        // screens.
        host.signIn(AppHost.server().store().addPatient("Asha Rao", "9876500011", "asha@example.org", "Female", 34));
        for (Object[] item : DRAWER) {
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent next = host.nextStarted();
            // Feedback has no screen: the test expects no started intent and instead a "Rate us"
            // dialog as the latest one shown.
            if (item[1] == null) {
                assertNull(next);
                assertEquals("Rate us", AppHost.dialogTitles().get(AppHost.dialogTitles().size() - 1));
            } else {
                assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            }
        }
    }

    @Test
    public void homeOpensTheDeepLinkItIsHanded() {
        laterRun();
        // Utils builds the deep-link bundle from the link and its path; home must pass it on to
        // DescriptionActivity with the same service_id and servicetype_name.
        Bundle service = Utils.getDeepLinkBundle(Uri.parse("alnenix://app/service/1"), "/service/1");
        host.start(new Intent(host.app(), HomeActivity.class).putExtra("deep_link", service));
        Intent description = host.nextStarted();
        assertEquals(DescriptionActivity.class.getName(), description.getComponent().getClassName());
        Bundle handed = description.getBundleExtra("deep_link");
        assertEquals(1, handed.getInt("service_id"));
        assertEquals(service.getString("servicetype_name"), handed.getString("servicetype_name"));

        // A path naming an activity, here /OffersActivity, opens that screen from home.
        Bundle offers = Utils.getDeepLinkBundle(Uri.parse("alnenix://app/OffersActivity"), "/OffersActivity");
        host.start(new Intent(host.app(), HomeActivity.class).putExtra("deep_link", offers));
        assertEquals(OffersActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeResumeChecksTheVersionRegistersTheDeviceAndPromptsForARating() {
        laterRun();
        // Ten health-feed counts are recorded before launch; the test then expects a "Rate us"
        // prompt on home's resume.
        for (int i = 0; i < 10; i++) {
            Utils.setHealthFeedCount();
        }
        Store store = AppHost.server().store();
        // Setting the server's release to Integer.MAX_VALUE puts it above any installed version
        // code, so home's version check shows "App Update".
        int released = store.release(Integer.MAX_VALUE);
        try {
            host.follow(host.launch());
        } finally {
            store.release(released);
        }

        // Registering the device stores the Firebase token under this phone's ANDROID_ID, the
        // value PhoneSecureSettings hands out.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                store.device(PhoneSecureSettings.ANDROID_ID).gcm);
        List<String> titles = AppHost.dialogTitles();
        assertTrue(titles.toString(), titles.contains("App Update"));
        assertTrue(titles.toString(), titles.contains("Rate us"));
    }

    @Test
    public void anUpdatedAppIsNotAskedToUpdateAgain() {
        laterRun();
        Store store = AppHost.server().store();
        // The server's release and the phone's installed versionCode are set to the same number,
        // so the version check finds nothing newer.
        int released = store.release(2097300);
        try {
            // the phone has installed that release
            shadowOf(host.app().getPackageManager())
                    .getInternalMutablePackageInfo(host.app().getPackageName()).versionCode = 2097300;
            host.follow(host.launch());
        } finally {
            store.release(released);
        }
        // Only the update prompt is ruled out; other dialogs may still appear.
        assertFalse(AppHost.dialogTitles().toString(), AppHost.dialogTitles().contains("App Update"));
    }

    @Test
    public void homeLogsOutAPatientWhoseAccountTheServerRefuses() {
        laterRun();
        Store.Patient patient = AppHost.server().store().addPatient("Ravi Iyer", "9876500022", "ravi@example.org", "Male", 61);
        host.signIn(patient);
        assertNotNull(App.getCurrentUser());
        // The patient is signed in locally while the server's store closes the account, so the
        // next launch finds the server refusing it.
        AppHost.server().store().closeAccount(patient);

        host.follow(host.launch());

        assertNull(App.getCurrentUser());
        // Logging out also clears the patient's relations from the user database, not just the
        // current user.
        assertEquals(0, App.getUserDb().getAllRelation().size());
    }
}

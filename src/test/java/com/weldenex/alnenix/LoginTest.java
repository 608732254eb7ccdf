package com.weldenex.alnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.weldenex.alnenix.activities.HomeActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.ProfileActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.navigator.NavigatorModule;
import com.weldenex.alnenix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Area B, one test a job: login and its routing, social and Truecaller login, sign-up, OTP, passwords, family, profile. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppHost host;
    private Store store;

    @Before
    public void setUp() {
        host = new AppHost();
        store = AppHost.server().store();
    }

    /** A later run: splash, then home, as a guest. */
    private HomeActivity home() {
        App.getPref().put("splash_check", "YES");
        return (HomeActivity) host.follow(host.launch());
    }

    private Store.Patient patient(String name, String phone, String password) {
        Store.Patient p = store.addPatient(name, phone, name.split(" ")[0].toLowerCase() + "@example.org", "Female", 52);
        p.password = password;
        return p;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    private static String drawerName(Activity home) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        return ((TextView) drawer.getHeaderView(0).findViewById(R.id.nav_patientName_tv)).getText().toString();
    }

    /** The drawer header's Login button, then the phone and password on the welcome screen. */
    private Activity passwordLogin(Activity login, String phone, String password) {
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_password, password);
        tap(login, R.id.btn_login);
        return login;
    }

    @Test
    public void loginGoesWhereItsNavCodeSays() {
        patient("Meera Nair", "9811100001", "secret1");
        HomeActivity home = home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.family_menu, 0);
        Activity login = host.follow(home);
        assertTrue(login instanceof LoginRegisterActivity);
        assertEquals("Welcome to Healwell!", ((LoginRegisterActivity) login).getSupportActionBar().getTitle());

        passwordLogin(login, "9811100001", "secret1");
        assertTrue(login.isFinishing());
        Activity profile = host.follow(host.finished(login));

        assertTrue(profile instanceof ProfileActivity);
        assertTrue(AppHost.visibleTexts(profile).contains("Meera Nair"));
    }

    @Test
    public void passwordLoginGoesHomeWithThePatientsName() {
        patient("Arjun Das", "9811100002", "secret2");
        HomeActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.login_btn).performClick();
        Activity login = host.follow(home);

        Activity next = leave(passwordLogin(login, "9811100002", "secret2"));

        assertTrue(next instanceof HomeActivity);
        assertEquals("Arjun Das", drawerName(next));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        patient("Kavya Iyer", "9811100003", "secret3");
        HomeActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.login_btn).performClick();
        Activity login = host.follow(home);

        passwordLogin(login, "9811100003", "wrong-one");

        assertEquals("Invalid Credentials", ((EditText) login.findViewById(R.id.et_password)).getError().toString());
        List<String> texts = AppHost.visibleTexts(login);
        assertTrue(texts.toString(), texts.contains("Forget password? try login without password."));
        assertNull(App.getUser_2());
    }

    /** Where the app goes from a screen: the screens it starts, and the ones below those that finished. */
    private Activity leave(Activity from) {
        Activity next = host.follow(from);
        while (next.isFinishing()) {
            next = host.follow(host.finished(next));
        }
        return next;
    }

    private static CharSequence title(Activity login) {
        return ((LoginRegisterActivity) login).getSupportActionBar().getTitle();
    }

    /** The Google, Facebook and Truecaller account on this phone (the sign-in stand-ins' settings). */
    private static void account(String name, String email, String phone) {
        System.setProperty("alnenix.signin.name", name);
        System.setProperty("alnenix.signin.email", email);
        System.setProperty("alnenix.signin.phone", phone);
    }

    @After
    public void noAccount() {
        for (String setting : new String[]{"name", "email", "phone", "gender"}) {
            System.clearProperty("alnenix.signin." + setting);
        }
    }

    /** The drawer header's Login button: the welcome screen. */
    private Activity loginScreen() {
        HomeActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.login_btn).performClick();
        return host.follow(home);
    }

    /** The user reads the OTP the server sent to the phone and types it into the OTP step. */
    private void enterOtp(Activity activity, String phone) {
        type(activity, R.id.cet_otp, store.latestOtp(phone));
        tap(activity, R.id.pb_progress_button);
    }

    @Test
    public void aNewPatientSignsUpWithAVerifiedPhoneAndCanLogInLater() {
        Activity login = loginScreen();
        type(login, R.id.et_phone_number, "9811100004");
        tap(login, R.id.tv_signup);
        assertEquals("Create account", ((LoginRegisterActivity) login).getSupportActionBar().getTitle());
        assertEquals("9811100004", ((EditText) login.findViewById(R.id.et_phone_no)).getText().toString());
        type(login, R.id.et_name, "Rohan Mehta");
        type(login, R.id.et_email, "rohan@example.org");
        type(login, R.id.et_password, "rohan123");
        type(login, R.id.et_age, "37");
        tap(login, R.id.bt_create_account);

        enterOtp(login, "9811100004");
        Activity next = leave(login);

        assertTrue(next instanceof HomeActivity);
        assertEquals("Rohan Mehta", drawerName(next));
        Store.Patient created = store.patient(App.getUser_2().getPatientid());
        assertEquals("rohan123", created.password);
        assertEquals("Male", created.gender);
    }

    @Test
    public void theOtpStepReadsTheSmsAndVerifiesIt() {
        patient("Sara Khan", "9811100005", "secret5");
        Activity login = loginScreen();
        type(login, R.id.et_phone_number, "9811100005");
        tap(login, R.id.tv_forgot_password);
        tap(login, R.id.otp_login_bt);
        host.answerPermissions(login, true);

        host.receiveSms("5650", "Your OTP is " + store.latestOtp("9811100005"));

        assertTrue(leave(login) instanceof HomeActivity);
    }

    @Test
    public void aRegisteredPatientLogsInWithAnOtpAlone() {
        patient("Nikhil Rao", "9811100006", null);
        Activity login = loginScreen();
        type(login, R.id.et_phone_number, "9811100006");
        tap(login, R.id.tv_forgot_password);
        assertEquals("Recover Account", ((LoginRegisterActivity) login).getSupportActionBar().getTitle());
        tap(login, R.id.otp_login_bt);

        enterOtp(login, "9811100006");
        Activity next = leave(login);

        assertTrue(next instanceof HomeActivity);
        assertEquals("Nikhil Rao", drawerName(next));
        assertTrue(next.getIntent().getBundleExtra("deep_link").getBoolean("otp"));
    }

    @Test
    public void googleLoginAsksOnceForThePhoneThenSignsInTheLinkedPatient() {
        patient("Leela Menon", "9811100007", "secret7");
        account("Leela Menon", "leela.menon@example.org", "");
        Activity login = loginScreen();
        tap(login, R.id.tv_google_sign_in);
        login = leave(login);
        assertEquals("Phone Verification", title(login));
        assertTrue(AppHost.visibleTexts(login).contains("Please Login for the first time to connect with your social account"));

        type(login, R.id.et_phone_number, "9811100007");
        tap(login, R.id.btn_continue);
        enterOtp(login, "9811100007");
        Activity home = leave(login);
        assertEquals("Leela Menon", drawerName(home));

        home = signOut(home);
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.login_btn).performClick();
        login = host.follow(home);
        tap(login, R.id.tv_google_sign_in);

        home = leave(login);
        assertTrue(home instanceof HomeActivity);
        assertEquals("Leela Menon", drawerName(home));
    }

    @Test
    public void aFacebookAccountWithANewPhoneSignsUpPrefilledFromTheAccount() {
        account("Tara Singh", "tara.singh@example.org", "");
        Activity login = loginScreen();
        tap(login, R.id.tv_facebook_sign_in);
        assertEquals("Phone Verification", title(login));
        type(login, R.id.et_phone_number, "9811100008");
        tap(login, R.id.btn_continue);
        enterOtp(login, "9811100008");

        assertEquals("Create account", title(login));
        assertEquals("Tara Singh", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        assertEquals("tara.singh@example.org", ((EditText) login.findViewById(R.id.et_email)).getText().toString());
        assertFalse(login.findViewById(R.id.et_phone_no).isEnabled());
        type(login, R.id.et_password, "tara1234");
        type(login, R.id.et_age, "29");
        tap(login, R.id.bt_create_account);

        Activity home = leave(login);
        assertEquals("Tara Singh", drawerName(home));
        assertEquals("9811100008", store.patient(App.getUser_2().getPatientid()).mobileNumber);
    }

    /** Settings (a React screen), where the JS side signs the patient out, then Back to home. */
    private Activity signOut(Activity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings_menu, 0);
        Activity settings = host.follow(home);
        App.getReactInstanceManager().getCurrentReactContext().getNativeModule(NavigatorModule.class).logout();
        return host.back(settings);
    }

    @Test
    public void truecallerSignsUpANewNumberThenSignsItInWithOneTap() {
        account("Imran Qureshi", "imran@example.org", "9811100009");
        Activity login = loginScreen();
        tap(login, R.id.com_truecaller_android_sdk_truebutton);
        assertEquals("Create account", title(login));
        assertEquals("Imran Qureshi", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        assertEquals("9811100009", ((EditText) login.findViewById(R.id.et_phone_no)).getText().toString());
        assertFalse(login.findViewById(R.id.et_password).isShown());
        tap(login, R.id.bt_create_account);
        Activity home = leave(login);
        assertEquals("Imran Qureshi", drawerName(home));

        home = signOut(home);
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.login_btn).performClick();
        login = host.follow(home);
        tap(login, R.id.com_truecaller_android_sdk_truebutton);

        home = leave(login);
        assertTrue(home instanceof HomeActivity);
        assertEquals("Imran Qureshi", drawerName(home));
    }
}

/*
 * Robolectric tests of the app's account flows: password, social and OTP login, sign-up, password
 * change and reset, family members and profile pages. Each test first seeds patients in the Store
 * behind AppHost.server(). It then plays the user through helpers that type text, tap and settle,
 * pick spinner entries, tap list rows and enter the latest OTP the store recorded. Screens are
 * walked with host.follow and leave, and the tests assert on titles, field errors, the drawer's
 * name and the store's records. Sign-in accounts are set through system properties, which @After
 * clears along with the real-spinner setting that setUp turns on.
 */
package com.weldenex.alnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldenex.alnenix.activities.HomeActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.ProfileActivity;
import com.weldenex.alnenix.activities.ShareEarnActivity;
import com.weldenex.alnenix.activities.ThankYouLeadActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.navigator.NavigatorMod;
import com.weldenex.alnenix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test a job: login and its routing, social and Truecaller login, sign-up, OTP, passwords, family, profile. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppHost host;
    /**
     * The server's store, which the app talks to: patients added here are the ones the app can log
     * in as, and tests read OTPs, passwords and new records back from it.
     */
    private Store store;

    @Before
    public void setUp() {
        host = new AppHost();
        store = AppHost.server().store();
        // A spinner tells its listener of setSelection at its next layout, as on a phone (the
        // sign-up form reads its gender list only after setting the spinner); Robolectric's
        // default tells it at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void noAccount() {
        // Clears every setting account() writes, plus gender, so the next test starts with no
        // sign-in account on the phone.
        for (String setting : new String[]{"name", "email", "phone", "gender"}) {
            System.clearProperty("alnenix.signin." + setting);
        }
        // Puts back Robolectric's default, where a spinner reports setSelection at once.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ------------------------------------------------------------------ what the user and the phone do

    /** A later run: splash, then home, as a guest. */
    private HomeActivity home() {
        // The flag makes the launch go from splash to home rather than to onboarding.
        App.getPref().put("splash_check", "YES");
        return (HomeActivity) host.follow(host.launch());
    }

    /** The drawer header's Login button: the welcome screen. */
    private Activity loginFrom(Activity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.login_btn).performClick();
        // follow returns the screen that the header's Login tap started.
        return host.follow(home);
    }

    private Activity loginScreen() {
        return loginFrom(home());
    }

    /** Signs in with the phone and password through the drawer's login button; returns home. */
    private Activity signedIn(String phone, String password) {
        // leave walks past screens that finish themselves, so the result is wherever the login
        // finally lands.
        return leave(passwordLogin(loginScreen(), phone, password));
    }

    /** The phone and password typed on the welcome screen, then its Login button. */
    private Activity passwordLogin(Activity login, String phone, String password) {
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_password, password);
        tap(login, R.id.btn_login);
        return login;
    }

    private Store.Patient patient(String name, String phone, String password) {
        Store.Patient p = store.addPatient(name, phone, name.split(" ")[0].toLowerCase() + "@example.org", "Female", 52);
        p.password = password;
        return p;
    }

    /** The Google, Facebook and Truecaller account on this phone (the sign-in stand-ins' settings). */
    private static void account(String name, String email, String phone) {
        // Tests pass "" as the phone for an account that carries no number.
        System.setProperty("alnenix.signin.name", name);
        System.setProperty("alnenix.signin.email", email);
        System.setProperty("alnenix.signin.phone", phone);
    }

    /**
     * Sets the text directly, without key events or settling; nothing reacts until the next tap.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void tap(Activity activity, int id) {
        // The click alone is not enough: settle runs the work it posts, such as server replies and
        // started screens, before the test asserts.
        activity.findViewById(id).performClick();
        host.settle();
    }

    /** The user picks an entry of a spinner; it reports the choice at the next layout. */
    private void select(Activity activity, int spinnerId, String entry) {
        // Entries are matched by toString, and the first match wins. With real spinner selection
        // on, the listener fires only at the next layout, which settle brings about.
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                host.settle();
                return;
            }
        }
        // A missing entry fails the test here rather than leaving the spinner on its default.
        throw new AssertionError(entry + " is not offered");
    }

    /** The user taps the row of a list that shows the text. */
    private void tapRow(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds a fresh row for position i, so rows that are
            // not attached on screen can still be found and clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                host.settle();
                return;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** The user reads the OTP the server sent to the phone and types it into the OTP step. */
    private void enterOtp(Activity activity, String phone) {
        // Uses the newest code the store recorded for the number; an earlier code is not accepted,
        // as the superseded-OTP test shows.
        type(activity, R.id.cet_otp, store.latestOtp(phone));
        tap(activity, R.id.pb_progress_button);
    }

    /** Where the app goes from a screen: the screens it starts, and the ones below those that finished. */
    private Activity leave(Activity from) {
        // Each screen that is finishing is replaced by the one follow finds after host.finished,
        // until a screen is reached that stays open. For example, a login that closes itself
        // yields the home or profile screen opened after it.
        Activity next = host.follow(from);
        while (next.isFinishing()) {
            next = host.follow(host.finished(next));
        }
        return next;
    }

    private static CharSequence title(Activity login) {
        // The cast holds only for the login screen; other screens would throw ClassCastException.
        return ((LoginRegisterActivity) login).getSupportActionBar().getTitle();
    }

    private static String drawerName(Activity home) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The header's patient-name text, which the tests compare with the signed-in name.
        return ((TextView) drawer.getHeaderView(0).findViewById(R.id.nav_patientName_tv)).getText().toString();
    }

    /** The drawer header's profile switch: the other profiles, then "Add Account" (the family search). */
    private Activity addAccount(Activity home) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The switch tap swaps the drawer menu to the profile list, whose last item is "Add
        // Account". performItemAction fires that item as a tap would.
        drawer.getHeaderView(0).findViewById(R.id.switch_rl).performClick();
        Menu menu = drawer.getMenu();
        ((MenuBuilder) menu).performItemAction(menu.getItem(menu.size() - 1), 0);
        return host.follow(home);
    }

    /** Settings (a React screen), where the JS side signs the patient out, then Back to home. */
    private Activity signOut(Activity home) {
        Activity settings = host.drawer(home, R.id.settings_menu);
        // The call the React settings screen would make to sign the patient out.
        AppHost.js().logout();
        return host.back(settings);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE (GONE or INVISIBLE) adds nothing, and neither do its
        // children. Otherwise texts are collected depth first, in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        } else if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The texts of the page a pager shows. */
    private static List<String> shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on show is the child whose left edge equals the pager's scroll offset. This
            // works only after layout, which is why callers settle after setCurrentItem.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return texts(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /**
     * A guest books physiotherapy at the phone's location (Koramangala, as its geocoder names it)
     * and picks the first free slot: the wizard asks for a phone number in its dialog.
     */
    private Activity guestsPhoneDialog() {
        Activity home = home();
        host.tap(home, "Physiotherapy");
        Activity description = host.follow(home);
        AppHost.js().navigateToBookingFlow(2, 1, 1, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.female_ll).performClick();
        Activity wizard = host.follow(description);
        // The location is set before the taps so that the geocoder answers with it.
        host.locateAt("Koramangala", "Bangalore", "560034", 12.935, 77.624);
        // Tapped twice around the permission answer: the second tap runs with location permission
        // granted.
        host.tap(wizard, "Use my current location");
        host.answerPermissions(wizard, true);
        host.tap(wizard, "Use my current location");
        type(wizard, R.id.edt_complete_address, "14, 6th Main");
        host.tap(wizard, "Proceed");
        host.tapFreeSlot(wizard);
        return wizard;
    }

    /** The number typed into the booking's phone dialog, then Proceed. */
    private void givePhone(Activity wizard, String phone) {
        // Finds the dialog fragment tagged "phone"; if the wizard has not shown it, the chain
        // throws NullPointerException.
        View dialog = ((DialogFragment) ((FragmentActivity) wizard).getSupportFragmentManager().findFragmentByTag("phone")).getView();
        ((EditText) dialog.findViewById(R.id.mobile_et)).setText(phone);
        dialog.findViewById(R.id.bt_phone_proceed).performClick();
        host.settle();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void loginGoesWhereItsNavCodeSays() {
        patient("Meera Nair", "9811100001", "secret1");
        HomeActivity home = home();
        // As a guest, the drawer's family entry opens the login screen; after login the app routes
        // on to the profile screen.
        Activity login = host.drawer(home, R.id.family_menu);
        assertTrue(login instanceof LoginRegisterActivity);
        assertEquals("Welcome to Healwell!", ((LoginRegisterActivity) login).getSupportActionBar().getTitle());

        passwordLogin(login, "9811100001", "secret1");
        // A successful login finishes the login screen itself, so the next screen is reached
        // through host.finished.
        assertTrue(login.isFinishing());
        Activity profile = host.follow(host.finished(login));

        assertTrue(profile instanceof ProfileActivity);
        assertTrue(AppHost.visibleTexts(profile).contains("Meera Nair"));
    }

    @Test
    public void passwordLoginGoesHomeWithThePatientsName() {
        patient("Arjun Das", "9811100002", "secret2");
        Activity next = leave(passwordLogin(loginScreen(), "9811100002", "secret2"));

        assertTrue(next instanceof HomeActivity);
        assertEquals("Arjun Das", drawerName(next));
    }

    @Test
    public void googleLoginAsksOnceForThePhoneThenSignsInTheLinkedPatient() {
        patient("Leela Menon", "9811100007", "secret7");
        account("Leela Menon", "leela.menon@example.org", "");
        Activity login = loginScreen();
        tap(login, R.id.tv_google_sign_in);
        // The first social login for an account with no number stops at phone verification.
        login = leave(login);
        assertEquals("Phone Verification", title(login));
        assertTrue(AppHost.visibleTexts(login).contains("Please Login for the first time to connect with your social account"));

        type(login, R.id.et_phone_number, "9811100007");
        tap(login, R.id.btn_continue);
        enterOtp(login, "9811100007");
        Activity home = leave(login);
        assertEquals("Leela Menon", drawerName(home));

        home = signOut(home);
        login = loginFrom(home);
        // The account is now linked to the verified phone, so this second login goes straight home
        // without another OTP.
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
        // The phone-verification step appears on the same login screen, so no screen change is
        // followed here.
        assertEquals("Phone Verification", title(login));
        type(login, R.id.et_phone_number, "9811100008");
        tap(login, R.id.btn_continue);
        enterOtp(login, "9811100008");

        assertEquals("Create account", title(login));
        assertEquals("Tara Singh", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        assertEquals("tara.singh@example.org", ((EditText) login.findViewById(R.id.et_email)).getText().toString());
        // The number comes from the verified OTP and is locked on the form.
        assertFalse(login.findViewById(R.id.et_phone_no).isEnabled());
        type(login, R.id.et_password, "tara1234");
        type(login, R.id.et_age, "29");
        tap(login, R.id.bt_create_account);

        Activity home = leave(login);
        assertEquals("Tara Singh", drawerName(home));
        // The stored mobile number is the one verified, not one typed on the form.
        assertEquals("9811100008", store.patient(App.getCurrentUser().getPatientid()).mobileNumber);
    }

    @Test
    public void truecallerSignsUpANewNumberThenSignsItInWithTheSmsOtp() {
        account("Imran Qureshi", "imran@example.org", "9811100009");
        Activity login = loginScreen();
        tap(login, R.id.com_truecaller_android_sdk_truebutton);
        assertEquals("Create account", title(login));
        assertEquals("Imran Qureshi", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        assertEquals("9811100009", ((EditText) login.findViewById(R.id.et_phone_no)).getText().toString());
        // This sign-up path hides the password field, so the account is created without one.
        assertFalse(login.findViewById(R.id.et_password).isShown());
        tap(login, R.id.bt_create_account);
        Activity home = leave(login);
        assertEquals("Imran Qureshi", drawerName(home));

        home = signOut(home);
        login = loginFrom(home);
        tap(login, R.id.com_truecaller_android_sdk_truebutton);
        // a registered number signs in once the OTP the server sent to it is entered
        assertNull(App.getCurrentUser());
        enterOtp(login, "9811100009");

        home = leave(login);
        assertTrue(home instanceof HomeActivity);
        assertEquals("Imran Qureshi", drawerName(home));
    }

    @Test
    public void aNewPatientSignsUpWithAVerifiedPhoneAndCanLogInLater() {
        Activity login = loginScreen();
        type(login, R.id.et_phone_number, "9811100004");
        tap(login, R.id.tv_signup);
        // The number typed on the welcome screen is carried into the sign-up form.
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
        Store.Patient created = store.patient(App.getCurrentUser().getPatientid());
        assertEquals("rohan123", created.password);
        // No gender is picked on the form, so the test expects "Male", the value the form reads
        // from its spinner at layout. This relies on the real-spinner setting made in setUp.
        assertEquals("Male", created.gender);
    }

    @Test
    public void theOtpStepReadsTheSmsAndVerifiesIt() {
        patient("Sara Khan", "9811100005", "secret5");
        Activity login = loginScreen();
        type(login, R.id.et_phone_number, "9811100005");
        tap(login, R.id.tv_forgot_password);
        tap(login, R.id.otp_login_bt);
        // Grants the SMS permission; the OTP then arrives as an incoming message instead of being
        // typed.
        host.answerPermissions(login, true);

        // Only the message is delivered. Verification and login must follow from the app reading
        // that message on its own.
        host.deliverSms("5650", "Your OTP is " + store.latestOtp("9811100005"));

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
        // An OTP login marks the home screen's deep_link bundle with otp set to true.
        assertTrue(next.getIntent().getBundleExtra("deep_link").getBoolean("otp"));
    }

    @Test
    public void changingThePasswordInSettingsTakesAnOtpAndTheNewPassword() {
        Store.Patient patient = patient("Divya Pillai", "9811100010", "oldpass1");
        Activity home = signedIn("9811100010", "oldpass1");
        Activity settings = host.drawer(home, R.id.settings_menu);
        AppHost.js().navigateToChangePassword();
        Activity password = host.follow(settings);
        // The change-password screen arrives with the patient's number filled in and no toolbar
        // shown.
        assertEquals("9811100010", ((EditText) password.findViewById(R.id.cet_mobile_no)).getText().toString());
        assertFalse(password.findViewById(R.id.tool_bar).isShown());
        tap(password, R.id.verify_button);
        enterOtp(password, "9811100010");

        settings = leave(password);
        // After OTP verification the new-password dialog appears on the settings screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cet_password_one)).setText("newpass1");
        ((EditText) dialog.findViewById(R.id.cet_password_two)).setText("newpass1");
        dialog.findViewById(R.id.bt_change_password).performClick();
        host.settle();

        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", patient.password);
    }

    @Test
    public void theBookingsPhoneDialogSendsARegisteredNumberToItsLogin() {
        patient("Latha Reddy", "9811100024", "secret24");
        Activity wizard = guestsPhoneDialog();
        givePhone(wizard, "9811100024");
        Activity login = host.follow(wizard);
        assertEquals("Sign in", title(login));
        assertEquals("9811100024", ((EditText) login.findViewById(R.id.tv_mobile_no)).getText().toString());
        // A number entered in the booking's phone dialog shows on the sign-in form and cannot be
        // edited.
        assertFalse(login.findViewById(R.id.tv_mobile_no).isEnabled());

        type(login, R.id.tv_password, "secret24");
        tap(login, R.id.bt_login);
        // Logging in from the booking returns to the same wizard, not to home.
        assertEquals(wizard, leave(login));
        assertEquals("Latha Reddy", App.getCurrentUser().getName());
    }

    @Test
    public void aForgottenPasswordIsResetAfterTheOtpAndTheNewOneLogsIn() {
        Store.Patient patient = patient("Suresh Menon", "9811100025", "oldpass25");
        Activity wizard = guestsPhoneDialog();
        givePhone(wizard, "9811100025");
        Activity login = host.follow(wizard);
        tap(login, R.id.tv_forgot_password);
        assertFalse(login.findViewById(R.id.tool_bar).isShown());
        type(login, R.id.cet_mobile_no, "9811100025");
        tap(login, R.id.verify_button);
        enterOtp(login, "9811100025");

        assertEquals("Sign in", title(login));
        assertTrue(login.findViewById(R.id.tool_bar).isShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // entries that differ in case only don't match
        ((EditText) dialog.findViewById(R.id.cet_password_one)).setText("NewPass25");
        ((EditText) dialog.findViewById(R.id.cet_password_two)).setText("newpass25");
        dialog.findViewById(R.id.bt_change_password).performClick();
        host.settle();
        // Entries that differ only in case leave the stored password unchanged and keep the dialog
        // open.
        assertEquals("oldpass25", patient.password);
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.cet_password_one)).setText("newpass25");
        ((EditText) dialog.findViewById(R.id.cet_password_two)).setText("newpass25");
        dialog.findViewById(R.id.bt_change_password).performClick();
        host.settle();
        assertTrue(AppHost.visibleTexts(login).contains("Password changed successfully."));
        assertEquals("newpass25", patient.password);
        // Once the change succeeds, no open dialog may still show the change-password button.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(R.id.bt_change_password) != null);
        }

        type(login, R.id.tv_password, "newpass25");
        tap(login, R.id.bt_login);
        assertEquals(wizard, leave(login));
        assertEquals("Suresh Menon", App.getCurrentUser().getName());
    }

    @Test
    public void aNewFamilyMemberIsAddedAndListedAmongTheProfiles() {
        Store.Patient owner = patient("Farhan Ali", "9811100013", "secret13");
        Activity home = signedIn("9811100013", "secret13");
        Activity add = addAccount(home);
        tap(add, R.id.add_family_rl);

        select(add, R.id.relation_spinner, "Mother");
        type(add, R.id.mobile_et, "9811100016");
        type(add, R.id.name_et, "Salma Ali");
        type(add, R.id.email_et, "salma@example.org");
        type(add, R.id.age_et, "68");
        select(add, R.id.med_stat_spinner, "Diabetes");
        tap(add, R.id.add_family_continue_bt);
        home = leave(add);

        // Tapped twice before reading the menu; the new member is then expected as its first item.
        home.findViewById(R.id.switch_rl).performClick();
        home.findViewById(R.id.switch_rl).performClick();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Salma Ali", menu.getItem(0).getTitle().toString());
        // Assumes the store gives the new member the id right after the owner's, with no other
        // patient added in between.
        Store.Patient member = store.patient(String.valueOf(owner.id + 1));
        assertEquals("Salma Ali", member.name);
        // No gender is typed for the member; with the relation "Mother" the store holds "female".
        assertEquals("female", member.gender);
        assertEquals(68, member.age);
    }

    @Test
    public void anExistingPatientFoundByIdAndPhoneIsAddedAsFamily() {
        patient("Harish Kumar", "9811100014", "secret14");
        Store.Patient father = patient("Mohan Kumar", "9811100015", "secret15");
        Activity home = signedIn("9811100014", "secret14");
        Activity add = addAccount(home);

        type(add, R.id.family_search_mobile_et, "9811100015");
        type(add, R.id.family_search_patient_id_et, String.valueOf(father.id));
        tap(add, R.id.search_family_bt);
        assertTrue(AppHost.visibleTexts(add).contains("Mohan Kumar"));
        tap(add, R.id.layout_show_details);
        tap(add, R.id.add_exisiting_bt);
        select(add, R.id.select_family_relation_spinner, "Father");
        // an id that names no patient is refused, and the screen is left free to correct it
        type(add, R.id.select_relation_patient_id_et, "99999");
        tap(add, R.id.add_bt);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());
        type(add, R.id.select_relation_patient_id_et, String.valueOf(father.id));
        tap(add, R.id.add_bt);
        home = leave(add);

        home.findViewById(R.id.switch_rl).performClick();
        Activity profile = host.drawer(home, R.id.family_menu);
        // The family page must show both the member's name and the relation chosen.
        assertTrue(shownPage(profile.findViewById(R.id.profile_view_pager)).containsAll(Arrays.asList("Mohan Kumar", "father")));
    }

    @Test
    public void bookingForSomeoneElseVerifiesTheirNumberAndOpensTheProfilesOnIt() {
        patient("Anil Joshi", "9811100017", "secret17");
        patient("Ramesh Gupta", "9811100018", null);
        // Two patients share one number, so verifying it lists both and the user picks one.
        patient("Sunita Gupta", "9811100018", null);
        host.locateAt("Indiranagar", "Bangalore", null, 12.97, 77.64);
        Activity home = signedIn("9811100017", "secret17");
        host.tap(home, "Physiotherapy");
        Activity service = host.follow(home);
        AppHost.js().getServiceCost(2);
        // The cost dialog is confirmed and location permission is granted before the booking
        // starts.
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.answerPermissions(service, true);
        AppHost.js().navigateToBookingFlow(2, 1, 0, "Physiotherapy");
        ShadowDialog.getLatestDialog().findViewById(R.id.other_ll).performClick();
        Activity add = host.follow(service);
        assertTrue(AppHost.visibleTexts(add).contains("Phone Verification"));

        type(add, R.id.mobile_et, "9811100018");
        tap(add, R.id.bt_continue);
        // Answers the app's permission dialog before the OTP is entered.
        host.answerPermissionDialog(add, true);
        enterOtp(add, "9811100018");
        Activity profiles = host.follow(add);
        tapRow(profiles, R.id.existing_patient_list, "Sunita Gupta");

        assertTrue(leave(profiles) instanceof HomeActivity);
        assertEquals("Sunita Gupta", App.getCurrentUser().getName());
    }

    @Test
    public void theProfilePagesShowTheServersValuesForThePatientAndTheFamily() {
        Store.Patient owner = patient("Gita Bose", "9811100011", "secret11");
        store.addFamilyMember(owner, "mother", "Uma Bose", "9811100012", "uma@example.org", "Female", 74);
        Activity login = passwordLogin(loginScreen(), "9811100011", "secret11");
        // A patient with family members gets a "Confirm Patient" step and picks themselves from
        // the list.
        assertEquals("Confirm Patient", title(login));
        tapRow(login, R.id.existing_patient_list, "Gita Bose");
        Activity home = leave(login);
        Activity profile = host.drawer(home, R.id.family_menu);
        ViewPager pager = profile.findViewById(R.id.profile_view_pager);

        assertTrue(shownPage(pager).containsAll(Arrays.asList("Uma Bose", "mother", "uma@example.org", "9811100012", "Female", "74")));
        // Switches to whichever of pages 0 and 1 is not shown, so the patient's own page is read
        // whatever page the pager opened on.
        pager.setCurrentItem(pager.getCurrentItem() == 0 ? 1 : 0, false);
        host.settle();
        List<String> own = shownPage(pager);
        assertTrue(own.toString(), own.containsAll(Arrays.asList("Gita Bose", "gita@example.org", "9811100011", "52")));
        // The patient's own page carries no relation.
        assertFalse(own.contains("mother"));
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    @Test
    public void aGuestInvitingFriendsFromAThankYouLogsInAndLandsOnReferAndEarn() {
        patient("Pooja Shah", "9811100019", "secret19");
        HomeActivity home = home();
        host.tap(home, "Trained Attendants");
        Activity service = host.follow(home);
        AppHost.js().navigateToBookingFlow(6, 2, 5, "Attendant");
        Activity lead = leave(service);
        type(lead, R.id.et_leadgen_name, "Pooja Shah");
        type(lead, R.id.et_leadgen_email, "pooja@example.org");
        type(lead, R.id.et_leadgen_phone, "9811100019");
        type(lead, R.id.et_leadgen_age, "45");
        lead.findViewById(R.id.femaleRB).performClick();
        tap(lead, R.id.btn_leadgen_submit);
        Activity thanks = host.follow(lead);
        assertTrue(thanks instanceof ThankYouLeadActivity);

        tap(thanks, R.id.thank_invite_tv);
        Activity login = host.follow(thanks);
        // The invite tap opens login with the nav extra set to the refer-and-earn code, which
        // routes the finished login to ShareEarnActivity.
        assertEquals(NavigatorMod.REFERANDEARN_AFTER_LOGIN, login.getIntent().getIntExtra("nav", 0));
        passwordLogin(login, "9811100019", "secret19");

        assertTrue(leave(login) instanceof ShareEarnActivity);
    }

    @Test
    public void aPlainLoginAfterAnAbandonedOneGoesHomeAndSwitchProfileAddsAMemberAndChangesThePassword() {
        Store.Patient patient = patient("Kiran Desai", "9811100027", "oldpass27");
        // The login opened from the family menu is left with Back, and the test then checks that a
        // later login from settings goes home rather than to the profile screen.
        Activity home = host.back(host.drawer(home(), R.id.family_menu));
        Activity settings = host.drawer(home, R.id.settings_menu);
        AppHost.js().navigateToLogin();
        home = leave(passwordLogin(host.follow(settings), "9811100027", "oldpass27"));
        assertTrue(home instanceof HomeActivity);

        settings = host.drawer(home, R.id.settings_menu);
        AppHost.js().navigateToSwitchProfile();
        Activity switcher = host.follow(settings);
        assertTrue(AppHost.visibleTexts(switcher).contains("No family member added yet."));
        tap(switcher, R.id.add_new_fab);
        Activity add = host.follow(switcher);
        select(add, R.id.relation_spinner, "Mother");
        type(add, R.id.mobile_et, "9811100028");
        type(add, R.id.name_et, "Meena Desai");
        type(add, R.id.email_et, "meena@example.org");
        type(add, R.id.age_et, "66");
        tap(add, R.id.add_family_continue_bt);
        // Adding a member from the switcher returns to the switcher, which then lists the member
        // instead of the empty message.
        assertEquals(switcher, leave(add));
        List<String> shown = AppHost.visibleTexts(switcher);
        assertTrue(shown.toString(), shown.contains("Meena Desai") && !shown.contains("No family member added yet."));

        tap(switcher, R.id.change_password_fab);
        Activity password = host.follow(switcher);
        tap(password, R.id.verify_button);
        enterOtp(password, "9811100027");
        assertEquals(switcher, leave(password));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cet_password_one)).setText("newpass27");
        ((EditText) dialog.findViewById(R.id.cet_password_two)).setText("newpass27");
        dialog.findViewById(R.id.bt_change_password).performClick();
        host.settle();
        assertEquals("newpass27", patient.password);
        // After the password change, the switcher's own login form takes the new password and ends
        // with the patient picked from its list.
        type(switcher, R.id.tv_password, "newpass27");
        tap(switcher, R.id.bt_login);
        tapRow(switcher, R.id.existing_patient_list, "Kiran Desai");
        assertTrue(leave(switcher) instanceof HomeActivity);
    }

    @Test
    public void theWelcomeScreenRefusesShortValuesAWrongPasswordAndAnUnknownNumber() {
        patient("Kavya Iyer", "9811100003", "secret3");
        Activity login = loginScreen();
        // A 5-digit number and a 3-character password both fail the local checks before any
        // request is made.
        passwordLogin(login, "98111", "abc");
        assertEquals("Please enter a valid mobile number", error(login, R.id.et_phone_number));
        assertEquals("Please enter a valid password", error(login, R.id.et_password));

        passwordLogin(login, "9811100003", "wrong-one");
        assertEquals("Invalid Credentials", error(login, R.id.et_password));
        assertTrue(AppHost.visibleTexts(login).contains("Forget password? try login without password."));
        // An unregistered number signs no one in and leaves the screen open.
        passwordLogin(login, "9811100098", "secret3");
        assertNull(App.getCurrentUser());
        assertFalse(login.isFinishing());

        tap(login, R.id.tv_forgot_password);
        tap(login, R.id.otp_login_bt);
        assertEquals("Please Sign up, your phone is not registered", ShadowToast.getTextOfLatestToast());
        // No OTP is generated for an unregistered number.
        assertNull(store.latestOtp("9811100098"));
    }

    @Test
    public void theSignUpFormRefusesBadFieldsAndANumberAlreadyRegistered() {
        patient("Vikram Sethi", "9811100020", "secret20");
        Activity login = loginScreen();
        tap(login, R.id.tv_signup);
        // Digits in the name are refused. The next attempt, "Al", is refused for being under 3
        // characters.
        type(login, R.id.et_name, "R2 D2");
        tap(login, R.id.bt_create_account);
        assertEquals("Name cannot have numbers and special characters", error(login, R.id.et_name));

        type(login, R.id.et_name, "Al");
        type(login, R.id.et_email, "al@example");
        type(login, R.id.et_phone_no, "98111");
        type(login, R.id.et_password, "12345");
        tap(login, R.id.bt_create_account);
        assertEquals("Please enter your name that is at least 3 char long", error(login, R.id.et_name));
        assertEquals("Please enter a valid email id like example@gmail.com", error(login, R.id.et_email));
        assertEquals("Please enter a valid 10 digit phone number", error(login, R.id.et_phone_no));
        assertEquals("Please enter password that is at least 6 char long", error(login, R.id.et_password));

        type(login, R.id.et_name, "Vikram Sethi");
        type(login, R.id.et_email, "vikram@example.org");
        type(login, R.id.et_phone_no, "9811100020");
        type(login, R.id.et_password, "secret20");
        tap(login, R.id.bt_create_account);
        assertTrue(AppHost.visibleTexts(login).contains("You already have an account, please try to login."));
        // A number that is already registered gets no OTP.
        assertNull(store.latestOtp("9811100020"));
    }

    @Test
    public void aWrongOrSupersededOtpIsRefusedAndTheLatestSmsPasses() {
        patient("Neha Kapoor", "9811100021", null);
        Activity login = loginScreen();
        type(login, R.id.et_phone_number, "9811100021");
        tap(login, R.id.tv_forgot_password);
        tap(login, R.id.otp_login_bt);
        String first = store.latestOtp("9811100021");
        // A code that is certainly wrong: "000000", or "111111" when "000000" happens to be the
        // code sent.
        type(login, R.id.cet_otp, first.equals("000000") ? "111111" : "000000");
        tap(login, R.id.pb_progress_button);
        assertEquals("OTP Verification failed", error(login, R.id.cet_otp));
        assertTrue(login.findViewById(R.id.tv_resend_otp).isShown());

        tap(login, R.id.tv_resend_otp);
        assertTrue(AppHost.visibleTexts(login).contains("New OTP request sent."));
        // A resend may produce the same code; only when it changed is the first code checked as
        // superseded.
        if (!first.equals(store.latestOtp("9811100021"))) {
            type(login, R.id.cet_otp, first);
            tap(login, R.id.pb_progress_button);
            assertEquals("OTP Verification failed", error(login, R.id.cet_otp));
        }
        enterOtp(login, "9811100021");
        assertTrue(leave(login) instanceof HomeActivity);
    }

    @Test
    public void theOtpLoginRefusesACodeThatIsNotTheLatestSentToItsNumber() {
        patient("Kamala Rao", "9811100035", null);
        patient("Vinod Rao", "9811100036", null);
        Activity login = loginScreen();
        type(login, R.id.et_phone_number, "9811100035");
        tap(login, R.id.tv_forgot_password);
        tap(login, R.id.otp_login_bt);
        String sent = store.latestOtp("9811100035");
        // the login request the app sends with an OTP
        ((LoginRegisterActivity) login).sendLoginbyOTP("9811100035", sent.equals("000000") ? "111111" : "000000");
        ((LoginRegisterActivity) login).sendLoginbyOTP("9811100036", sent);
        host.settle();
        assertNull(App.getCurrentUser());
    }

    @Test
    public void theFamilyFormsRefuseAMissingMatchAndWrongData() {
        patient("Rekha Jain", "9811100022", "secret22");
        Activity add = addAccount(signedIn("9811100022", "secret22"));
        type(add, R.id.family_search_mobile_et, "9811100022");
        // The patient's own number paired with id "1" must find no match.
        type(add, R.id.family_search_patient_id_et, "1");
        tap(add, R.id.search_family_bt);
        assertTrue(AppHost.visibleTexts(add).contains("No match Found, please search again"));

        tap(add, R.id.add_family_rl);
        type(add, R.id.mobile_et, "9811100023");
        type(add, R.id.name_et, "Om");
        type(add, R.id.email_et, "om@example.org");
        // Age 150 is refused with the form's general message, not a message for the field.
        type(add, R.id.age_et, "150");
        tap(add, R.id.add_family_continue_bt);
        assertTrue(AppHost.visibleTexts(add).contains("Please enter correct data"));

        select(add, R.id.relation_spinner, "Son");
        type(add, R.id.name_et, "Om Jain");
        type(add, R.id.age_et, "12");
        // A vaccination without a period is refused, and the add screen stays open.
        select(add, R.id.vaccinations_spinner, "Tetanus");
        tap(add, R.id.add_family_continue_bt);
        assertTrue(AppHost.visibleTexts(add).contains("Please select both Vaccination and Vaccination Period."));
        assertFalse(add.isFinishing());
    }

    @Test
    public void theBookingsLoginAndForgottenPasswordFormsRefuseWrongValues() {
        patient("Ganesh Iyer", "9811100026", "secret26");
        Activity wizard = guestsPhoneDialog();
        givePhone(wizard, "9811100026");
        Activity login = host.follow(wizard);
        type(login, R.id.tv_password, "abc");
        tap(login, R.id.bt_login);
        assertEquals("Please enter a valid password", error(login, R.id.tv_password));
        type(login, R.id.tv_password, "wrong26");
        tap(login, R.id.bt_login);
        assertEquals("Invalid Credentials", error(login, R.id.tv_password));

        tap(login, R.id.tv_forgot_password);
        // The reset form checks in order: empty number, non-digits (letter O in place of zeros),
        // fewer than 10 digits, then a number with no account, for which no OTP is created.
        tap(login, R.id.verify_button);
        assertEquals("Enter Mobile No", error(login, R.id.cet_mobile_no));
        type(login, R.id.cet_mobile_no, "98111OO026");
        tap(login, R.id.verify_button);
        assertEquals("Enter valid Mobile No", error(login, R.id.cet_mobile_no));
        type(login, R.id.cet_mobile_no, "981110002");
        tap(login, R.id.verify_button);
        assertEquals("Enter 10 digit no Mobile No", error(login, R.id.cet_mobile_no));
        type(login, R.id.cet_mobile_no, "9811100097");
        tap(login, R.id.verify_button);
        assertTrue(AppHost.visibleTexts(login).contains("No account found with this number, please create a new account."));
        assertNull(store.latestOtp("9811100097"));
    }
}

/*
 * Robolectric tests that drive the app's screens through the AppHost harness against an in-process
 * server store, then check what reached the store, what the screens show and which intents were
 * started. Before each test, setUp builds a fresh host, takes the server's store and writes the
 * splash check preference. Most tests create a signed-in patient, open the home screen and reach a
 * screen through helpers that tap, type and follow the activity the last step started. Assertions
 * read the newest ticket in the store, visible texts, toasts, dialogs and started intents. The
 * offline helper cuts the network and points the server property at an unreachable address, and
 * restores both afterwards.
 */
package com.weldenex.alnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldenex.alnenix.activities.AdActivity;
import com.weldenex.alnenix.activities.AddFeedbackActivity;
import com.weldenex.alnenix.activities.AppointmentActivity2;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.activities.FeedBackActivity;
import com.weldenex.alnenix.activities.HomeActivity;
import com.weldenex.alnenix.activities.LeadGenerationActivity;
import com.weldenex.alnenix.activities.MySubscriptionActivity;
import com.weldenex.alnenix.activities.OfferCallBackActivity;
import com.weldenex.alnenix.activities.OffersActivity;
import com.weldenex.alnenix.activities.RequestCallbackActivity;
import com.weldenex.alnenix.activities.RequestHistory;
import com.weldenex.alnenix.activities.ShareEarnActivity;
import com.weldenex.alnenix.activities.ThankYouLeadActivity;
import com.weldenex.alnenix.activities.ThankYouSubscriptionActivity;
import com.weldenex.alnenix.activities.WalletActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.navigator.NavigatorModule;
import com.weldenex.alnenix.server.Store;
import com.weldenex.alnenix.server.Wallets;
import com.weldenex.alnenix.stage.GiveFeedback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The jobs of feedback, ratings, request history, callbacks, leads, offers, referral, payments, offline banner. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Static, so it keeps counting across every test in the run even though each test builds a new
     * host. Every patient made here gets a distinct phone number: the first call in a run gives
     * the base number plus 1, the next gives plus 2, and so on.
     */
    private static final AtomicInteger NUMBERS = new AtomicInteger();

    private AppHost host;
    private Store store;
    /**
     * Set only by patient(), and read by visit(), so visit() must come after patient() in a test.
     */
    private Store.Address address;

    /**
     * Runs before each test, so no activity, dialog or network state from one test carries into
     * the next through the host.
     */
    @Before
    public void setUp() {
        host = new AppHost();
        store = AppHost.server().store();
        // Written before any screen is launched, so the launch path already finds this preference
        // set when home() starts the app.
        App.getPref().put("splash_check", "YES");
    }

    /** A new patient of the server with a home in Bangalore, signed in. */
    private Store.Patient patient() {
        // The phone number is the fixed base plus the shared counter, turned into a string, so a
        // second patient in the same run never collides with the first.
        Store.Patient asha = store.addPatient("Asha Rao", String.valueOf(9322000000L + NUMBERS.incrementAndGet()),
                "asha@example.org", "Female", 34);
        // Kept in the field so later appointments for this patient can be booked at the same home.
        address = store.addAddress(asha, "Home", "12 MG Road", "Indiranagar", "Bangalore", "560038", 12.97, 77.64);
        // Signing in makes this patient the current user, which the forms read for prefilled
        // names, phones and referral codes.
        host.signIn(asha);
        return asha;
    }

    private HomeActivity home() {
        // Follows whatever the launch started. The cast fails if the launch leads elsewhere, which
        // is why the pending-feedback test launches without this helper.
        return (HomeActivity) host.follow(host.launch());
    }

    /** The JS side's handle, once a React screen (settings) is open. */
    private NavigatorModule js(HomeActivity home) {
        // Opening settings from the drawer is what brings up the React screen, so AppHost.js() is
        // only used after this step.
        host.drawer(home, R.id.settings_menu);
        return AppHost.js();
    }

    private Store.Ticket lastSent() {
        // The newest ticket is taken as the one the last action sent. Tests that expect nothing to
        // be sent compare list sizes instead, because an empty list would make get(-1) throw.
        List<Store.Ticket> all = store.tickets();
        return all.get(all.size() - 1);
    }

    /** A service request of the patient that the care desk holds. */
    private Store.Ticket ticket(Store.Patient p, int serviceId, String comment) {
        // Name and mobile are copied from the patient so that the request history and detail
        // screens have something to show. The comment may stay null.
        Store.Ticket t = store.addTicket(p, "lead", serviceId);
        t.name = p.name;
        t.mobileNumber = p.mobileNumber;
        t.comment = comment;
        return t;
    }

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity screen, String text) {
        // Matches one whole visible text exactly, not a substring of it.
        return AppHost.visibleTexts(screen).contains(text);
    }

    /** Drawer, Feedback: the app's rating dialog, two stars, Submit: the feedback form. */
    private Activity feedbackForm(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.feedback_menu, 0);
        // The newest dialog is the rating dialog the menu item opened. Its first RatingBar is set
        // to two stars before Submit is pressed.
        AppHost.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RatingBar.class).setRating(2);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Submit starts the form from the home screen, so the form is followed from home.
        return host.follow(home);
    }

    /** Home tile Trained Attendants, then the JS booking flow of a lead-only service: the lead form. */
    private Activity leadForm(HomeActivity home) {
        host.tap(home, "Trained Attendants");
        // The service tile opens the description screen, and the booking flow is then started on
        // the JS side from there.
        Activity description = host.follow(home);
        AppHost.js().navigateToBookingFlow(6, 2, 5, "Attendant");
        // This service only takes leads, so the booking flow lands on the lead form instead of a
        // booking wizard.
        return host.follow(description);
    }

    private Activity offers(HomeActivity home) {
        home.findViewById(R.id.offer_card_home).performClick();
        return host.follow(home);
    }

    private Store.Appointment visit(Store.Patient p) {
        // Marked successful and given a clinician so that the rating screen has a finished visit
        // with a name to show.
        Store.Appointment visit = store.addAppointment(p, 2, "2024-05-02 10:00:00", address);
        visit.clinicianName = "Meera Nair";
        visit.status = "successful";
        return visit;
    }

    /** A push of the app's backend about an object, delivered; its notification's tap opens its screen. */
    private Activity push(String type, String objectType, long id, boolean tap) {
        // Carries the fields the app's push handling reads: notification_type and object_type pick
        // the screen, and object_id names the object, e.g. type "status", object "ticket", id 12.
        Bundle data = new Bundle();
        data.putString("title", "Alnenix " + type + " " + id);
        data.putString("message", "About your " + objectType);
        data.putString("notification_type", type);
        data.putString("object_type", objectType);
        data.putString("object_id", String.valueOf(id));
        host.deliverPush(data);
        // With tap false the notification is left unopened and null comes back; one test uses that
        // to leave a rating pending for the next launch.
        return tap ? host.tapNotification() : null;
    }

    private void rate(Activity screen, int stars, String reason, String comment) {
        ((RatingBar) screen.findViewById(R.id.quickFeedBackRatingBar)).setRating(stars);
        // A null reason skips the reason chip, for ratings that need none.
        if (reason != null) {
            host.tap(screen, reason);
        }
        // The comment is typed even when it is empty, so the field is always cleared before
        // Submit.
        type(screen, R.id.feedbackEditText, comment);
        host.tap(screen, "Submit");
    }

    private static String next(Intent intent) {
        // Only used on explicit intents; an intent with no component, such as a share intent,
        // would throw here.
        return intent.getComponent().getClassName();
    }

    @Test
    public void feedbackFromTheDrawersRatingReachesTheServerWithItsCategory() {
        Store.Patient asha = patient();
        Activity feedback = feedbackForm(home());
        assertTrue(feedback instanceof FeedBackActivity);
        ((Spinner) feedback.findViewById(R.id.issueSpinner)).setSelection(1);
        // Spinner position 1 yields category "Service", and the description is built as category,
        // a space, then the notes, e.g. "Service The nurse came late".
        type(feedback, R.id.et_feedback_notes, "The nurse came late");
        host.tap(feedback, "Submit");

        Map<String, String> sent = lastSent().values;
        assertEquals("feedback", sent.get("type"));
        assertEquals("Service", sent.get("category"));
        assertEquals("Service The nurse came late", sent.get("description"));
        assertEquals(String.valueOf(asha.id), sent.get("patientId"));
        // The thank-you message must show on the same form once the ticket is stored.
        assertTrue(shows(feedback, "Thanks for your feedback. We will work on it to make your experience better."));
    }

    /** The phone off its network while the action runs: no request of the app reaches a server. */
    private void offline(Runnable action) {
        host.network(false);
        // Port 1 on localhost refuses connections, so any request fails at once instead of
        // reaching the test server.
        System.setProperty(App.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            action.run();
        } finally {
            // The server URL and the network are restored in finally, even if the action throws,
            // so that later steps reach the server again.
            System.setProperty(App.SERVER_PROPERTY, AppHost.server().url());
            host.network(true);
        }
    }

    @Test
    public void aFeedbackThatFailsToGoClosesItsProgress() {
        patient();
        Activity feedback = feedbackForm(home());
        type(feedback, R.id.et_feedback_notes, "The nurse came late");
        // The count is taken before the failed submit; an equal count afterwards proves nothing
        // was stored.
        int sent = store.tickets().size();
        offline(() -> host.tap(feedback, "Submit"));

        assertEquals(sent, store.tickets().size());
        // The progress dialog must be dismissed after the failure, not left spinning over the
        // form.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFeedbackPushAndThePendingFeedbackAtTheNextStartRateTheVisits() {
        Store.Patient asha = patient();
        Store.Appointment first = visit(asha);
        Store.Appointment second = visit(asha);
        home();
        // Tapping the feedback push for the first visit opens its rating screen straight away.
        Activity rating = push("feedback", "appointment", first.id, true);
        assertTrue(rating instanceof AddFeedbackActivity);
        List<String> texts = AppHost.visibleTexts(rating);
        // The screen shows the service, its price, the clinician and the visit date, with the date
        // written as day, short month and year.
        assertTrue(texts.toString(), texts.containsAll(List.of("Physiotherapy", "Rs. 700", "Meera Nair", "02 May 2024")));
        rate(rating, 3, "Late arrival", "An hour late");
        // Rating, reason and comment are written back onto the stored appointment, so the visit
        // object itself is checked.
        assertEquals(3, first.rating);
        assertEquals("Late arrival", first.ratingReason);
        assertEquals("An hour late", first.ratingComment);
        assertEquals("Thank you for rating your visit", ShadowToast.getTextOfLatestToast());
        // After rating, the screen starts home.
        assertEquals(HomeActivity.class.getName(), next(host.nextStarted()));

        // The second push is delivered but not tapped, so its rating stays pending.
        push("feedback", "appointment", second.id, false);
        // The next launch opens the pending rating instead of home.
        rating = host.follow(host.launch());
        assertTrue(rating instanceof AddFeedbackActivity);
        // Five stars need no reason, and the comment is left empty.
        rate(rating, 5, null, "");
        assertEquals(5, second.rating);
        // Drains the home start from the rating, so the launch that follows is checked on its own.
        host.nextStarted();
        // With the rating done, a fresh launch reaches home again, so the pending rating is
        // cleared.
        assertTrue(host.follow(host.launch()) instanceof HomeActivity);
    }

    @Test
    public void requestHistoryListsThePatientsTicketsFromTheServer() {
        Store.Patient asha = patient();
        Store.Ticket physio = ticket(asha, 2, null);
        Store.Ticket nursing = ticket(asha, 1, null);
        Activity history = host.drawer(home(), R.id.request_menu);

        assertTrue(history instanceof RequestHistory);
        List<String> texts = AppHost.visibleTexts(history);
        // Each ticket row shows its id and service, and the patient line is the name, a newline,
        // then gender and age in brackets.
        assertTrue(texts.toString(), texts.containsAll(List.of("Service Requested", String.valueOf(physio.id),
                "Physiotherapy", String.valueOf(nursing.id), "Nursing", "Asha Rao\n(Female,34)")));
    }

    @Test
    public void ticketDetailOpensFromTheListAndFromATicketPush() {
        Store.Patient asha = patient();
        Store.Ticket physio = ticket(asha, 2, null);
        HomeActivity home = home();
        Activity history = host.drawer(home, R.id.request_menu);
        // Tapping a ticket id expands its detail within the same history screen, which is why
        // texts are read from history.
        host.tap(history, String.valueOf(physio.id));
        List<String> texts = AppHost.visibleTexts(history);
        // The detail shows the price with two decimals, unlike the whole-rupee price on other
        // screens.
        assertTrue(texts.toString(), texts.containsAll(List.of("Physiotherapy", "₹700.00", "Report a problem")));
        host.tap(history, "Report a problem");
        assertEquals(FeedBackActivity.class.getName(), next(host.nextStarted()));

        // The comment's "::" separators become separate lines, and the third part is shown as
        // "Deposit:" plus its value, e.g. "Wheelchair\nFoldable, for a month\nDeposit:2000".
        Store.Ticket wheelchair = ticket(asha, 66, "Wheelchair::Foldable, for a month::2000");
        wheelchair.status = "Appointment booked";
        // A status push about a ticket opens that ticket's detail.
        Activity detail = push("status", "ticket", wheelchair.id, true);
        texts = AppHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of(String.valueOf(wheelchair.id), "Medical Equipment",
                "Wheelchair\nFoldable, for a month\nDeposit:2000")));
        host.tap(detail, "My Appointments");
        Intent appointments = host.nextStarted();
        assertEquals(MySubscriptionActivity.class.getName(), next(appointments));
        // The default of 1 makes a missing extra fail, so the flag really has to be 0.
        assertEquals(0, appointments.getIntExtra("flag", 1));
    }

    @Test
    public void aCallbackAboutAServiceReachesTheServerWithItsNote() {
        Store.Patient asha = patient();
        HomeActivity home = home();
        host.tap(home, "Physiotherapy");
        Activity description = host.follow(home);
        // The JS side asks for the assistance dialog for this service, and the callback option in
        // it opens the callback form.
        AppHost.js().showNeedAssistanceDialog(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.callback_ll).performClick();
        Activity callback = host.follow(description);
        assertTrue(callback instanceof RequestCallbackActivity);
        // The name is prefilled from the signed-in patient.
        assertEquals("Asha Rao", text(callback, R.id.name_et));
        type(callback, R.id.note_et, "Evenings only");
        host.tap(callback, "Request Callback");

        Map<String, String> sent = lastSent().values;
        // Type, service id, note, mobile and gender are all checked in one list, so a mismatch
        // shows every field together.
        assertEquals(List.of("service", "2", "Evenings only", asha.mobileNumber, "Female"), List.of(sent.get("type"),
                sent.get("serviceId"), sent.get("note"), sent.get("mobileNumber"), sent.get("gender")));
        // A successful request closes the callback form.
        assertTrue(callback.isFinishing());
    }

    @Test
    public void theLeadFormFromTheBookingWizardTheLabAndEquipmentSendsTheLead() {
        Store.Patient asha = patient();
        HomeActivity home = home();
        Activity lead = leadForm(home);
        assertTrue(lead instanceof LeadGenerationActivity);
        // The phone is prefilled from the signed-in patient.
        assertEquals(asha.mobileNumber, text(lead, R.id.et_leadgen_phone));
        type(lead, R.id.et_leadgen_splreq, "Night shifts");
        host.tap(lead, "Submit");
        Map<String, String> sent = lastSent().values;
        assertEquals(List.of("service", "6", "Night shifts", "Female", "34"), List.of(sent.get("type"),
                sent.get("serviceId"), sent.get("note"), sent.get("gender"), sent.get("age")));
        Activity thanks = host.follow(lead);
        assertTrue(thanks instanceof ThankYouLeadActivity);
        // The thank-you screen shows the id of the ticket the lead just created.
        assertEquals(String.valueOf(lastSent().id), text(thanks, R.id.thank_ticket_id_tv));

        host.tap(home, "Lab Tests");
        Activity description = host.follow(home);
        AppHost.js().navigateToBookingFlow(71, 1, 4, "Diagnostic");
        Activity lab = host.follow(description);
        View test = host.showing(lab, "Complete Blood Count");
        // Climbs from the text view that names the test to the nearest ancestor holding an add
        // button, which is that test's row.
        while (test.findViewById(R.id.diag_add) == null) {
            test = (View) test.getParent();
        }
        test.findViewById(R.id.diag_add).performClick();
        // The button that goes on with the chosen tests sits in the bottom holder, so it is looked
        // up there.
        lab.findViewById(R.id.bottomholeder).findViewById(R.id.addDiagnostic).performClick();
        lead = host.follow(lab);
        host.tap(lead, "Submit");
        sent = lastSent().values;
        // The description lists the chosen tests, each followed by a comma, e.g. one test gives
        // "Complete Blood Count,", and the price is sent as a decimal string.
        assertEquals(List.of("71", "Complete Blood Count,", "350.0"),
                List.of(sent.get("serviceId"), sent.get("description"), sent.get("labPackagePrice")));

        host.tap(home, "Medical Equipment");
        description = host.follow(home);
        AppHost.js().navigateToBookingFlow(66, 3, 6, null);
        Activity equipment = host.follow(description);
        host.tap(equipment, "Oxygen Concentrator");
        lead = host.follow(equipment);
        host.tap(lead, "Submit");
        // For equipment, the chosen item goes into the ticket's comment, not into its values.
        assertEquals(List.of("66", "Oxygen Concentrator"), List.of(lastSent().values.get("serviceId"), lastSent().comment));
    }

    @Test
    public void theLeadThankYouInvitesGoesToServicesAndHome() {
        patient();
        Activity lead = leadForm(home());
        host.tap(lead, "Submit");
        Activity thanks = host.follow(lead);
        // The thank-you screen names the service the lead was for.
        assertTrue(shows(thanks, "Trained Attendants"));

        host.tap(thanks, "Invite friends");
        Intent invite = host.nextStarted();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // The share text carries the current user's referral code.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(App.getCurrentUser().getReferral()));
        host.tap(thanks, "Explore other services");
        Intent services = host.nextStarted();
        assertEquals(DescriptionActivity.class.getName(), next(services));
        // Explore other services opens the description screen with a deep-link bundle and a fixed
        // service id, and closes the thank-you screen.
        assertEquals(2000, services.getBundleExtra("deep_link").getInt("service_id"));
        assertTrue(thanks.isFinishing());
        ((Toolbar) thanks.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.thank_menu, 0);
        // The toolbar's menu item opens the ad screen.
        assertEquals(AdActivity.class.getName(), next(host.nextStarted()));
    }

    @Test
    public void theLeadThankYouOpensWithoutANameOrAnEmail() {
        // Started directly with only a service, a mobile and a ticket id, and with nobody signed
        // in.
        Activity thanks = host.start(new Intent(host.app(), ThankYouLeadActivity.class)
                .putExtra("serviceName", "Trained Attendants").putExtra("mobile", "9876543210").putExtra("ticketId", "41"));
        // With no name or email, the name view holds only the newline that would sit between them.
        assertEquals("\n", text(thanks, R.id.thank_name));
        assertEquals("41", text(thanks, R.id.thank_ticket_id_tv));
    }

    @Test
    public void offersFromTheHomeCardListTheRunningOffersWithTheirEnd() {
        // No patient is signed in; the offers list still loads from the home card.
        Activity offers = offers(home());
        assertTrue(offers instanceof OffersActivity);
        List<String> texts = AppHost.visibleTexts(offers);
        assertTrue(texts.toString(), texts.containsAll(List.of("First nursing visit", "Physiotherapy at home",
                "Expires On 31 Dec'35")));
        // Not every offer in the store is listed; this one must be left out.
        assertFalse(texts.contains("Lab tests at home"));
    }

    @Test
    public void aCallbackOfferSendsTheNumberTheUserConfirms() {
        Store.Patient asha = patient();
        Activity offers = offers(home());
        host.tap(offers, "Physiotherapy at home");
        Activity offer = host.follow(offers);
        assertTrue(offer instanceof OfferCallBackActivity);
        assertTrue(shows(offer, "15% off a course of five physiotherapy sessions."));
        host.tap(offer, "Call me back");
        // Confirms the number shown in the call-me dialog.
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);

        Map<String, String> sent = lastSent().values;
        // The callback ticket carries the signed-in mobile, the offer's service id and the offer's
        // text as its description.
        assertEquals(List.of("callback", asha.mobileNumber, "2", "15% off a course of five physiotherapy sessions."),
                List.of(sent.get("type"), sent.get("mobileNumber"), sent.get("serviceId"), sent.get("description")));
        assertEquals("Thank you", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Closing the thank-you dialog also closes the offer screen.
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(offer.isFinishing());
    }

    @Test
    public void theThankYouAfterABookingInvitesOpensTheAppointmentsAndTheMenu() {
        Store.Patient asha = patient();
        HomeActivity home = home();
        host.tap(home, "Physiotherapy");
        Activity description = host.follow(home);
        AppHost.js().navigateToBookingFlow(2, 1, 1, null);
        // Picks the option to book for oneself in the dialog the booking flow opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.self_ll).performClick();
        Activity wizard = host.follow(description);
        host.tapFreeSlot(wizard);
        host.tap(wizard, "Book Appointment");
        // Paying later still completes the booking and starts the thank-you screen.
        host.tap(wizard, "Pay later");
        Activity thanks = host.follow(wizard);

        assertTrue(thanks instanceof ThankYouSubscriptionActivity);
        // The id view holds the appointment's id, so it is parsed to find the booked appointment
        // in the store.
        Store.Appointment booked = store.appointment(Long.parseLong(text(thanks, R.id.thank_ticket_id_tv)));
        assertEquals(asha.id, booked.patientId);
        List<String> texts = AppHost.visibleTexts(thanks);
        assertTrue(texts.toString(), texts.containsAll(List.of("Physiotherapy", "\u20b9 700", asha.mobileNumber)));
        // The name view starts with the patient's name, then a newline and the first line of the
        // chosen address.
        assertTrue(text(thanks, R.id.thank_name).startsWith("Asha Rao\n12 MG Road"));
        host.tap(thanks, "Invite friends");
        // The code shared here is a fixed prefix followed by the patient's id.
        assertTrue(host.nextStarted().getStringExtra(Intent.EXTRA_TEXT).contains("ASHAR" + asha.id));
        ((Toolbar) thanks.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.thank_menu, 0);
        assertEquals(AdActivity.class.getName(), next(host.nextStarted()));
        host.tap(thanks, "My Appointments");
        Intent appointments = host.nextStarted();
        assertEquals(AppointmentActivity2.class.getName(), next(appointments));
        // As with the ticket detail, the default of 1 makes a missing flag fail.
        assertEquals(0, appointments.getIntExtra("flag", 1));
    }

    @Test
    public void referAndEarnShowsAndSharesThePatientsCode() {
        Store.Patient asha = patient();
        HomeActivity home = home();
        // The JS offers call opens the refer-and-earn screen from home.
        js(home).navigateToOffers();
        Activity share = host.follow(home);
        assertTrue(share instanceof ShareEarnActivity);
        assertTrue(shows(share, "ASHAR" + asha.id));
        assertTrue(shows(share, "Invite your friends: they get Rs.100 off their first visit at home, and so do you."));

        host.tap(share, "Share");
        Intent sent = host.nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("ASHAR" + asha.id));

        host.tap(share, "Apply");
        // An empty code is refused with an error on the field, before anything is sent.
        assertEquals("Please Enter Referral Code", error(share, R.id.et_referral_code));
        type(share, R.id.et_referral_code, "RAVI100002");
        host.tap(share, "Apply");
        // Before the patient has a wallet, applying a code asks about the wallet first.
        assertEquals("Wallet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent wallet = host.nextStarted();
        assertEquals(WalletActivity.class.getName(), next(wallet));
        // The wallet screen is told the patient has none yet.
        assertEquals("no", wallet.getStringExtra("hasWallet"));

        // Opens a wallet tied to the patient, so the codes that follow reach the server's checks.
        store.wallets.open(asha.mobileNumber, asha.emailId, asha.name, true).patientId = asha.id;
        // A code that matches no patient is refused.
        type(share, R.id.et_referral_code, "ASHAR1");
        host.tap(share, "Apply");
        assertEquals("Invalid referral code.", ShadowToast.getTextOfLatestToast());
        type(share, R.id.et_referral_code, "ASHAR" + asha.id);
        // The patient's own code is refused too.
        host.tap(share, "Apply");
        assertEquals("You cannot apply your own referral code.", ShadowToast.getTextOfLatestToast());
        Store.Patient ravi = store.addPatient("Ravi Kumar", String.valueOf(9322000000L + NUMBERS.incrementAndGet()), "ravi@example.org", "Male", 61);
        // A code made the same way for another patient is accepted.
        type(share, R.id.et_referral_code, "RAVIK" + ravi.id);
        host.tap(share, "Apply");
        assertTrue(shows(share, "Referral code applied."));
    }

    @Test
    public void paymentsFromTheDrawerShowsTheWalletWhatIsDueAndItsThreeTabs() {
        Store.Patient asha = patient();
        // An unpaid future visit, so the screen has an amount due to show.
        store.addAppointment(asha, 2, "2099-01-10 10:00:00", address);
        Wallets.Wallet wallet = store.wallets.open(asha.mobileNumber, asha.emailId, asha.name, true);
        wallet.patientId = asha.id;
        // The wallet balance shown must be this value, written as "Rs. 250.0".
        wallet.cash = 250;
        Activity payments = host.drawer(home(), R.id.payment_menu);
        assertTrue(payments instanceof MySubscriptionActivity);
        List<String> texts = AppHost.visibleTexts(payments);
        assertTrue(texts.toString(), texts.containsAll(List.of("Payments", "RECENT TRANSACTION", "Payment History",
                "Bill History", "Rs. 250.0", "Pay now", "Rs. 700", "Advance paid Rs. 0")));
    }

    @Test
    public void theOfflineBannerShowsOnTheFourScreensThatListen() {
        Store.Patient asha = patient();
        HomeActivity home = home();
        // The four screens are opened one after another from the same home screen, and the last
        // one comes from a tapped feedback push.
        Activity[] screens = {feedbackForm(home), host.drawer(home, R.id.payment_menu), leadForm(home),
                push("feedback", "appointment", visit(asha).id, true)};
        for (Activity screen : screens) {
            host.network(false);
            assertTrue(screen.toString(), shows(screen, "No internet connection"));
            // Losing the network also clears the app-wide flag, not just the banner.
            assertFalse(App.isNetAvailable);
            host.network(true);
            // The banner must go away once the network is back.
            assertFalse(shows(screen, "No internet connection"));
        }
    }

    @Test
    public void aServiceReviewFromTheJsGoesThroughFeedbackApi() {
        Store.Patient asha = patient();
        HomeActivity home = home();
        // The JS review call opens the review screen for this service.
        js(home).navigateToReview(2);
        Activity review = host.follow(home);
        assertTrue(review instanceof GiveFeedback);
        ((RatingBar) review.findViewById(R.id.give_feedback_rating)).setRating(4);
        type(review, R.id.give_feedback_comment, "Very patient therapist");
        host.tap(review, "Submit");

        Map<String, String> sent = lastSent().values;
        // The description joins the service name, the rating over five and the comment, e.g.
        // "Physiotherapy 4/5 Very patient therapist".
        assertEquals(List.of("feedback", "4", "Physiotherapy 4/5 Very patient therapist", String.valueOf(asha.id)),
                List.of(sent.get("type"), sent.get("rating"), sent.get("description"), sent.get("patientId")));
        // Submitting closes the review screen.
        assertTrue(review.isFinishing());
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // Returns null when the field has no error, so a field without one can be told apart from
        // a wrong message.
        return error == null ? null : error.toString();
    }

    /** A guest's way to the feedback form: contact us, then "Write to us". */
    private Activity guestFeedbackForm() {
        // No patient is signed in, so the form asks for the guest's name and phone.
        HomeActivity home = home();
        js(home).navigateToContactUs();
        Activity contact = host.follow(home);
        host.tap(contact, "Write to us");
        Activity feedback = host.follow(contact);
        return feedback;
    }

    @Test
    public void theFeedbackFormWantsNotesAndAGuestsThreeLetterNameAndTenCharacterPhone() {
        Activity feedback = guestFeedbackForm();
        int sent = store.tickets().size();

        host.tap(feedback, "Submit");
        // The notes are checked first, and a missing note gives a toast, not a field error.
        assertEquals("Please enter some notes.", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feedback_notes, "The bill was wrong");
        type(feedback, R.id.et_feedback_phone, "98765");
        host.tap(feedback, "Submit");
        // A five-digit phone is rejected with an error on the phone field.
        assertEquals("Please enter a valid 10 digit phone number", error(feedback, R.id.et_feedback_phone));
        type(feedback, R.id.et_feedback_phone, "9876543210");
        type(feedback, R.id.et_feedback_name, "Al");
        host.tap(feedback, "Submit");
        // A two-letter name is rejected, and no ticket is stored by any of these tries.
        assertEquals("Please enter your name that is at least 3 char long", error(feedback, R.id.et_feedback_name));
        assertEquals(sent, store.tickets().size());

        type(feedback, R.id.et_feedback_name, "Ali");
        host.tap(feedback, "Submit");
        Map<String, String> values = lastSent().values;
        // With no spinner touched, the description gets "App" before the notes.
        assertEquals(List.of("Ali", "9876543210", "App The bill was wrong"),
                List.of(values.get("name"), values.get("mobileNumber"), values.get("description")));
    }

    @Test
    public void aGuestsFeedbackThatFailsToGoClosesItsProgress() {
        Activity feedback = guestFeedbackForm();
        type(feedback, R.id.et_feedback_notes, "The bill was wrong");
        type(feedback, R.id.et_feedback_phone, "9876543210");
        type(feedback, R.id.et_feedback_name, "Ali");
        int sent = store.tickets().size();
        // All fields are valid here, so only the failed request keeps the ticket from being
        // stored.
        offline(() -> host.tap(feedback, "Submit"));

        assertEquals(sent, store.tickets().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLeadFormMarksEachBadFieldAndSendsNothing() {
        patient();
        Activity lead = leadForm(home());
        int sent = store.tickets().size();
        type(lead, R.id.et_leadgen_name, "Al");
        type(lead, R.id.et_leadgen_email, "asha@");
        type(lead, R.id.et_leadgen_phone, "98765");
        type(lead, R.id.et_leadgen_age, "");
        // Every field here is wrong, and the age field is empty.
        host.tap(lead, "Submit");

        // Each bad field gets its own error from a single Submit, not just the first one.
        assertEquals("Please enter your name that is at least 3 char long", error(lead, R.id.et_leadgen_name));
        assertEquals("Please enter a valid email id like example@gmail.com", error(lead, R.id.et_leadgen_email));
        assertEquals("Please enter a valid 10 digit phone number", error(lead, R.id.et_leadgen_phone));
        assertEquals("Please enter correct age.", error(lead, R.id.et_leadgen_age));
        assertEquals(sent, store.tickets().size());
        // The form stays open so the user can correct the fields.
        assertFalse(lead.isFinishing());
    }

    @Test
    public void theOfferCallbackWantsATenCharacterNumber() {
        Activity offers = offers(home());
        host.tap(offers, "Physiotherapy at home");
        Activity offer = host.follow(offers);
        int sent = store.tickets().size();
        host.tap(offer, "Call me back");
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = dialog.findViewById(R.id.callme_mobile);
        number.setText("98765");
        // Clicks the dialog's button directly, then settles, so the check runs while the dialog is
        // still up.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        assertEquals("Please enter Correct Number", number.getError().toString());
        // A short number keeps the dialog open with an error on its field, and nothing is sent.
        assertTrue(dialog.isShowing());
        assertEquals(sent, store.tickets().size());
    }

    @Test
    public void callbacksTheServerRefusesTellTheUserOrCloseTheOffer() {
        patient();
        HomeActivity home = home();
        host.tap(home, "Physiotherapy");
        Activity description = host.follow(home);
        AppHost.js().showNeedAssistanceDialog(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.callback_ll).performClick();
        Activity callback = host.follow(description);
        // The ticket count is taken once and checked after both refused requests.
        int sent = store.tickets().size();
        // Ten digits with a space inside are refused, and the form shows the message and stays
        // open.
        type(callback, R.id.phone_et, "98765 4321");
        host.tap(callback, "Request Callback");
        assertTrue(shows(callback, "Please enter a valid 10 digit mobile number"));
        assertFalse(callback.isFinishing());

        Activity offers = offers(home);
        host.tap(offers, "Physiotherapy at home");
        Activity offer = host.follow(offers);
        host.tap(offer, "Call me back");
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.callme_mobile)).setText("98765-4321");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(offer.isFinishing());
        assertEquals(sent, store.tickets().size());
    }

    @Test
    public void anOfferWithABlankLinkOpensItsCallbackScreen() {
        // An offer whose link is only a space.
        store.addOffer("Nursing for elders", "A month of visits at 10% off.", "Call me", 1, " ");
        try {
            Activity offers = offers(home());
            host.tap(offers, "Nursing for elders");
            // A blank link counts as no link, so the callback screen opens.
            assertEquals(OfferCallBackActivity.class.getName(), next(host.nextStarted()));
        } finally {
            // Withdrawn in finally, so the offer is gone from the store for later tests even if an
            // assertion fails.
            store.withdrawOffer("Nursing for elders");
        }
    }
}

/*
 * Robolectric tests that drive the app's booking flows the way a user would, by tapping shown
 * views by their text, and check both the screens and the records the app leaves in the server's
 * Store. Each test gets a fresh AppHost from setUp, seeds the Store with patients, addresses and
 * passwords, then uses host.launch and host.follow to move from one started activity to the next.
 * homeOf signs a patient in before launch, and book taps a home tile and calls the page's bridge
 * method that starts the booking. The guest helpers must run in order: guestAtSlots (which calls
 * giveCurrentAddress), then givePhone, then giveDetails. shown and the equipment tests read the id
 * printed after a label on screen and look that record up in the Store, so assertions check what
 * the app actually booked.
 */
package com.weldenex.alnenix;

import static com.weldenex.alnenix.AppHost.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.appindexing.AppIndex;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.activities.LeadGenerationActivity;
import com.weldenex.alnenix.activities.LoginRegisterActivity;
import com.weldenex.alnenix.activities.NoTimeslotRequestActivity;
import com.weldenex.alnenix.activities.PaymentActionActivity;
import com.weldenex.alnenix.activities.RequestCallbackActivity;
import com.weldenex.alnenix.activities.ThankYouLeadActivity;
import com.weldenex.alnenix.activities.ThankYouSubscriptionActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.CardPaymentFragment;
import com.weldenex.alnenix.fragment.EquipmentFragment;
import com.weldenex.alnenix.fragment.OTPAppointmentFragment;
import com.weldenex.alnenix.fragment.OrderFragment;
import com.weldenex.alnenix.fragment.PatientDetailsFragment;
import com.weldenex.alnenix.fragment.RentalDateFragment;
import com.weldenex.alnenix.fragment.ServiceDetailFragment;
import com.weldenex.alnenix.fragment.TimeSlotFragment;
import com.weldenex.alnenix.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** A service's description, the booking wizard for each kind of service, and what follows a booking. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Rebuilt in setUp before every test, so no activity, dialog or recorded call from one test is
     * seen by the next.
     */
    private AppHost host;
    /**
     * JUnit creates a new instance for each test, so this is read again per test; tests add
     * patients to it and later read back the appointments and tickets the app created.
     */
    private final Store store = AppHost.server().store();

    @Before
    public void setUp() {
        host = new AppHost();
        // Written before any test launches the app, so every launch starts with the same stored
        // value for this preference.
        App.getPref().put("splash_check", "YES");
    }

    /**
     * Set by homeOf to the patient it creates; it stays null in the guest tests, which never call
     * homeOf.
     */
    private Store.Patient patient;

    /** A patient with a home in Bangalore, signed in, on the home screen. */
    private Activity homeOf(String name, String phone, String gender) {
        // Uses a served Bangalore locality; noFreeSlotLeadsToASlotRequest calls the five-argument
        // form with a Delhi address instead.
        return homeOf(name, phone, gender, "Indiranagar", "Bangalore");
    }

    private Activity homeOf(String name, String phone, String gender, String locality, String city) {
        patient = store.addPatient(name, phone, name.split(" ")[0].toLowerCase() + "@example.org", gender, 40);
        // The address is labelled "home" and carries coordinates, which the booking later shows as
        // the patient's locality.
        store.addAddress(patient, "home", "12, 4th Cross", locality, city, "560038", 12.97, 77.64);
        // Signing in must come before launch so the home screen opens as this patient rather than
        // as a guest.
        host.signIn(patient);
        return host.follow(host.launch());
    }

    /** Taps a home tile, then (as the page's JS) its Book button: the screen the booking starts on. */
    private Activity book(Activity home, String tile, int serviceId, int type, int tag) {
        // The tile tap starts the description page, which follow returns.
        tap(home, tile);
        Activity description = host.follow(home);
        // Calls the bridge method the page's script calls on its Book button; the ids, e.g. 2, 1,
        // 1 for physiotherapy, match the launch props checked in
        // serviceTileOpensItsDescriptionPageWithTheService.
        AppHost.js().navigateToBookingFlow(serviceId, type, tag, null);
        // Returns the description, not the wizard: callers either tap a patient choice there or
        // follow it to get the wizard it started.
        return description;
    }

    // ------------------------------------------------------------------ the user's taps

    /**
     * Taps the shown view with this text on the activity or its latest dialog: the view itself or
     * its nearest clickable parent, or the row of a list it stands in.
     */
    private void tap(Activity activity, String text) {
        // The activity's own window is searched first, so a view behind a dialog wins over the
        // same text in the dialog.
        View view = AppHost.showing(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is searched only when nothing matched and it is still showing, so a
        // dismissed dialog is never tapped.
        if (view == null && dialog != null && dialog.isShowing()) {
            view = AppHost.showing(dialog.getWindow().getDecorView(), text);
        }
        // On failure the message lists every visible text, which shows what screen the flow
        // actually reached.
        assertNotNull("no \"" + text + "\" on screen: " + AppHost.visibleTexts(activity), view);
        tap(view);
    }

    private void tap(View view) {
        // Climbs from the matched text to the first clickable ancestor; the loop ends at the top
        // of the view tree, where the parent is no longer a View.
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            // A row inside a list is clicked through the list, since performItemClick fires the
            // list's item listener, which a click on the row's own view would not reach.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                // settle runs after each tap so the next lookup sees the screen the tap produced.
                host.settle();
                return;
            }
            view = parent;
        }
        // performClick would run the listener even on a disabled view, so this check keeps tests
        // from pressing what a user could not.
        assertTrue("not enabled: " + view, view.isEnabled());
        view.performClick();
        host.settle();
    }

    /** Taps the button with this text in the row that shows label. */
    private void tapIn(Activity activity, String label, String button) {
        // The label must be shown; the search then widens outward one ancestor at a time.
        View row = AppHost.showing(activity.getWindow().getDecorView(), label);
        View found = null;
        // Stopping at the first ancestor that contains the button finds the Add in the same row as
        // the label, not the first Add on the screen.
        while (found == null && row.getParent() instanceof View) {
            row = (View) row.getParent();
            found = AppHost.showing(row, button);
        }
        tap(found);
    }

    /**
     * Sets the text directly without key events, then settles so listeners on the field, such as a
     * list filter, have acted before the next step.
     */
    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        host.settle();
    }

    /** The calendar's day view of that date (a MaterialCalendarView DayView), or null. */
    private static View dayOf(View view, Calendar date) {
        // A day cell is recognised by being a CheckedTextView whose class is named DayView; its
        // date is read through reflection on getDate.
        if (view instanceof CheckedTextView && view.getClass().getSimpleName().equals("DayView")) {
            try {
                Method getDate = view.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                // CalendarDay.from drops the time of day, so a Calendar taken at any hour matches
                // its day cell.
                if (CalendarDay.from(date).equals(getDate.invoke(view))) {
                    return view;
                }
            } catch (ReflectiveOperationException e) {
                // A missing or failing getDate is a broken lookup rather than a non-match, so it
                // fails the test instead of returning null.
                throw new IllegalStateException(e);
            }
        }
        // Depth-first over children; the loop condition skips leaves, and the first matching cell
        // found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dayOf(((ViewGroup) view).getChildAt(i), date);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Calendar daysFromToday(int days) {
        // Counts from the current time in the default time zone; add rolls over months, so 2 near
        // a month's end lands in the next month and -1 gives yesterday.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    private static Fragment step(Activity activity) {
        // The fragment now in main_container is the wizard's current step; tests check its class
        // to know which step is showing.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void menu(Activity activity, int item) {
        Toolbar toolbar = activity.findViewById(R.id.tool_bar_white);
        // performIdentifierAction returns false when no menu item handles this id, so a missing or
        // hidden item fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
    }

    /**
     * A guest books physiotherapy for a patient of that gender at the phone's current location
     * (Koramangala, as the phone's geocoder knows it): the wizard at its slot step.
     */
    private Activity guestAtSlots(String gender) {
        Activity description = book(host.follow(host.launch()), "Physiotherapy", 2, 1, 1);
        tap(description, gender);
        Activity wizard = host.follow(description);
        giveCurrentAddress(wizard);
        assertTrue(step(wizard) instanceof TimeSlotFragment);
        return wizard;
    }

    /** On the address step, the guest takes the phone's current location and adds the house. */
    private void giveCurrentAddress(Activity wizard) {
        // The location is set before the tap so the address the app reads resolves to Koramangala,
        // a served area.
        host.locateAt("Koramangala", "Bangalore", "560034", 12.935, 77.624);
        // The first tap only asks for the location permission; after it is granted the second tap
        // actually takes the location.
        tap(wizard, "Use my current location");
        host.answerPermissions(wizard, true);
        tap(wizard, "Use my current location");
        // The house detail is typed after the location is taken, then Proceed moves on to the slot
        // step.
        type(wizard, R.id.edt_complete_address, "221B, 5th Block");
        tap(wizard, "Proceed");
    }

    /** From the slot step, the guest picks a slot and gives a phone number. */
    private void givePhone(Activity wizard, String phone) {
        // The free slot opens the phone dialog, found by its fragment tag "phone".
        host.tapFreeSlot(wizard);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) wizard).getSupportFragmentManager().findFragmentByTag("phone");
        ((TextView) dialog.getView().findViewById(R.id.mobile_et)).setText(phone);
        // Tapped through tap(View), so the proceed button must be enabled.
        tap(dialog.getView().findViewById(R.id.bt_phone_proceed));
    }

    /**
     * Fills the patient details step and submits; the flat line is always the same.
     */
    private void giveDetails(Activity wizard, String name, String email) {
        type(wizard, R.id.name_et, name);
        type(wizard, R.id.email_et, email);
        type(wizard, R.id.flat_et, "Flat 4, Lake View");
        tap(wizard, "Continue");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void visitIsBookedFromItsTileThroughSlotAndConfirm() {
        // A signed-in patient booking for themselves: the slot step shows Morning slots and a
        // price of INR 700, and the booked record carries that patient, service 2, cost 700 and
        // the clinician shown on screen.
        Activity home = homeOf("Asha Rao", "9876500101", "Female");
        Activity description = book(home, "Physiotherapy", 2, 1, 1);
        tap(description, "Myself");
        Activity wizard = host.follow(description);
        assertTrue(wizard instanceof CreateAppointmentActivity);

        List<String> slots = visibleTexts(wizard);
        assertTrue(slots.toString(), slots.contains("Morning"));
        host.tapFreeSlot(wizard);
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("INR 700/-"));
        tap(wizard, "Book Appointment");

        List<String> details = visibleTexts(wizard);
        // shown reads the id printed after "Appointment Id", so the record checked is the one the
        // app itself reports.
        Store.Appointment booked = shown(wizard);
        assertEquals(patient.id, booked.patientId);
        assertEquals(2, booked.serviceId);
        assertEquals(700, booked.cost);
        assertEquals("Dr. Kavya Menon", booked.clinicianName);
        assertTrue(details.toString(), details.contains("Dr. Kavya Menon"));
    }

    /**
     * The description page is a ReactRootView, first child of the content view, whose launch
     * options carry the service's name, id, type and tag.
     */
    @Test
    public void serviceTileOpensItsDescriptionPageWithTheService() {
        Activity home = host.follow(host.launch());
        tap(home, "Physiotherapy");
        Activity description = host.follow(home);

        assertTrue(description instanceof DescriptionActivity);
        ReactRootView page = (ReactRootView) ((ViewGroup) description.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("patientApp_v3", page.getJSModuleName());
        Bundle props = page.getLaunchOptions();
        assertEquals("Physiotherapy", props.getString("service_name"));
        assertEquals(2, props.getInt("service_id"));
        assertEquals(1, props.getInt("service_type"));
        assertEquals(1, props.getInt("service_tag"));
        assertEquals("Physiotherapy", props.getString("servicetype_name"));
    }

    /**
     * Counts the recorded indexing calls first, so exactly one new call appears when the page
     * opens: a "start " call naming the service, and closing the page ends with an "end " call.
     */
    @Test
    public void descriptionPageIsIndexedWhileItIsShown() {
        Activity home = host.follow(host.launch());
        int before = AppIndex.AppIndexApi.getRecordedCalls().size();
        tap(home, "Nursing");
        Activity description = host.follow(home);
        List<String> calls = AppIndex.AppIndexApi.getRecordedCalls();
        assertEquals(before + 1, calls.size());
        assertTrue(calls.get(before), calls.get(before).startsWith("start "));
        assertTrue(calls.get(before), calls.get(before).contains("Nursing Service from Carewell"));

        host.back(description);
        calls = AppIndex.AppIndexApi.getRecordedCalls();
        assertTrue(calls.toString(), calls.get(calls.size() - 1).startsWith("end "));
    }

    /**
     * After the wizard is left, back on the description asks to confirm; "Back" keeps the page
     * open, while "Yes, cancel" opens a reasons dialog, tagged "dialog", whose send leads to a
     * callback offer for service 1.
     */
    @Test
    public void backOnTheDescriptionAfterAnUnfinishedBookingAsksWhy() {
        Activity home = homeOf("Meena Iyer", "9876500111", "Female");
        Activity description = book(home, "Nursing", 1, 1, 2);
        Activity wizard = host.follow(description);
        assertTrue(wizard instanceof CreateAppointmentActivity);
        assertEquals(description, host.back(wizard));

        host.back(description);
        assertNotNull(AppHost.showing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Do you want to cancel this booking?"));
        tap(description, "Back");
        assertFalse(description.isFinishing());
        host.back(description);
        tap(description, "Yes, cancel");
        DialogFragment reasons = (DialogFragment) ((FragmentActivity) description).getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(reasons.getDialog().isShowing());
        // The reason is chosen with host.touch rather than tap, so it is reached through a touch
        // event, not performClick.
        host.touch(AppHost.showing(reasons.getDialog().getWindow().getDecorView(), "Booking not easy"));
        tap(reasons.getView().findViewById(R.id.btn_feedback_send));
        tap(description, "Request a callback");
        Intent callback = host.nextStarted();
        assertEquals(RequestCallbackActivity.class.getName(), callback.getComponent().getClassName());
        assertEquals(1, callback.getIntExtra("service_id", 0));
    }

    /**
     * Choosing a family member opens LoginRegisterActivity; picking the member finishes it, and
     * the wizard it started opens straight on the slot step with that member's name and locality
     * in the order.
     */
    @Test
    public void bookingForAFamilyMemberGoesOnAsThatMemberAfterTheChoice() {
        Store.Patient owner = store.addPatient("Ravi Kumar", "9876500121", "ravi.k@example.org", "Male", 45);
        store.addAddress(owner, "home", "3, MG Road", "Ashok Nagar", "Bangalore", "560025", 12.97, 77.6);
        Store.Patient mother = store.addFamilyMember(owner, "Mother", "Lakshmi Kumar", "9876500122", "lakshmi@example.org", "Female", 68);
        store.addAddress(mother, "home", "7, Temple Road", "Malleshwaram", "Bangalore", "560003", 13.0, 77.57);
        host.signIn(owner);
        Activity home = host.follow(host.launch());
        Activity description = book(home, "Physiotherapy", 2, 1, 1);
        tap(description, "A family member");
        Activity choice = host.follow(description);
        assertTrue(choice instanceof LoginRegisterActivity);

        tap(choice, "Lakshmi Kumar");
        assertTrue(choice.isFinishing());
        // The wizard is started by the choice screen as it finishes, so it is followed from
        // host.finished(choice).
        Activity wizard = host.follow(host.finished(choice));
        assertTrue(wizard instanceof CreateAppointmentActivity);
        assertTrue(step(wizard) instanceof TimeSlotFragment);
        host.tapFreeSlot(wizard);
        List<String> order = visibleTexts(wizard);
        assertTrue(order.toString(), order.contains("Lakshmi Kumar"));
        assertTrue(order.toString(), order.toString().contains("Malleshwaram"));
    }

    @Test
    public void guestAskedToLogInOnTheDescriptionPageBooksItsServiceAfterwards() {
        Store.Patient known = store.addPatient("Kiran Das", "9876500231", "kiran@example.org", "Male", 41);
        known.password = "secret56";
        Activity home = host.follow(host.launch());
        tap(home, "Nursing");
        Activity description = host.follow(home);
        AppHost.js().doLogin(100);
        Activity login = host.follow(description);
        type(login, R.id.et_phone_number, "9876500231");
        type(login, R.id.et_password, "secret56");
        tap(login.findViewById(R.id.btn_login));
        assertEquals(description, host.finished(login));

        Intent wizard = host.nextStarted();
        assertEquals(CreateAppointmentActivity.class.getName(), wizard.getComponent().getClassName());
        // service_tag is read as a String while service_id and service_type are ints, so each is
        // read with the extra type the wizard carries.
        assertEquals(Arrays.asList(1, 1, "Nursing Visit", "2"), Arrays.asList(wizard.getIntExtra("service_id", 0),
                wizard.getIntExtra("service_type", 0), wizard.getStringExtra("servicetype_name"), wizard.getStringExtra("service_tag")));
        // No second start proves the wizard was launched only once after login.
        assertEquals(null, host.nextStarted());
        assertEquals(String.valueOf(known.id), App.getCurrentUser().getPatientid());
    }

    @Test
    public void needAssistanceOffersACallbackForTheService() {
        Activity home = homeOf("Asha Rao", "9876500131", "Female");
        Activity description = book(home, "Physiotherapy", 2, 1, 1);
        tap(description, "Myself");
        Activity wizard = host.follow(description);
        host.tapFreeSlot(wizard);
        tap(wizard, "Need assistance?");
        tap(wizard, "Request a callback");

        Intent callback = host.nextStarted();
        assertEquals(RequestCallbackActivity.class.getName(), callback.getComponent().getClassName());
        assertEquals(2, callback.getIntExtra("service_id", 0));
        assertEquals("male", callback.getStringExtra("gender"));
    }

    @Test
    public void nursingVisitIsBookedWithTheSubServicesPicked() {
        Activity home = homeOf("Gopal Rao", "9876500141", "Male");
        Activity wizard = host.follow(book(home, "Nursing", 1, 1, 2));
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("Catheter Care"));
        type(wizard, R.id.city_view, "care");
        assertFalse(visibleTexts(wizard).contains("Wound Dressing"));
        type(wizard, R.id.city_view, "");
        tapIn(wizard, "Injection Care", "Add");
        tapIn(wizard, "Wound Dressing", "Add");
        assertTrue(visibleTexts(wizard).contains("2 item selected"));
        tap(wizard, "Continue");
        host.tapFreeSlot(wizard);
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("INR 1150/-"));
        tap(wizard, "Proceed");

        List<String> details = visibleTexts(wizard);
        Store.Appointment booked = shown(wizard);
        assertEquals(1, booked.serviceId);
        assertEquals(1150, booked.cost);
        assertEquals(Arrays.asList("NS101", "NS102"), booked.subServices);
        // The details screen shows the chosen sub-services as one text, joined by a line break.
        assertTrue(details.toString(), details.contains("Injection Care\nWound Dressing"));
    }

    @Test
    public void nursingPromoPriceStaysWhenTheAppComesBack() {
        Activity home = homeOf("Gopal Rao", "9876500142", "Male");
        Activity wizard = host.follow(book(home, "Nursing", 1, 1, 2));
        tapIn(wizard, "Injection Care", "Add");
        tapIn(wizard, "Wound Dressing", "Add");
        tap(wizard, "Continue");
        host.tapFreeSlot(wizard);
        type(wizard, R.id.promoText, "FIRSTCARE");
        tap(wizard, "Apply");
        host.toBackground(wizard);
        host.toForeground(wizard);
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("INR 950/-"));
        tap(wizard, "Proceed");

        List<String> details = visibleTexts(wizard);
        Store.Appointment booked = shown(wizard);
        assertEquals("FIRSTCARE", booked.promo);
        assertEquals(200, booked.discount);
        assertTrue(details.toString(), details.contains(wizard.getString(R.string.indian_rupees) + " 950"));
    }

    @Test
    public void equipmentListShowsTheCityPricesAndLeadsToRentalDates() {
        Activity home = homeOf("Farah Khan", "9876500151", "Female");
        Activity wizard = host.follow(book(home, "Medical Equipment", 66, 3, 6));
        assertTrue(step(wizard) instanceof EquipmentFragment);
        List<String> list = visibleTexts(wizard);
        assertTrue(list.toString(), list.contains("Rent \u20b9 60\n per day"));
        assertTrue(list.toString(), list.contains("Rent \u20b9 On Request\n per day"));

        tap(wizard, "Oxygen Concentrator");
        Intent lead = host.nextStarted();
        assertEquals(LeadGenerationActivity.class.getName(), lead.getComponent().getClassName());
        assertEquals("Oxygen Concentrator", lead.getStringExtra("equiplist"));
        tap(wizard, "Wheelchair");
        assertTrue(step(wizard) instanceof RentalDateFragment);
    }

    @Test
    public void equipmentIsOrderedFromARentalDateForADuration() {
        Activity home = homeOf("Farah Khan", "9876500161", "Female");
        Activity wizard = host.follow(book(home, "Medical Equipment", 66, 3, 6));
        tap(wizard, "Wheelchair");
        Calendar start = daysFromToday(2);
        // Two days ahead is used because only today and later are enabled on the calendar.
        tap(dayOf(wizard.getWindow().getDecorView(), start));
        tap(wizard.findViewById(R.id.duration_edittext));
        tap(wizard, "15 days");
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        tap(wizard, "Continue");
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("INR 900/-"));
        tap(wizard, "Order Equipment");

        List<String> details = visibleTexts(wizard);
        // The order id is the text shown right after the "Order Id" label.
        Store.Ticket order = store.ticket(Long.parseLong(details.get(details.indexOf("Order Id") + 1)));
        assertEquals(patient.id, (long) order.patientId);
        assertEquals("EQ502", order.equipmentCode);
        assertEquals(15, order.days);
        assertEquals(900, order.cost);
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(start.getTime()), order.startDate);
        assertTrue(details.toString(), details.contains("for 15 days"));

        menu(wizard, R.id.menu_cancel_order);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("cancelled", order.status);
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("Order cancelled successfully"));
    }

    @Test
    public void promoCodeLowersTheBookedPrice() {
        Activity home = homeOf("Asha Rao", "9876500171", "Female");
        Activity description = book(home, "Physiotherapy", 2, 1, 1);
        tap(description, "Myself");
        Activity wizard = host.follow(description);
        host.tapFreeSlot(wizard);
        type(wizard, R.id.promoText, "PHYSIO15");
        tap(wizard, "Apply");
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("INR 595/-"));
        tap(wizard, "Book Appointment");

        List<String> details = visibleTexts(wizard);
        Store.Appointment booked = shown(wizard);
        assertEquals("PHYSIO15", booked.promo);
        assertEquals(105, booked.discount);
        assertTrue(details.toString(), details.contains(wizard.getString(R.string.indian_rupees) + " 595"));
    }

    /** Books a physiotherapy visit in the first free slot as the signed-in patient; the wizard shows its details. */
    private Activity bookedVisit(String name, String phone) {
        Activity home = homeOf(name, phone, "Female");
        Activity description = book(home, "Physiotherapy", 2, 1, 1);
        tap(description, "Myself");
        Activity wizard = host.follow(description);
        host.tapFreeSlot(wizard);
        tap(wizard, "Book Appointment");
        // After booking, the wizard shows ServiceDetailFragment, whose menu and buttons the
        // following tests use.
        assertTrue(step(wizard) instanceof ServiceDetailFragment);
        return wizard;
    }

    private Store.Appointment shown(Activity wizard) {
        List<String> details = visibleTexts(wizard);
        // Relies on the id being the visible text just after its "Appointment Id" label in
        // visibleTexts order.
        return store.appointment(Long.parseLong(details.get(details.indexOf("Appointment Id") + 1)));
    }

    @Test
    public void bookedVisitIsRescheduledToAnotherSlot() {
        Activity wizard = bookedVisit("Nisha Das", "9876500181");
        Store.Appointment booked = shown(wizard);
        String before = booked.startDateTime;
        menu(wizard, R.id.menu_edit);
        tap(wizard, "Reschedule appointment");
        String to = host.tapFreeSlot(wizard);
        assertEquals("Reschedule Appointment", ((TextView) wizard.findViewById(R.id.proceed)).getText().toString());
        tap(wizard.findViewById(R.id.proceed));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);

        assertFalse(before.equals(booked.startDateTime));
        assertTrue(booked.startDateTime, booked.startDateTime.endsWith(" " + to + ":00"));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void bookedDetailsShareCancelAndPay() {
        Activity wizard = bookedVisit("Rekha Pillai", "9876500191");
        Store.Appointment booked = shown(wizard);

        menu(wizard, R.id.menu_share);
        Intent share = host.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("booked Physiotherapy"));

        tap(wizard, "Pay now");
        Intent pay = host.nextStarted();
        assertEquals(PaymentActionActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(700.0, pay.getDoubleExtra("amount", 0), 0);
        assertEquals(String.valueOf(booked.id), pay.getStringExtra("appointmentId"));
        assertEquals(1, pay.getIntExtra("serviceTypeId", 0));

        menu(wizard, R.id.menu_edit);
        tap(wizard, "Cancel appointment");
        assertEquals("cancelled", booked.status);
        assertTrue(visibleTexts(wizard).contains("cancelled"));
    }

    @Test
    public void payLaterThanksWithTheBooking() {
        Activity wizard = bookedVisit("Kiran Bedi", "9876500201");
        Store.Appointment booked = shown(wizard);
        tap(wizard, "Pay later");
        Activity thanks = host.follow(wizard);
        assertTrue(thanks instanceof ThankYouSubscriptionActivity);
        List<String> shown = visibleTexts(thanks);
        assertTrue(shown.toString(), shown.contains(String.valueOf(booked.id)));
        assertTrue(shown.toString(), shown.contains("Physiotherapy"));
        assertTrue(shown.toString(), shown.contains(thanks.getString(R.string.indian_rupees) + " 700"));
    }

    @Test
    public void noFreeSlotLeadsToASlotRequest() {
        Activity home = homeOf("Priya Sharma", "9876500211", "Female", "Saket", "Delhi");
        Activity description = book(home, "Physiotherapy", 2, 1, 1);
        tap(description, "Myself");
        Activity wizard = host.follow(description);
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("No slot is free on this day."));
        tap(wizard, "Request a slot");
        Activity request = host.follow(wizard);
        assertTrue(request instanceof NoTimeslotRequestActivity);
        tap(request, "Submit request");

        Activity thanks = host.follow(request);
        assertTrue(thanks instanceof ThankYouLeadActivity);
        // The lead is taken as the last ticket in the Store, so it must be the newest ticket
        // created.
        Store.Ticket lead = store.tickets().get(store.tickets().size() - 1);
        assertEquals("lead", lead.type);
        assertEquals(2, lead.serviceId);
        assertEquals("Priya Sharma", lead.name);
        assertTrue(visibleTexts(thanks).toString(), visibleTexts(thanks).contains(String.valueOf(lead.id)));
    }

    @Test
    public void serviceOfferedOnRequestEndsInALead() {
        Activity home = homeOf("Usha Menon", "9876500221", "Female");
        Activity description = book(home, "Trained Attendants", 6, 2, 5);
        Activity wizard = host.follow(description);
        assertTrue(wizard instanceof LeadGenerationActivity);
        assertEquals(6, wizard.getIntent().getIntExtra("service_id", 0));
        assertEquals(2, wizard.getIntent().getIntExtra("service_type", 0));
    }

    @Test
    public void locationPermissionAnswerIsActedOn() {
        host.locateAt("Koramangala", "Bangalore", "560034", 12.935, 77.624);
        Activity description = book(host.follow(host.launch()), "Physiotherapy", 2, 1, 1);
        tap(description, "Male");
        Activity wizard = host.follow(description);
        tap(wizard, "Use my current location");
        // interruptPermissions is used before the real answer, so the second tap has to ask again.
        host.interruptPermissions(wizard);
        tap(wizard, "Use my current location");
        host.answerPermissions(wizard, false);
        assertNotNull(AppHost.showing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Permission"));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent settings = host.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + host.app().getPackageName(), settings.getData().toString());

        host.back(wizard);
        DeviceEventManagerModule.RCTDeviceEventEmitter page = App.getReactInstanceManager().getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        // Each service_cost event the native side emits to the page is collected, so the last one
        // shows the answer to the last request.
        List<String> costs = new ArrayList<>();
        DeviceEventManagerModule.RCTDeviceEventEmitter.Listener costListener =
                (event, data) -> costs.add(((ReadableMap) data).getString("service_cost"));
        page.addListener(costListener);
        AppHost.js().getServiceCost(2);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.interruptPermissions(description);
        AppHost.js().getServiceCost(2);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.answerPermissions(description, true);
        AppHost.js().getServiceCost(2);
        // The listener is removed before the assertion so the page's emitter no longer holds it.
        page.removeListener(costListener);
        assertEquals("700", costs.get(costs.size() - 1));
    }

    @Test
    public void guestGivesThePatientsDetailsForANewNumber() {
        Activity wizard = guestAtSlots("Female");
        givePhone(wizard, "9876500401");
        assertTrue(step(wizard) instanceof PatientDetailsFragment);
        assertEquals("9876500401", ((TextView) wizard.findViewById(R.id.phone_et)).getText().toString());
        assertTrue(((RadioButton) wizard.findViewById(R.id.radio_female)).isChecked());
        giveDetails(wizard, "Sunita Verma", "sunita@example.org");

        assertTrue(step(wizard) instanceof OTPAppointmentFragment);
        assertNotNull(store.latestOtp("9876500401"));
    }

    @Test
    public void guestIsVerifiedBySmsSignedUpAndBooked() {
        Activity wizard = guestAtSlots("Male");
        givePhone(wizard, "9876500411");
        giveDetails(wizard, "Arvind Joshi", "arvind@example.org");
        host.answerPermissions(wizard, true);
        host.deliverSms("5676791", "Your Alnenix OTP is " + store.latestOtp("9876500411"));
        assertTrue(step(wizard) instanceof OrderFragment);
        tap(wizard, "Book Appointment");

        Store.Appointment booked = shown(wizard);
        Store.Patient guest = store.patient(String.valueOf(booked.patientId));
        assertEquals("Arvind Joshi", guest.name);
        assertEquals("arvind@example.org", guest.emailId);
        assertEquals("9876500411", guest.mobileNumber);
        assertEquals("Male", guest.gender);
        assertEquals("Dr. Arjun Shetty", booked.clinicianName);
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).toString().contains("Koramangala"));
    }

    @Test
    public void guestWithAnAccountLogsInDuringTheBooking() {
        Store.Patient known = store.addPatient("Deepa Nair", "9876500421", "deepa@example.org", "Female", 52);
        known.password = "secret12";
        Activity wizard = guestAtSlots("Female");
        givePhone(wizard, "9876500421");
        Activity login = host.follow(wizard);
        assertTrue(login instanceof LoginRegisterActivity);
        type(login, R.id.tv_password, "secret12");
        tap(login.findViewById(R.id.bt_login));
        assertEquals(wizard, host.finished(login));
        assertTrue(step(wizard) instanceof OrderFragment);
        tap(wizard, "Book Appointment");

        Store.Appointment booked = shown(wizard);
        assertEquals(known.id, booked.patientId);
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).toString().contains("Koramangala"));
    }

    @Test
    public void guestWithAnAccountLogsInBeforeTheEquipmentOrder() {
        Store.Patient known = store.addPatient("Irfan Ali", "9876500491", "irfan@example.org", "Male", 60);
        known.password = "secret34";
        Activity wizard = host.follow(book(host.follow(host.launch()), "Medical Equipment", 66, 3, 6));
        giveCurrentAddress(wizard);
        tap(wizard, "Walker");
        tap(dayOf(wizard.getWindow().getDecorView(), daysFromToday(1)));
        tap(wizard.findViewById(R.id.duration_edittext));
        tap(wizard, "30 days");
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        tap(wizard, "Continue");
        Activity login = host.follow(wizard);
        assertTrue(login instanceof LoginRegisterActivity);
        type(login, R.id.et_phone_number, "9876500491");
        type(login, R.id.et_password, "secret34");
        tap(login.findViewById(R.id.btn_login));
        assertEquals(wizard, host.finished(login));
        tap(wizard, "Order Equipment");

        List<String> details = visibleTexts(wizard);
        Store.Ticket order = store.ticket(Long.parseLong(details.get(details.indexOf("Order Id") + 1)));
        assertEquals(known.id, (long) order.patientId);
        assertEquals("EQ504", order.equipmentCode);
        assertEquals(600, order.cost);
        assertTrue(details.toString(), details.toString().contains("Koramangala"));
    }

    @Test
    public void patientChosenAmongTheNumbersAccountsIsBookedFor() {
        Store.Patient deepa = store.addPatient("Deepa Nair", "9876500431", "deepa2@example.org", "Female", 52);
        deepa.password = "secret12";
        Store.Patient mohan = store.addPatient("Mohan Nair", "9876500431", "mohan@example.org", "Male", 55);
        Activity wizard = guestAtSlots("Female");
        givePhone(wizard, "9876500431");
        Activity login = host.follow(wizard);
        type(login, R.id.tv_password, "secret12");
        tap(login.findViewById(R.id.bt_login));
        List<String> choices = visibleTexts(login);
        assertTrue(choices.toString(), choices.contains("Deepa Nair") && choices.contains("Mohan Nair"));
        tap(login, "Mohan Nair");
        assertEquals(wizard, host.finished(login));

        assertTrue(step(wizard) instanceof TimeSlotFragment);
        host.tapFreeSlot(wizard);
        tap(wizard, "Book Appointment");
        Store.Appointment booked = shown(wizard);
        assertEquals(mohan.id, booked.patientId);
        assertEquals("Dr. Arjun Shetty", booked.clinicianName);
    }

    @Test
    public void newPasswordIsSetAfterTheOtpFromTheSettingsPage() {
        Activity home = homeOf("Vinod Rao", "9876500441", "Male");
        patient.password = "oldpass1";
        Activity settings = host.drawer(home, R.id.settings_menu);
        AppHost.js().navigateToChangePassword();
        Activity change = host.follow(settings);
        tap(change.findViewById(R.id.verify_button));
        ((TextView) change.findViewById(R.id.cet_otp)).setText(store.latestOtp("9876500441"));
        tap(change.findViewById(R.id.pb_progress_button));
        assertEquals(settings, host.finished(change));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.cet_password_one)).setText("newpass9");
        ((TextView) dialog.findViewById(R.id.cet_password_two)).setText("NEWPASS9");
        tap(dialog.findViewById(R.id.bt_change_password));
        assertEquals("oldpass1", patient.password);
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.cet_password_two)).setText("newpass9");
        tap(dialog.findViewById(R.id.bt_change_password));
        assertEquals("newpass9", patient.password);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payNowTakesTheAmountAndAPaymentMethod() {
        Activity wizard = bookedVisit("Latha Menon", "9876500451");
        tap(wizard, "Pay now");
        Activity payment = host.follow(wizard);
        assertTrue(payment instanceof PaymentActionActivity);
        List<String> shown = visibleTexts(payment);
        assertTrue(shown.toString(), shown.contains("Wallet Not Added"));
        assertEquals("700.0", ((TextView) payment.findViewById(R.id.amount)).getText().toString());
        tap(payment, "Credit / debit card");
        tap(payment, "Pay Rs 700.0");
        assertTrue(((FragmentActivity) payment).getSupportFragmentManager().findFragmentById(R.id.paymentScrollView)
                instanceof CardPaymentFragment);
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void rentalCalendarRefusesAPastDateAndAsksForOne() {
        Activity home = homeOf("Farah Khan", "9876500461", "Female");
        Activity wizard = host.follow(book(home, "Medical Equipment", 66, 3, 6));
        tap(wizard, "Wheelchair");
        assertFalse(dayOf(wizard.getWindow().getDecorView(), daysFromToday(-1)).isEnabled());
        assertTrue(dayOf(wizard.getWindow().getDecorView(), daysFromToday(0)).isEnabled());
        tap(wizard, "Continue");
        assertTrue(step(wizard) instanceof RentalDateFragment);
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("Please select a date"));
    }

    @Test
    public void patientDetailsRefuseAnInvalidEmail() {
        Activity wizard = guestAtSlots("Female");
        givePhone(wizard, "9876500471");
        giveDetails(wizard, "Sunita Verma", "sunita@example");
        assertTrue(step(wizard) instanceof PatientDetailsFragment);
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("Please enter patient name and email"));
        assertEquals(null, store.latestOtp("9876500471"));

        giveDetails(wizard, "", "sunita@example.org");
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("Please enter patient name and email"));
        assertEquals("sunita@example.org", ((TextView) wizard.findViewById(R.id.email_et)).getText().toString());
    }

    @Test
    public void addressInACityNotServedIsRefused() {
        Activity description = book(host.follow(host.launch()), "Physiotherapy", 2, 1, 1);
        tap(description, "Female");
        Activity wizard = host.follow(description);
        host.locateAt("Sector 18", "Noida", "201301", 28.57, 77.32);
        tap(wizard, "Use my current location");
        host.answerPermissions(wizard, true);
        tap(wizard, "Use my current location");
        type(wizard, R.id.edt_complete_address, "B-12, Atta Market");
        tap(wizard, "Proceed");
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("Invalid Address"));
        assertFalse(step(wizard) instanceof TimeSlotFragment);
    }

    @Test
    public void promoCodeTheServerRefusesLeavesThePrice() {
        Activity home = homeOf("Asha Rao", "9876500481", "Female");
        Activity description = book(home, "Physiotherapy", 2, 1, 1);
        tap(description, "Myself");
        Activity wizard = host.follow(description);
        host.tapFreeSlot(wizard);
        type(wizard, R.id.promoText, "FIRSTCARE");
        tap(wizard, "Apply");
        assertEquals("This promo code is not valid for this service",
                ((TextView) wizard.findViewById(R.id.promoText)).getError().toString());
        assertTrue(visibleTexts(wizard).toString(), visibleTexts(wizard).contains("INR 700/-"));
        assertTrue(visibleTexts(wizard).contains("Apply"));
    }
}

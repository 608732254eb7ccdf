/*
 * Drives the app's address and appointment screens end to end under Robolectric, as a user would,
 * and checks both what the screens show and what the host's Store then holds. Each test makes a
 * new patient with its own mobile number, seeds addresses and visits in the store, then launches
 * and signs in and reaches a screen by the drawer, a home tile or the home card. Helpers find
 * views by visible text across the activity and the dialogs above it, tap or type, then let the
 * host settle before asserting.
 */
package com.weldenex.alnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.weldenex.alnenix.activities.AppointmentActivity2;
import com.weldenex.alnenix.activities.AppointmentDetailActivity;
import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.FeedBackActivity;
import com.weldenex.alnenix.activities.MapsActivity;
import com.weldenex.alnenix.activities.MyAddress;
import com.weldenex.alnenix.activities.PaymentActionActivity;
import com.weldenex.alnenix.activities.PharmacySelectActivity;
import com.weldenex.alnenix.activities.RequestCallbackActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.fragment.TimeSlotFragment;
import com.weldenex.alnenix.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import io.smooch.ui.ConversationActivity;

/**
 * My addresses, addresses in a booking, the clinician on the map, my upcoming and past
 * appointments and an appointment's details, the abandoned-booking feedback; then the rules they
 * rest on.
 */
/* A phone of today's size: the address form's suggestion list has no room on Robolectric's small default screen. */
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner.class)
public class AddressAppointmentTest {

    /**
     * Replaced in setUp before each test; the store comes from the host's server and is where the
     * helpers below seed patients, addresses and visits.
     */
    private AppHost host;
    private final Store store = AppHost.server().store();
    private Store.Patient patient;
    /**
     * Static, so the counter keeps rising across the test methods run on this loaded class: the
     * first patient gets mobile 9876503001, the next 9876503002, and so on.
     */
    private static int phone = 3000;

    @Before
    public void setUp() {
        host = new AppHost();
        // Every test starts with the "splash_check" preference set to "YES" before its first
        // launch.
        App.getPref().put("splash_check", "YES");
    }

    // ------------------------------------------------------------------ the server's patient and the app's start

    /** A new patient on the server, with a number no other test uses. */
    private Store.Patient patient(String name, String gender) {
        // The e-mail is the lowercased first word of the name at example.org; the patient is also
        // kept in the field that home, office, visit and addressNamed read.
        patient = store.addPatient(name, "987650" + (++phone), name.split(" ")[0].toLowerCase() + "@example.org", gender, 52);
        return patient;
    }

    private Store.Address home(String locality, String city, String pinCode) {
        // Every home shares this street and these coordinates, which the map test expects as the
        // patient's marker, 12.9719,77.6412.
        return store.addAddress(patient, "home", "12, 4th Cross", locality, city, pinCode, 12.9719, 77.6412);
    }

    private Store.Address office(String locality, String city, String pinCode) {
        // Every office shares this street; its My Addresses row reads "3rd Floor, Tower B" over
        // locality, locality, city.
        return store.addAddress(patient, "office", "3rd Floor, Tower B", locality, city, pinCode, 19.1364, 72.8296);
    }

    /** A visit of the patient at an address, in days from now (negative: gone by). */
    private Store.Appointment visit(int serviceId, int days, Store.Address at, String status, String clinician) {
        // Status and clinician are set on the returned object; a null clinician leaves its id and
        // number null too, and such visits show as Unassigned in the upcoming list.
        Store.Appointment a = store.addAppointment(patient, serviceId, when(days), at);
        a.status = status;
        a.clinicianName = clinician;
        // The id is "CL-" plus the visit's id, e.g. CL-17 for visit 17; the map test builds the
        // clinician's database path from it.
        a.clinicianId = clinician == null ? null : "CL-" + a.id;
        a.clinicianNumber = clinician == null ? null : "9845012345";
        return a;
    }

    private static String when(int days) {
        // The digits and colons in the pattern are literal, so the time is always 10:30:00 on the
        // chosen day; the L keeps days × 86400000 in long arithmetic, since 25 days (2,160,000,000
        // ms) would already overflow an int.
        return new SimpleDateFormat("yyyy-MM-dd 10:30:00", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /**
     * The app starts from its launcher (a first start fetches the cities it serves), the patient
     * signs in, and the app is opened again on home.
     */
    private Activity launch() {
        // The first launch is followed to wherever it leads before signing in; the second launch
        // returns the screen the signed-in app opens, which the tests use as home.
        host.follow(host.launch());
        host.signIn(patient);
        return host.follow(host.launch());
    }

    /** Taps a home tile, then (as the description page's JS) its Book button. */
    private Activity book(Activity home, String tile, int serviceId, int type, int tag) {
        tap(home, tile);
        // Returns the description screen, not the booking screen: callers follow on to the
        // activity the bridge call starts.
        Activity description = host.follow(home);
        // The Book button is pressed by calling the bridge method directly with the service id,
        // type and tag, and null for the last argument.
        AppHost.js().navigateToBookingFlow(serviceId, type, tag, null);
        return description;
    }

    /** My Appointments, then a row of its upcoming tab: the details. */
    private Activity detailsFromHomeCard(Activity home) {
        // Returns the activity that the card's click starts.
        home.findViewById(R.id.upcomingcard).performClick();
        return host.follow(home);
    }

    // ------------------------------------------------------------------ the user's taps and typing

    /** The windows of the activity (its own, then its dialogs and popups), topmost first. */
    private static List<View> windows(Activity on) {
        // The window manager lists views in the order they were added, so views after the
        // activity's decor view are the dialogs and popups opened over it.
        List<View> all = ((ShadowWindowManagerImpl) Shadow.extract(on.getWindowManager())).getViews();
        List<View> mine = new ArrayList<>();
        // Walking back from the newest view and stopping at the decor view gives topmost first;
        // the decor view is added last, so the activity's own texts are searched after any
        // dialog's.
        for (int i = all.size() - 1; i >= 0 && all.get(i) != on.getWindow().getDecorView(); i--) {
            mine.add(all.get(i));
        }
        mine.add(on.getWindow().getDecorView());
        return mine;
    }

    private static View find(Activity on, String text) {
        // The first window with a match wins, so text in a dialog is found before the same text on
        // the screen below it.
        for (View window : windows(on)) {
            View found = AppHost.showing(window, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(Activity on) {
        List<String> texts = new ArrayList<>();
        for (View window : windows(on)) {
            texts.addAll(AppHost.visibleTextsOf(window));
        }
        return texts;
    }

    /**
     * The user taps what shows this text: a list's row, a row of a list that watches touches, or
     * the nearest clickable view around it.
     */
    private void tap(Activity on, String text) {
        View view = find(on, text);
        // On a miss the failure message lists every visible text, so a mistyped label or a screen
        // that never opened shows in the report.
        assertNotNull("no \"" + text + "\" on screen: " + texts(on), view);
        tap(view);
    }

    private void tap(View view) {
        // Climbs from the view itself towards the root and acts on the first level that matches;
        // the loop ends when the parent is no longer a View, so if nothing matches no click
        // happens, though settle still runs.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            // The current view's clickability is checked before its parent's type, so a clickable
            // widget inside a list row gets its own click, not the row's.
            if (v.isClickable()) {
                v.performClick();
                break;
            } else if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            } else if (parent instanceof RecyclerView) {
                // A RecyclerView row is reached by a touch on the list at the row's centre in the
                // list's coordinates; e.g. a row at left 0, top 200, 400 wide and 100 high is
                // touched at 200, 250.
                touch(parent, v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f);
                break;
            }
        }
        // Runs whatever the tap posted before the caller asserts.
        host.settle();
    }

    /** A finger down and up at x, y of the view. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 60 ms apart, so the view sees a short tap, not a long
        // press or a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void type(View field, String text) {
        // The field is touched near its top-left corner first, so its touch handling runs as for a
        // user; setText then fires its text watchers as typing would.
        touch(field, 1, 1);
        ((EditText) field).setText(text);
        host.settle();
    }

    /** The row of the list that shows this text. */
    private static View row(Activity on, String text) {
        View v = find(on, text);
        // Climbs until the parent is a list; the text must be on screen inside a list, or this
        // fails with a NullPointerException.
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private Store.Address addressNamed(String locality) {
        // Returns the first of the patient's addresses with that locality, or null if none.
        for (Store.Address a : store.addressesOf(patient)) {
            if (a.locality.equals(locality)) {
                return a;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ jobs: my addresses

    @Test
    public void myAddressesListTheAddressesTheServerHolds() {
        patient("Meera Nair", "Female");
        home("Indiranagar", "Bangalore", "560038");
        office("Andheri West", "Mumbai", "400053");

        Activity addresses = host.drawer(launch(), R.id.myaddress_menu);

        assertTrue(addresses instanceof MyAddress);
        List<String> texts = texts(addresses);
        // A My Addresses row shows the street, then the locality twice and the city, e.g. "12, 4th
        // Cross\nIndiranagar, Indiranagar, Bangalore".
        assertTrue(texts.toString(), texts.contains("12, 4th Cross\nIndiranagar, Indiranagar, Bangalore"));
        assertTrue(texts.toString(), texts.contains("3rd Floor, Tower B\nAndheri West, Andheri West, Mumbai"));
        // Only the home row carries the primary badge; home was added to the store first.
        assertEquals(View.VISIBLE, row(addresses, "12, 4th Cross\nIndiranagar, Indiranagar, Bangalore").findViewById(R.id.primaryadd).getVisibility());
        assertEquals(View.GONE, row(addresses, "3rd Floor, Tower B\nAndheri West, Andheri West, Mumbai").findViewById(R.id.primaryadd).getVisibility());
    }

    @Test
    public void anAddressIsAddedFromATypedLocalityItsSuggestionAndAPincode() {
        patient("Kiran Rao", "Male");
        Activity addresses = host.drawer(launch(), R.id.myaddress_menu);
        assertTrue(texts(addresses).contains("No saved addresses yet"));

        tap(addresses, "Add new address");
        type(addresses.findViewById(R.id.edt_locality), "White");
        // Only "White" was typed, so the city and latitude asserted below come through this picked
        // suggestion.
        tap(addresses, "Whitefield, Bangalore, Karnataka, India");
        type(addresses.findViewById(R.id.edt_complete_address), "House 7, 2nd Main");
        View office = addresses.findViewById(R.id.ofctag);
        // The office tag is pressed by a touch event at its horizontal centre, 5 px from its top;
        // the saved type below is "office".
        touch(office, office.getWidth() / 2f, 5);
        tap(addresses, "Proceed");
        // the geocoder knows no pincode for Whitefield: the app asks for one
        type(ShadowDialog.getLatestDialog().findViewById(R.id.cet_pincode), "560066");
        // Saves with the pincode typed into the latest dialog, since the picked place came with
        // none.
        tap(addresses, "Check Availability");

        Store.Address added = addressNamed("Whitefield");
        assertEquals("House 7, 2nd Main", added.address);
        assertEquals("Bangalore", added.city);
        assertEquals("560066", added.pinCode);
        assertEquals("office", added.type);
        // The latitude is held as a string, so it is compared as text.
        assertEquals("12.9698", added.latitude);
        assertTrue(texts(addresses).toString(), texts(addresses).contains("House 7, 2nd Main\nWhitefield, Whitefield, Bangalore"));
    }

    @Test
    public void anAddressIsEditedFromItsRowMenu() {
        patient("Latha Menon", "Female");
        Store.Address a = home("Indiranagar", "Bangalore", "560038");
        Activity addresses = host.drawer(launch(), R.id.myaddress_menu);

        // The row's edit icon opens a menu whose entries are tapped by label: Edit here, Delete
        // and Make primary in the tests below.
        tap(row(addresses, "12, 4th Cross\nIndiranagar, Indiranagar, Bangalore").findViewById(R.id.editaddress));
        tap(addresses, "Edit");
        // The form opens with locality and city joined by a comma with no space.
        assertEquals("Indiranagar,Bangalore", ((TextView) addresses.findViewById(R.id.edt_locality)).getText().toString());
        type(addresses.findViewById(R.id.edt_complete_address), "Flat 21, Rose Apartments");
        tap(addresses, "Proceed");

        // Asserted on the object created above: the edit changes that address, not a new one.
        assertEquals("Flat 21, Rose Apartments", a.address);
        assertEquals("home", a.type);
        assertTrue(texts(addresses).toString(), texts(addresses).contains("Flat 21, Rose Apartments\nIndiranagar, Indiranagar, Bangalore"));
    }

    @Test
    public void anAddressIsDeletedAndItsVisitsCancelled() {
        patient("Suresh Pillai", "Male");
        home("Indiranagar", "Bangalore", "560038");
        Store.Address gone = office("Andheri West", "Mumbai", "400053");
        Store.Appointment there = visit(2, 3, gone, "new", null);
        Activity addresses = host.drawer(launch(), R.id.myaddress_menu);

        tap(row(addresses, "3rd Floor, Tower B\nAndheri West, Andheri West, Mumbai").findViewById(R.id.editaddress));
        tap(addresses, "Delete");
        // Delete waits on a confirm dialog; its positive button carries out the delete.
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);

        assertTrue(gone.deleted);
        // Deleting an address also cancels the visit booked at it.
        assertEquals("cancelled", there.status);
        assertFalse(texts(addresses).toString(), texts(addresses).contains("3rd Floor, Tower B\nAndheri West, Andheri West, Mumbai"));
        assertTrue(texts(addresses).contains("12, 4th Cross\nIndiranagar, Indiranagar, Bangalore"));
    }

    @Test
    public void anAddressIsMadePrimary() {
        patient("Anil Kumar", "Male");
        Store.Address first = home("Indiranagar", "Bangalore", "560038");
        Store.Address second = office("Andheri West", "Mumbai", "400053");
        Activity addresses = host.drawer(launch(), R.id.myaddress_menu);

        tap(row(addresses, "3rd Floor, Tower B\nAndheri West, Andheri West, Mumbai").findViewById(R.id.editaddress));
        tap(addresses, "Make primary");
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);

        // One address stays primary: the chosen one gains the flag, the old one loses it, and the
        // rows' badges follow.
        assertTrue(second.primary);
        assertFalse(first.primary);
        assertEquals(View.VISIBLE, row(addresses, "3rd Floor, Tower B\nAndheri West, Andheri West, Mumbai").findViewById(R.id.primaryadd).getVisibility());
        assertEquals(View.GONE, row(addresses, "12, 4th Cross\nIndiranagar, Indiranagar, Bangalore").findViewById(R.id.primaryadd).getVisibility());
    }

    /** The patient pulls the address list down to refresh it. */
    private static void pullToRefresh(Activity addresses) {
        SwipeRefreshLayout pull = addresses.findViewById(R.id.addressRefreshLayout);
        // Calls the refresh listener held in the support library's private mListener field instead
        // of swiping, so only the refresh runs; if that field is not there, the call throws.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
    }

    @Test
    public void anAddressAddedWhileTheListWasEmptyShowsWhenThePatientComesBack() {
        patient("Nisha Verma", "Female");
        Activity addresses = host.drawer(launch(), R.id.myaddress_menu);
        assertTrue(texts(addresses).contains("No saved addresses yet"));

        // added on another phone; the patient pulls the list down, then leaves the app and comes back
        home("Indiranagar", "Bangalore", "560038");
        // Pull, settle, then a trip through background and foreground; afterwards the empty
        // message must be gone and the new row shown.
        pullToRefresh(addresses);
        host.settle();
        host.toBackground(addresses);
        host.toForeground(addresses);

        List<String> texts = texts(addresses);
        assertFalse(texts.toString(), texts.contains("No saved addresses yet"));
        assertTrue(texts.toString(), texts.contains("12, 4th Cross\nIndiranagar, Indiranagar, Bangalore"));
    }

    @Test
    public void myAddressesLeftBeforeARefreshIsAnsweredLeaveHomeShowing() {
        patient("Farah Khan", "Female");
        home("Indiranagar", "Bangalore", "560038");
        Activity home = launch();
        Activity addresses = host.drawer(home, R.id.myaddress_menu);

        // The refresh is started and the screen left at once, with no settle in between.
        pullToRefresh(addresses);
        addresses.onBackPressed();

        // home is in front again when the profile's answer comes, after the list is gone
        assertEquals(home, host.finished(addresses));
    }

    @Test
    public void needAssistanceOnTheAddressFormOffersChatAndACallback() {
        patient("Gita Das", "Female");
        Activity addresses = host.drawer(launch(), R.id.myaddress_menu);
        tap(addresses, "Add new address");

        tap(addresses, "Need assistance?");
        tap(addresses, "Request a callback");
        // The callback screen is only recorded as started here; it is opened from this same intent
        // further down with host.start.
        Intent callback = host.nextStarted();
        assertEquals(RequestCallbackActivity.class.getName(), callback.getComponent().getClassName());
        assertEquals("male", callback.getStringExtra("gender"));

        tap(addresses, "Chat with us");
        assertEquals(ConversationActivity.class.getName(), host.nextStarted().getComponent().getClassName());

        Activity form = host.start(addresses, callback);
        type(form.findViewById(R.id.note_et), "Which locality do you serve?");
        tap(form, "Request Callback");
        assertTrue(form.isFinishing());
        // The newest ticket in the store is the one just sent; it carries the patient's name and
        // number and the typed note.
        Store.Ticket kept = store.tickets().get(store.tickets().size() - 1);
        assertEquals(List.of("Gita Das", patient.mobileNumber, "Which locality do you serve?"), List.of(kept.name, kept.mobileNumber, kept.comment));
    }

    // ------------------------------------------------------------------ jobs: addresses in a booking

    @Test
    public void aSavedAddressIsPickedInABookingAndItsMissingPincodeAsked() {
        patient("Ravi Shetty", "Male");
        office("Andheri West", "Mumbai", "400053");
        // With a null pincode this address's booking row ends in "Bangalore," with nothing after
        // the comma, and the app asks for a pincode when it is picked.
        Store.Address bangalore = home("Koramangala", "Bangalore", null);
        Activity home = launch();

        book(home, "Doctor Consultation", 3, 1, 3);
        Activity wizard = host.follow(home);
        assertTrue(wizard instanceof CreateAppointmentActivity);
        // Before any tap the booking screen already shows that the service is not available at
        // this address.
        assertTrue(texts(wizard).contains("This service is not available at this address"));

        // Booking rows show street over locality, city, pincode, unlike the My Addresses rows.
        tap(wizard, "3rd Floor, Tower B\nAndheri West, Mumbai, 400053");
        assertTrue(texts(wizard).contains("The selected Service is not available at this address"));

        tap(wizard, "12, 4th Cross\nKoramangala, Bangalore,");
        // This pincode dialog's field is cet_mobile_no, while the address form's pincode dialog
        // uses cet_pincode.
        type(ShadowDialog.getLatestDialog().findViewById(R.id.cet_mobile_no), "560034");
        // Kept before Check Availability so it can be checked as closed afterwards.
        Dialog pincode = ShadowDialog.getLatestDialog();
        tap(wizard, "Check Availability");

        // The typed pincode is saved on the address itself, and the booking moves on to its time
        // slots.
        assertEquals("560034", bangalore.pinCode);
        assertFalse(pincode.isShowing());
        assertTrue(((FragmentActivity) wizard).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof TimeSlotFragment);
    }

    @Test
    public void anAddressIsAddedInABooking() {
        patient("Divya Iyer", "Female");
        Activity home = launch();
        book(home, "Doctor Consultation", 3, 1, 3);
        Activity wizard = host.follow(home);
        assertTrue(texts(wizard).contains("No saved addresses yet"));

        tap(wizard, "Add new address");
        assertTrue(texts(wizard).toString(), texts(wizard).contains("Please enter your address to see available slots"));
        type(wizard.findViewById(R.id.edt_locality), "Indi");
        tap(wizard, "Indiranagar, Bangalore, Karnataka, India");
        type(wizard.findViewById(R.id.edt_complete_address), "22, 12th Main");
        tap(wizard, "Proceed");

        Store.Address added = addressNamed("Indiranagar");
        assertEquals("22, 12th Main", added.address);
        assertEquals("560038", added.pinCode);
        // An address added while the patient has none is made primary; its pincode 560038 arrives
        // with no pincode dialog, unlike Whitefield's.
        assertTrue(added.primary);
        assertTrue(((FragmentActivity) wizard).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof TimeSlotFragment);
    }

    // ------------------------------------------------------------------ jobs: appointments

    @Test
    public void myUpcomingAppointmentsListTheServersVisitsToCome() {
        patient("Farah Khan", "Female");
        Store.Address at = home("Indiranagar", "Bangalore", "560038");
        // Three visits: a confirmed one in two days, a new one in four days and a successful one
        // three days ago; only the first two lie ahead.
        Store.Appointment physio = visit(2, 2, at, "Confirmed", "Dr. Kavya Menon");
        visit(1, 4, at, "new", null);
        visit(2, -3, at, "successful", "Dr. Kavya Menon");

        Activity appointments = host.drawer(launch(), R.id.appointment_menu);

        assertTrue(appointments instanceof AppointmentActivity2);
        // The row is found by the visit's id text, which each row shows.
        View confirmed = row(appointments, String.valueOf(physio.id));
        List<String> row = AppHost.visibleTextsOf(confirmed);
        assertTrue(row.toString(), row.containsAll(List.of("Physiotherapy", "Confirmed", "Dr. Kavya Menon")));
        // Service 2 shows as Physiotherapy and service 1 as Nursing; the new visit with no
        // clinician shows Booked and Unassigned.
        assertTrue(texts(appointments).containsAll(List.of("Nursing", "Booked", "Unassigned")));

        tap(confirmed);
        Intent details = host.nextStarted();
        assertEquals(AppointmentDetailActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the visit's id as a string extra.
        assertEquals(String.valueOf(physio.id), details.getStringExtra("appointment_id"));
    }

    @Test
    public void anUpcomingVisitOfAStatusTheAppDoesNotNameShowsBookedNotCancelled() {
        patient("Meena Iyer", "Female");
        Store.Appointment pending = visit(1, 3, home("Indiranagar", "Bangalore", "560038"), "pending", null);
        Activity appointments = host.drawer(launch(), R.id.appointment_menu);

        View row = row(appointments, String.valueOf(pending.id));
        assertTrue(AppHost.visibleTextsOf(row).containsAll(List.of("Nursing", "Unassigned")));
        // A status the list does not name, here "pending", shows as Booked.
        assertEquals("Booked", ((TextView) row.findViewById(R.id.current_status)).getText().toString());
    }

    @Test
    public void anUpcomingRowsCallAsksForThePhonePermissionThenDials() {
        patient("Joseph Mathew", "Male");
        visit(2, 2, home("Indiranagar", "Bangalore", "560038"), "Confirmed", "Dr. Kavya Menon");
        Activity appointments = host.drawer(launch(), R.id.appointment_menu);
        View call = row(appointments, "Physiotherapy").findViewById(R.id.ic_call);

        tap(call);
        // The first tap only asks for the phone permission, with request code 103; once it is
        // granted, a second tap places the call.
        assertEquals(103, shadowOf(appointments).getLastRequestedPermission().requestCode);
        host.answerPermissions(appointments, true);
        tap(call);

        Intent dial = host.nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:08005550199", dial.getDataString());
    }

    @Test
    public void myPastAppointmentsListVisitsDoneAndTheClinicianIsRated() {
        patient("Lakshmi Rao", "Female");
        Store.Appointment done = visit(2, -5, home("Indiranagar", "Bangalore", "560038"), "successful", "Dr. Kavya Menon");
        Activity appointments = host.drawer(launch(), R.id.appointment_menu);

        // The Past tab is reached by its label.
        tap(appointments, "Past");
        View row = row(appointments, String.valueOf(done.id));
        assertTrue(AppHost.visibleTextsOf(row).containsAll(List.of("Physiotherapy", "Successful", "Dr. Kavya Menon")));
        View stars = row.findViewById(R.id.rating_bar);
        // A touch 2 px inside the rating bar's right end picks the top star, so the rating saved
        // after the dialog's positive button is 5.
        touch(stars, stars.getWidth() - 2, stars.getHeight() / 2f);
        host.settle();
        assertTrue(AppHost.dialogTitles().contains("Rating"));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(5, done.rating);
        assertEquals("Feedback received. Thank you for giving your feedback.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppointmentsDetailsOpenFromTheHomeCard() {
        patient("Nisha Verma", "Female");
        Store.Appointment a = visit(2, 1, home("Indiranagar", "Bangalore", "560038"), "Confirmed", "Dr. Kavya Menon");
        Activity home = launch();
        // Home's upcoming card already shows the visit's service, status and clinician before it
        // is opened.
        assertTrue(texts(home).containsAll(List.of("Physiotherapy", "Confirmed", "Dr. Kavya Menon")));

        Activity details = detailsFromHomeCard(home);

        assertTrue(details instanceof AppointmentDetailActivity);
        List<String> texts = texts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of(String.valueOf(a.id), "Physiotherapy", "\u20b9700",
                "Dr. Kavya Menon", "Nisha Verma", "12, 4th Cross Indiranagar, Bangalore\n" + patient.mobileNumber)));
    }

    @Test
    public void aStatusPushOpensTheAppointmentAsTheServerHoldsIt() {
        patient("Tara Bose", "Female");
        Store.Appointment a = visit(2, 1, home("Indiranagar", "Bangalore", "560038"), "new", null);
        launch();
        // The store's copy changes after launch but before the push, so the details opened from
        // the notification must show confirmed with a clinician.
        a.status = "Confirmed";
        a.clinicianName = "Dr. Kavya Menon";

        // the server's push about the visit, as Firebase hands it to the app
        Bundle data = new Bundle();
        data.putString("title", "Appointment confirmed");
        data.putString("message", "Dr. Kavya Menon will visit you tomorrow");
        data.putString("notification_type", "status");
        data.putString("object_type", "appointment");
        data.putString("object_id", String.valueOf(a.id));
        host.deliverPush(data);
        NotificationManager notifications = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted; its content intent's saved intent is started as a tap on
        // it would.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Activity details = host.start(shadowOf(shown.contentIntent).getSavedIntent());

        List<String> texts = texts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of(String.valueOf(a.id), "Physiotherapy", "\u20b9700", "Dr. Kavya Menon")));
    }

    @Test
    public void rescheduleOpensTheBookingAtItsTimeSlots() {
        patient("Harish Gowda", "Male");
        Store.Appointment a = visit(2, 1, home("Indiranagar", "Bangalore", "560038"), "Confirmed", "Dr. Kavya Menon");
        Activity details = detailsFromHomeCard(launch());

        tap(details, "Reschedule");
        Activity wizard = host.follow(details);

        assertTrue(wizard instanceof CreateAppointmentActivity);
        CreateAppointmentActivity booking = (CreateAppointmentActivity) wizard;
        // The booking screen carries the reschedule flag and the visit's id and opens straight at
        // the time slots.
        assertTrue(booking.appointmentHolder.getRescheduleFlag());
        assertEquals(String.valueOf(a.id), booking.appointmentHolder.getAppointmentId());
        assertTrue(booking.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof TimeSlotFragment);
    }

    @Test
    public void cancelCancelsTheVisitOnTheServer() {
        patient("Pooja Shah", "Female");
        Store.Appointment a = visit(2, 1, home("Indiranagar", "Bangalore", "560038"), "Confirmed", "Dr. Kavya Menon");
        Activity details = detailsFromHomeCard(launch());

        tap(details, "Cancel");
        // the answer's snackbar is read as it shows: the screen then fetches the visit again, and
        // waiting for that can outlast the snackbar
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 100 rounds, each running 100 ms of looper time then parking 100 ms of real time,
        // so the wait ends within about 10 s either way; the real pause lets work on other threads
        // answer.
        for (int i = 0; i < 100 && !texts(details).contains("Appointment cancelled successfully"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(100_000_000);
        }
        assertTrue(texts(details).contains("Appointment cancelled successfully"));
        host.settle();
        assertEquals("cancelled", a.status);
        // After the cancel, both the button_id view and the pay button are hidden.
        assertEquals(View.GONE, details.findViewById(R.id.button_id).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btn_appointment_pay).getVisibility());

        // opened again, the screen shows the visit as cancelled, with nothing to pay
        details = detailsFromHomeCard(host.back(details));
        // Back from details leads to home, whose card opens a new details screen that must still
        // hide both.
        assertEquals(View.GONE, details.findViewById(R.id.button_id).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btn_appointment_pay).getVisibility());
    }

    @Test
    public void payOpensThePaymentScreenWithTheVisitsFee() {
        patient("Vikram Singh", "Male");
        Store.Appointment a = visit(2, 1, home("Indiranagar", "Bangalore", "560038"), "Confirmed", "Dr. Kavya Menon");
        Activity details = detailsFromHomeCard(launch());

        tap(details, "Pay Now");

        Intent pay = host.nextStarted();
        assertEquals(PaymentActionActivity.class.getName(), pay.getComponent().getClassName());
        // The fee 700 goes as a double and is compared with a small tolerance.
        assertEquals(700.0, pay.getDoubleExtra("amount", -1), 0.001);
        assertEquals(String.valueOf(a.id), pay.getStringExtra("appointmentId"));
        assertEquals("paymentflow", pay.getStringExtra("from_which_flow"));
    }

    @Test
    public void callAsksForThePhonePermissionThenDialsTheClinicianLine() {
        patient("Mohan Das", "Male");
        visit(2, 1, home("Indiranagar", "Bangalore", "560038"), "Confirmed", "Dr. Kavya Menon");
        Activity details = detailsFromHomeCard(launch());
        View call = details.findViewById(R.id.iv_clinician_call);

        tap(call);
        assertTrue(List.of(shadowOf(details).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        host.answerPermissions(details, true);
        tap(call);

        Intent dial = host.nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:08005550199", dial.getDataString());
    }

    @Test
    public void reportAProblemAndTalkToUsOpenFeedbackAndChat() {
        patient("Sneha Kulkarni", "Female");
        visit(2, 1, home("Indiranagar", "Bangalore", "560038"), "Confirmed", "Dr. Kavya Menon");
        Activity details = detailsFromHomeCard(launch());

        tap(details, "Report a problem");
        Intent feedback = host.nextStarted();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback screen learns it came from an appointment through a boolean in the "bundle"
        // extra.
        assertTrue(feedback.getBundleExtra("bundle").getBoolean("fromAppointment"));

        tap(details, "Talk to us");
        assertEquals(ConversationActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theClinicianIsTrackedOnTheMap() {
        patient("Arjun Reddy", "Male");
        Store.Appointment a = visit(2, 1, home("Indiranagar", "Bangalore", "560038"), "Confirmed", "Dr. Kavya Menon");
        // Set on the store's visit before launch, so the details screen loads it with tracking on.
        a.track = true;
        Activity details = detailsFromHomeCard(launch());

        tap(details.findViewById(R.id.iv_clinician_track));
        Activity maps = host.follow(details);
        assertTrue(maps instanceof MapsActivity);
        // Before any position is shared, the map screen reports the clinician's location as not
        // available.
        assertEquals("Clinician Location not available", ShadowToast.getTextOfLatestToast());

        // the clinician's phone shares its position
        Map<String, Object> position = new HashMap<>();
        position.put("latitude", 12.9352);
        position.put("longitude", 77.6245);
        // The node is the path from the string resource plus the clinician id, e.g. ending in
        // CL-17; writing it is what the clinician's phone would share.
        DatabaseReference clinician = FirebaseDatabase.getInstance()
                .getReference(host.app().getString(R.string.firebase_database_path) + a.clinicianId);
        clinician.setValue(position);
        host.settle();

        // A one-slot array carries the map out of the callback, since a lambda can only capture
        // effectively final locals; the settle after runs the callback.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) maps.findViewById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        host.settle();
        List<String> markers = new ArrayList<>();
        for (Marker m : map[0].getMarkers()) {
            markers.add(m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        // The patient marker sits at the home coordinates, the clinician marker at the shared
        // position.
        assertTrue(markers.toString(), markers.containsAll(List.of("Patient 12.9719,77.6412", "Clinician 12.9352,77.6245")));
        assertEquals(1, map[0].getPolylines().size());
        List<com.google.android.gms.maps.model.LatLng> route = map[0].getPolylines().get(0).getPoints();
        // The route starts at the patient's latitude and ends at the clinician's longitude.
        assertEquals(12.9719, route.get(0).latitude, 1e-5);
        assertEquals(77.6245, route.get(route.size() - 1).longitude, 1e-5);

        // the clinician drives on, two positions in quick succession: one route, and no wait left up
        position.put("latitude", 12.9450);
        // Two writes before any settle: the map must keep a single route and leave no Please wait
        // dialog showing.
        clinician.setValue(position);
        position.put("latitude", 12.9550);
        clinician.setValue(position);
        host.settle();
        assertEquals(1, map[0].getPolylines().size());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("Please wait... stays up", shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void anAbandonedBookingsReasonIsSentAsFeedback() {
        patient("Rekha Joshi", "Female");
        home("Indiranagar", "Bangalore", "560038");
        Activity home = launch();
        Activity description = book(home, "Doctor Consultation", 3, 1, 3);
        Activity wizard = host.follow(description);
        // Backs out of the booking screens, at most five times, until the description screen is in
        // front again.
        for (int i = 0; i < 5 && wizard != description; i++) {
            wizard = host.back(wizard);
        }

        // Back on the description asks whether to cancel the booking; confirming leads to a reason
        // list and Send.
        host.back(description);
        tap(description, "Yes, cancel");
        tap(description, "Price is too high");
        tap(description, "Send");

        assertEquals("Thanks for your feedback. We will work on it to make your experience better.", ShadowToast.getTextOfLatestToast());
        // The booking_initiated flag is cleared and the reason dialog is closed, since Send no
        // longer shows.
        assertFalse(App.getPref().getStatus("booking_initiated"));
        assertNull(find(description, "Send"));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void theAddressFormSuggestsKnownPlacesFromThreeCharactersAndTheServerRefusesACityItDoesNotServe() {
        patient("Usha Bhat", "Female");
        Activity addresses = host.drawer(launch(), R.id.myaddress_menu);
        tap(addresses, "Add new address");
        View locality = addresses.findViewById(R.id.edt_locality);
        AdapterView<?> suggestions = addresses.findViewById(R.id.locality_list);

        // Two characters set no adapter at all; three bring one matching place; a name no known
        // place matches gives an empty list.
        type(locality, "Ko");
        assertNull(suggestions.getAdapter());
        type(locality, "Kor");
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("Koramangala, Bangalore, Karnataka, India", suggestions.getAdapter().getItem(0));
        type(locality, "Kurla");
        assertEquals(0, suggestions.getAdapter().getCount());

        type(locality, "Salt");
        tap(addresses, "Salt Lake, Kolkata, West Bengal, India");
        type(addresses.findViewById(R.id.edt_complete_address), "AB-14, Sector 1");
        tap(addresses, "Proceed");
        // The server refuses a city it does not serve: a toast, no dialog left showing and nothing
        // saved.
        assertEquals("We do not serve Kolkata yet", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(store.addressesOf(patient).isEmpty());
    }

    @Test
    public void aPharmacyOrderGoesOnlyToAPincodeTheServerDeliversTo() {
        patient("Imran Sheikh", "Male");
        // Added directly, one pincode refused for delivery and one accepted.
        store.addAddress(patient, "home", "B-12, Sector 18", "Saket", "Delhi", "201301", 28.57, 77.32);
        store.addAddress(patient, "office", "12, 4th Cross", "Koramangala", "Bangalore", "560034", 12.9352, 77.6245);
        Activity home = launch();
        book(home, "Pharmacy", 82, 4, 7);
        Activity wizard = host.follow(home);

        tap(wizard, "B-12, Sector 18\nSaket, Delhi, 201301");
        // A pincode the server does not deliver to gives a toast and starts nothing.
        assertEquals("Sorry we don't deliver in your location", ShadowToast.getTextOfLatestToast());
        assertNull(host.nextStarted());

        tap(wizard, "12, 4th Cross\nKoramangala, Bangalore, 560034");
        // A served pincode goes on to the pharmacy selection screen.
        assertEquals(PharmacySelectActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aConsultationIsNotRescheduledAndAVisitTheServerCancelledIsNotCancelledAgain() {
        patient("Geeta Pai", "Female");
        Store.Appointment a = visit(3, 1, home("Indiranagar", "Bangalore", "560038"), "new", null);
        Activity details = detailsFromHomeCard(launch());

        // Service 3 cannot be rescheduled: a toast, and no screen started.
        tap(details, "Reschedule");
        assertEquals("Reschedule not allowed", ShadowToast.getTextOfLatestToast());
        assertNull(host.nextStarted());

        // Cancelled in the store after the details loaded: confirming Cancel shows no success
        // message and the button stays visible.
        a.status = "cancelled";
        tap(details, "Cancel");
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(texts(details).contains("Appointment cancelled successfully"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.button_id).getVisibility());
    }
}

package com.weldenex.alnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenex.alnenix.activities.CreateAppointmentActivity;
import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.navigator.NavigatorModule;
import com.weldenex.alnenix.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Area C: a service's description, the booking wizard for each kind of service, and what follows a booking. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private AppHost host;
    private final Store store = AppHost.server().store();

    @Before
    public void setUp() {
        host = new AppHost();
        App.getPref().put("splash_check", "YES");
    }

    private Store.Patient patient;

    /** A patient with a home in Bangalore, signed in, on the home screen. */
    private Activity homeOf(String name, String phone, String gender) {
        patient = store.addPatient(name, phone, name.split(" ")[0].toLowerCase() + "@example.org", gender, 40);
        store.addAddress(patient, "home", "12, 4th Cross", "Indiranagar", "Bangalore", "560038", 12.97, 77.64);
        host.signIn(patient);
        return host.follow(host.launch());
    }

    /** Taps a home tile, then (as the page's JS) its Book button: the screen the booking starts on. */
    private Activity book(Activity home, String tile, int serviceId, int type, int tag) {
        tap(home, tile);
        Activity description = host.follow(home);
        navigator().navigateToBookingFlow(serviceId, type, tag, null);
        return description;
    }

    private static NavigatorModule navigator() {
        return App.getReactInstanceManager().getCurrentReactContext().getNativeModule(NavigatorModule.class);
    }

    // ------------------------------------------------------------------ the user's taps

    /** Taps the shown view with this text (or its nearest clickable parent) on the activity or its latest dialog. */
    private void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = find(dialog.getWindow().getDecorView(), text);
        }
        assertNotNull("no \"" + text + "\" on screen: " + AppHost.visibleTexts(activity), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void visitIsBookedFromItsTileThroughSlotAndConfirm() {
        Activity home = homeOf("Asha Rao", "9876500101", "Female");
        book(home, "Physiotherapy", 2, 1, 1);
        tap(home, "Myself");
        Activity wizard = host.follow(home);
        assertTrue(wizard instanceof CreateAppointmentActivity);

        List<String> slots = texts(wizard);
        assertTrue(slots.toString(), slots.contains("Morning"));
        tap(wizard, "09:00");
        assertTrue(texts(wizard).toString(), texts(wizard).contains("INR 700/-"));
        tap(wizard, "Book Appointment");

        List<String> details = texts(wizard);
        Store.Appointment booked = store.appointment(Long.parseLong(details.get(details.indexOf("Appointment Id") + 1)));
        assertEquals(patient.id, booked.patientId);
        assertEquals(2, booked.serviceId);
        assertEquals(700, booked.cost);
        assertEquals("Dr. Kavya Menon", booked.clinicianName);
        assertTrue(details.toString(), details.contains("Dr. Kavya Menon"));
    }
}

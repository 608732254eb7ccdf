/*
 * Stand-in backend, booking paths (area C's file; area D wrote this one minimally for its jobs):
 * a patient cancels a visit that is still to take place.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.Store.Appointment;
import com.weldenex.alnenix.server.Store.Patient;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class BookingRoutes {

    private final Store store;

    private BookingRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        BookingRoutes r = new BookingRoutes(store);
        server.route("POST", "/patientapp/appointments/cancel", r::cancel);
    }

    /** {patientId, appKey, appointmentId}: the patient's visit is cancelled unless done or cancelled already. */
    private Answer cancel(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        synchronized (store) {
            for (Appointment a : store.appointmentsOf(p)) {
                if (String.valueOf(a.id).equals(str(body, "appointmentId"))
                        && !"cancelled".equalsIgnoreCase(a.status) && !"successful".equalsIgnoreCase(a.status)) {
                    a.status = "cancelled";
                    return Answer.json(200, message(200, "Appointment cancelled successfully"));
                }
            }
            return Answer.json(200, message(500, "This appointment can not be cancelled"));
        }
    }
}

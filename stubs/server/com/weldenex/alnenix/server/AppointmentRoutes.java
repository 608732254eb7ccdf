/*
 * Stand-in backend, the appointment paths (area D owns them; area E needs one appointment by id,
 * which the rating screen shows). The appointment is the caller's own, with the keys the app's
 * appointment screens read.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.Store.Appointment;
import com.weldenex.alnenix.server.Store.Patient;
import com.weldenex.alnenix.server.Store.Service;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class AppointmentRoutes {

    private final Store store;

    private AppointmentRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        AppointmentRoutes r = new AppointmentRoutes(store);
        server.route("GET", "/patientapp/appointments", r::appointment);
    }

    /** data {patientId, appKey, appointmentId}: that appointment of the patient, or status 500. */
    private Answer appointment(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        String id = str(data, "appointmentId");
        Appointment a = id != null && id.trim().matches("[0-9]{1,18}") ? store.appointment(Long.parseLong(id.trim())) : null;
        if (a == null || a.patientId != p.id) {
            return Answer.json(200, message(500, "No such appointment"));
        }
        JsonArray out = new JsonArray();
        synchronized (store) {
            Service service = store.service(a.serviceId);
            out.add(obj("id", String.valueOf(a.id), "dateTime", a.startDateTime, "servedBy", a.clinicianName,
                    "service", service == null ? null : service.name, "service_id", String.valueOf(a.serviceId),
                    "cost", String.valueOf(a.cost), "discount", String.valueOf(a.discount), "status", a.status,
                    "rating", String.valueOf(a.rating), "comment", a.ratingComment,
                    "address_id", String.valueOf(a.addressId), "clinician_id", a.clinicianId,
                    "clinician_number", a.clinicianNumber, "subscriptionType", a.subscriptionType,
                    "isTrial", a.trial ? "1" : "0"));
        }
        return Answer.json(200, obj("appointments", out));
    }
}

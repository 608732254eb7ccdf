/*
 * Stand-in backend, the appointment lists: a patient's past appointments, the
 * appointments of the patient's subscriptions (the "URL" list) and one appointment by id, each in
 * the keys its screen reads. The upcoming list is StartRoutes'.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.StandInServer.Refusal;
import com.weldenex.alnenix.server.Store.Appointment;
import com.weldenex.alnenix.server.Store.Patient;
import com.weldenex.alnenix.server.Store.Service;

import java.util.ArrayList;
import java.util.List;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StandInServer.refused;
import static com.weldenex.alnenix.server.StartRoutes.integer;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class AppointmentRoutes {

    private final Store store;

    private AppointmentRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        AppointmentRoutes r = new AppointmentRoutes(store);
        server.route("GET", "/patientapp/appointments/past", r::past);
        server.route("GET", "/patientapp/appointments/get", r::subscriptionAppointments);
        server.route("GET", "/patientapp/appointments", r::appointment);
    }

    /** data {patientId, appKey, start, end}: that page of the appointments done, cancelled or gone by, newest first. */
    private Answer past(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        synchronized (store) {
            List<Appointment> past = store.appointmentsOf(p);
            past.removeAll(store.upcomingAppointments(p));
            past.sort((a, b) -> b.startDateTime.compareTo(a.startDateTime));
            JsonArray out = new JsonArray();
            for (Appointment a : page(past, data)) {
                Service service = store.service(a.serviceId);
                out.add(obj("id", String.valueOf(a.id), "startDateTime", a.startDateTime, "patientPackageId", a.packageId,
                        "isTrial", a.trial ? "1" : "0", "clinician_name", a.clinicianName,
                        "service_name", service == null ? null : service.name, "cost", String.valueOf(a.cost),
                        "discount", String.valueOf(a.discount), "status", a.status, "subscriptionType", a.subscriptionType,
                        "rating", a.rating == 0 ? null : String.valueOf(a.rating), "comment", a.ratingComment, "clinician_id", a.clinicianId,
                        "clinician_number", a.clinicianNumber, "patient_address_id", String.valueOf(a.addressId),
                        "subservices", String.join(",", a.subServices)));
            }
            return out.size() == 0 ? refused("No past appointments")
                    : Answer.json(200, obj("appointments", out));
        }
    }

    /**
     * data {patientId, appKey, start, end}: that page of the patient's appointments as a
     * subscription lists them, type upcoming or past, date and time apart, balance still to pay.
     */
    private Answer subscriptionAppointments(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        synchronized (store) {
            List<Appointment> upcoming = store.upcomingAppointments(p);
            JsonArray out = new JsonArray();
            for (Appointment a : page(store.appointmentsOf(p), data)) {
                JsonObject row = row(a);
                row.addProperty("type", upcoming.contains(a) ? "upcoming" : "past");
                row.addProperty("date", a.startDateTime.substring(0, 10));
                row.addProperty("time", a.startDateTime.substring(11, 16));
                row.addProperty("balance", String.valueOf(a.cost - a.discount));
                out.add(row);
            }
            return out.size() == 0 ? refused("No appointments")
                    : Answer.json(200, obj("appointments", out));
        }
    }

    /** data {patientId, appKey, appointmentId}: that appointment of the patient. */
    private Answer appointment(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        synchronized (store) {
            Appointment a = store.appointment(p, str(data, "appointmentId"));
            JsonArray out = new JsonArray();
            if (a != null) {
                out.add(row(a));
            }
            JsonObject answer = out.size() == 0 ? message(404, "No such appointment") : new JsonObject();
            answer.add("appointments", out);
            return Answer.json(200, answer);
        }
    }

    /** The keys of one appointment that the subscription and detail screens read. */
    private JsonObject row(Appointment a) {
        Service service = store.service(a.serviceId);
        return obj("id", a.id, "dateTime", a.startDateTime, "service", service == null ? null : service.name,
                "service_id", String.valueOf(a.serviceId), "cost", String.valueOf(a.cost),
                "discount", String.valueOf(a.discount), "status", a.status, "servedBy", a.clinicianName,
                "clinician_id", a.clinicianId, "clinician_number", a.clinicianNumber,
                "rating", a.rating == 0 ? null : String.valueOf(a.rating), "comment", a.ratingComment, "address_id", String.valueOf(a.addressId),
                "subservices", String.join(",", a.subServices), "subscriptionType", a.subscriptionType, "isTrial", a.trial ? "1" : "0",
                "patientPackageId", a.packageId);
    }

    /** The start..start+end slice the app's data asks for (end is a page size). */
    private static List<Appointment> page(List<Appointment> all, JsonObject data) {
        int start = data.has("start") ? integer(str(data, "start"), "start") : 0;
        int count = data.has("end") ? integer(str(data, "end"), "end") : 10;
        if (start < 0 || count < 0) {
            throw new Refusal(Answer.json(400, message(400, "start and end must not be negative")));
        }
        int from = Math.min(all.size(), start);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }
}

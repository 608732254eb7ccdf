/*
 * Stand-in backend, the care desk's paths: what patients and guests send it (feedback,
 * service requests from the lead and callback forms, callbacks about an offer, the surgery
 * partner's contact queries), the service requests (leads) and equipment orders listed back as
 * tickets, appointment ratings (only of a visit that took place) and the account
 * balance (bills paid less visits to come). Each request is kept as a Store.Ticket with
 * the values it was sent; a request missing what the desk needs gets the status/message answer the
 * app's callers read.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.StandInServer.Refusal;
import com.weldenex.alnenix.server.Store.Address;
import com.weldenex.alnenix.server.Store.Appointment;
import com.weldenex.alnenix.server.Store.CityService;
import com.weldenex.alnenix.server.Store.Patient;
import com.weldenex.alnenix.server.Store.Service;
import com.weldenex.alnenix.server.Store.Ticket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StandInServer.refused;
import static com.weldenex.alnenix.server.StartRoutes.integer;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class FeedbackRoutes {

    private final Store store;

    private FeedbackRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        FeedbackRoutes r = new FeedbackRoutes(store);
        server.route("POST", "/patientapp/order/care/add", r::addCareOrder);
        server.route("POST", "/patientapp/add/ordercare", r::addOfferCallback);
        server.route("POST", "/patientapp/lead/tickets", r::tickets);
        server.route("POST", "/patientapp/rating/add", r::addRating);
        server.route("POST", "/patientapp/account/balance", r::accountBalance);
        server.route("POST", "/api/v2/contact_queries", r::addContactQuery);
    }

    /**
     * type "service" (lead and callback forms): a name, a 10-digit mobile number and a service the
     * catalog has, or none (0 or absent: a general callback); kept as a lead and answered with its
     * ticket id. "feedback" and "write-to-us": a name, a mobile number and a description.
     */
    private Answer addCareOrder(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), false);
        String type = str(body, "type");
        if (blank(str(body, "name")) || blank(str(body, "mobileNumber"))) {
            return refused("Name and mobile number are required");
        }
        if ("service".equals(type)) {
            if (!LoginRoutes.validMobile(str(body, "mobileNumber").trim())) {
                return refused("Please enter a valid 10 digit mobile number");
            }
            int serviceId = str(body, "serviceId") == null ? 0 : integer(str(body, "serviceId"), "serviceId");
            if (serviceId != 0 && store.service(serviceId) == null) {
                return refused("No such service");
            }
            JsonObject out = message(200, "Thank you for showing interest");
            out.addProperty("ticketId", String.valueOf(keep(p, "lead", body).id));
            return Answer.json(200, out);
        }
        if (!"feedback".equals(type) && !"write-to-us".equals(type)) {
            return refused("Unknown request type");
        }
        if (blank(str(body, "description"))) {
            return refused("Please tell us what it is about");
        }
        keep(p, type, body);
        return Answer.json(200, message(200, "Thank you for your feedback"));
    }

    /** A callback about an offer: a 10-digit mobile number and the offer's service; refused with 400. */
    private Answer addOfferCallback(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), false);
        String mobile = str(body, "mobileNumber");
        if (mobile == null || !LoginRoutes.validMobile(mobile.trim())) {
            throw new Refusal(Answer.json(400, message(400, "Please enter a valid 10 digit mobile number")));
        }
        if (store.service(integer(str(body, "serviceId"), "serviceId")) == null) {
            throw new Refusal(Answer.json(400, message(400, "No such service")));
        }
        keep(p, str(body, "type"), body);
        return Answer.json(200, message(200, "We will call you back"));
    }

    /**
     * The caller's leads and equipment orders (a patient's own, a guest's by device), newest
     * first: end of them from start on, or the one ticketId names; none gives the status/message
     * answer.
     */
    private Answer tickets(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), false);
        String deviceId = str(body, "deviceId");
        String ticketId = str(body, "ticketId");
        List<Ticket> mine = new ArrayList<>();
        for (Ticket t : store.tickets()) {
            boolean owner = p != null ? Long.valueOf(p.id).equals(t.patientId)
                    : t.patientId == null && deviceId != null && deviceId.equals(t.values.get("deviceId"));
            if (owner && ("lead".equals(t.type) || "equipment".equals(t.type))
                    && (ticketId == null || ticketId.equals(String.valueOf(t.id)))) {
                mine.add(t);
            }
        }
        Collections.reverse(mine);
        int from = ticketId != null ? 0 : Math.min(mine.size(), Math.max(0, integer(str(body, "start"), "start")));
        int to = ticketId != null ? mine.size() : Math.min(mine.size(), from + Math.max(0, integer(str(body, "end"), "end")));
        if (from >= to) {
            return refused("No Ticket Request");
        }
        JsonArray out = new JsonArray();
        for (Ticket t : mine.subList(from, to)) {
            out.add(ticket(t, p));
        }
        return Answer.json(200, obj("tickets", out));
    }

    private JsonObject ticket(Ticket t, Patient p) {
        Service service = store.service(t.serviceId);
        String cost = String.format(Locale.US, "%.2f", (double) (t.cost - t.discount));
        synchronized (store) {
            Address home = p == null ? null : store.primaryAddress(p);
            Store.City city = home == null ? null : store.cityNamed(home.city);
            CityService price = city == null ? null : store.cityService(city.id, t.serviceId);
            if (t.cost == 0 && price != null && price.cost > 0) {
                cost = String.format(Locale.US, "%.2f", (double) price.cost);
            }
        }
        return obj("id", String.valueOf(t.id), "name", t.name,
                "age", t.values.getOrDefault("age", p == null ? null : String.valueOf(p.age)),
                "gender", t.values.getOrDefault("gender", p == null ? null : p.gender), "service", service == null ? null : service.name, "cost", cost,
                "comment", t.comment, "createdOn", t.createdOn, "preferredDate", t.startDate, "preferredTime", "",
                "ticket_status", "new".equals(t.status) ? "Requested" : t.status, "email", t.email,
                "mobile_number", t.mobileNumber, "serviceIds", String.valueOf(t.serviceId), "sub_status", "");
    }

    /**
     * A rating of 1 to 5 stars (sent as "3" or "3.0") of the patient's visit that took place, with
     * its comment and, for 4 or less, its reason.
     */
    private Answer addRating(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        int rating;
        try {
            rating = (int) Math.round(Double.parseDouble(str(body, "rating")));
        } catch (RuntimeException e) {
            rating = 0;
        }
        if ("appointment".equals(str(body, "object_type")) && rating >= 1 && rating <= 5) {
            synchronized (store) {
                Appointment a = store.appointment(p, str(body, "object_id"));
                if (a != null && "successful".equalsIgnoreCase(a.status)) {
                    a.rating = rating;
                    a.ratingComment = str(body, "comment");
                    a.ratingReason = str(body, "reason");
                    return Answer.json(200, message(200, "Thank you for rating your visit"));
                }
            }
        }
        return refused("Only a visit that took place can be rated, from 1 to 5");
    }

    /** What the patient paid (bills paid) less the cost of the appointments to come; below 0 is due. */
    private Answer accountBalance(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        double balance = 0;
        for (Wallets.Bill b : store.wallets.bills(p)) {
            balance += b.paid ? b.amount : 0;
        }
        for (Appointment a : store.upcomingAppointments(p)) {
            balance -= a.cost;
        }
        JsonObject out = message(200, "Account balance");
        out.addProperty("account_balance", WalletRoutes.amount(balance));
        return Answer.json(200, out);
    }

    /** The surgery partner's contact query: a name and a phone; the answer's last key says success. */
    private Answer addContactQuery(Call call) {
        JsonElement query = call.json().get("contact_query");
        JsonObject q = query != null && query.isJsonObject() ? query.getAsJsonObject() : new JsonObject();
        if (blank(str(q, "name")) || blank(str(q, "phone"))) {
            return Answer.json(200, obj("error", "Name and phone are required"));
        }
        q.addProperty("mobileNumber", str(q, "phone"));
        return Answer.json(200, obj("id", keep(null, "contact_query", q).id, "success", true));
    }

    /** Keeps a request of the patient (null: a guest's) with every value it was sent. */
    private Ticket keep(Patient p, String type, JsonObject body) {
        String serviceId = str(body, "serviceId");
        Ticket t = store.addTicket(p, type, serviceId == null ? 0 : integer(serviceId, "serviceId"));
        synchronized (store) {
            t.name = str(body, "name");
            t.email = str(body, "email");
            t.mobileNumber = str(body, "mobileNumber");
            t.comment = str(body, "description") != null ? str(body, "description") : str(body, "note");
            for (String key : body.keySet()) {
                if (str(body, key) != null) {
                    t.values.put(key, str(body, key));
                }
            }
        }
        return t;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}

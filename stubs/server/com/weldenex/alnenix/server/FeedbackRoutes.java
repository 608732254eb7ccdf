/*
 * Stand-in backend, area E's paths, written minimally by areas A and C for the requests their jobs
 * leave: order/care/add keeps a lead (a request to be called back for a service the catalog has)
 * and answers its id. Area D's: rating/add keeps a patient's rating of a visit that took place.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.Store.Appointment;
import com.weldenex.alnenix.server.Store.Patient;
import com.weldenex.alnenix.server.Store.Ticket;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StartRoutes.integer;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class FeedbackRoutes {

    private final Store store;

    private FeedbackRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        FeedbackRoutes r = new FeedbackRoutes(store);
        server.route("POST", "/patientapp/order/care/add", r::addLead);
        server.route("POST", "/patientapp/rating/add", r::addRating);
        // area G: the Payments screen's amount due
        server.route("POST", "/patientapp/account/balance", r::accountBalance);
    }

    /** area G: what the patient paid less the cost of the appointments to come; below 0 is due. */
    private Answer accountBalance(Call call) {
        JsonObject body = call.json();
        Store.Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        double balance = 0;
        for (Wallets.Bill b : store.wallets.bills(p)) {
            balance += b.paid ? b.amount : 0;
        }
        for (Store.Appointment a : store.upcomingAppointments(p)) {
            balance -= a.cost;
        }
        JsonObject out = message(200, "Account balance");
        out.addProperty("account_balance", WalletRoutes.amount(balance));
        return Answer.json(200, out);
    }

    /** name, email, mobileNumber, [serviceId], [description], [patientId, appKey]: a new lead and its leadId. */
    private Answer addLead(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), false);
        String name = str(body, "name");
        String mobile = str(body, "mobileNumber");
        if (name == null || name.trim().isEmpty() || mobile == null || !mobile.matches("\\d{10}")) {
            return Answer.json(200, message(500, "Please enter your name and a 10 digit mobile number."));
        }
        String service = str(body, "serviceId");
        if (service != null && store.service(integer(service, "serviceId")) == null) {
            return Answer.json(200, message(500, "No such service"));
        }
        Ticket t = store.addTicket(p, "lead", service == null ? 0 : integer(service, "serviceId"));
        synchronized (store) {
            t.name = name.trim();
            t.email = str(body, "email");
            t.mobileNumber = mobile;
            t.comment = str(body, "description");
        }
        JsonObject out = message(200, "Thank you for showing interest. We will get in touch with you soon.");
        out.addProperty("leadId", String.valueOf(t.id));
        return Answer.json(200, out);
    }

    /** {patientId, appKey, rating 1-5, comment, object_id, object_type "appointment"}: a visit's rating. */
    private Answer addRating(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        int rating;
        try {
            rating = (int) Math.round(Double.parseDouble(str(body, "rating")));
        } catch (RuntimeException e) {
            rating = 0;
        }
        synchronized (store) {
            for (Appointment a : store.appointmentsOf(p)) {
                if ("appointment".equals(str(body, "object_type")) && String.valueOf(a.id).equals(str(body, "object_id"))
                        && "successful".equalsIgnoreCase(a.status) && rating >= 1 && rating <= 5) {
                    a.rating = rating;
                    a.ratingComment = str(body, "comment");
                    return Answer.json(200, message(200, "Thank you for rating your visit"));
                }
            }
        }
        return Answer.json(200, message(500, "Only a visit that took place can be rated, from 1 to 5"));
    }
}

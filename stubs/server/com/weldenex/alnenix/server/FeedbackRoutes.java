/*
 * Stand-in backend, leads and callbacks (area E owns them; area A needs the lead a service
 * request leaves, whose thank-you screen leads to the service ad). A lead needs a name, a mobile
 * number and a service the catalog has; it is kept and answered with its lead id. Area D needs
 * feedback (a description is enough, as a guest's abandoned booking sends it) and the rating of a
 * visit that took place.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.Store.Appointment;
import com.weldenex.alnenix.server.Store.Patient;

import java.util.ArrayList;
import java.util.List;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StartRoutes.integer;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class FeedbackRoutes {

    private final Store store;
    /** The leads received, in order; a lead's id is its place in this list plus one. */
    private final List<JsonObject> leads = new ArrayList<>();

    private FeedbackRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        FeedbackRoutes r = new FeedbackRoutes(store);
        server.route("POST", "/patientapp/order/care/add", r::addLead);
        server.route("POST", "/patientapp/rating/add", r::addRating);
    }

    private Answer addLead(Call call) {
        JsonObject body = call.json();
        patient(store, str(body, "patientId"), str(body, "appKey"), false);
        if ("feedback".equals(str(body, "type"))) {
            if (str(body, "description") == null || str(body, "description").trim().isEmpty()) {
                return Answer.json(200, message(500, "Please tell us what went wrong"));
            }
            synchronized (leads) {
                leads.add(body);
            }
            return Answer.json(200, message(200, "Thank you for your feedback"));
        }
        String name = str(body, "name");
        String mobile = str(body, "mobileNumber");
        if (name == null || name.trim().isEmpty() || mobile == null || mobile.trim().isEmpty()) {
            return Answer.json(200, message(500, "Name and mobile number are required"));
        }
        if (store.service(integer(str(body, "serviceId"), "serviceId")) == null) {
            return Answer.json(200, message(500, "No such service"));
        }
        int id;
        synchronized (leads) {
            leads.add(body);
            id = leads.size();
        }
        JsonObject out = message(200, "Thank you for showing interest");
        out.addProperty("leadId", "L" + id);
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

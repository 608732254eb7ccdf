/*
 * Stand-in backend, feedback paths (area E's file; area D wrote these two minimally for its jobs):
 * a patient's rating of a visit that took place, and a care request (feedback, lead or callback),
 * kept in memory.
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
import static com.weldenex.alnenix.server.StartRoutes.str;

final class FeedbackRoutes {

    private final Store store;
    /** The care requests received: their bodies, oldest first. */
    private final List<JsonObject> careRequests = new ArrayList<>();

    private FeedbackRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        FeedbackRoutes r = new FeedbackRoutes(store);
        server.route("POST", "/patientapp/rating/add", r::addRating);
        server.route("POST", "/patientapp/order/care/add", r::addCareRequest);
    }

    /** {patientId, appKey, rating 1-5, comment, object_id, object_type "appointment"}: the visit's rating. */
    private Answer addRating(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        double rating;
        try {
            rating = Double.parseDouble(str(body, "rating"));
        } catch (RuntimeException e) {
            rating = 0;
        }
        synchronized (store) {
            Appointment visit = null;
            for (Appointment a : store.appointmentsOf(p)) {
                visit = "appointment".equals(str(body, "object_type")) && String.valueOf(a.id).equals(str(body, "object_id")) ? a : visit;
            }
            if (visit == null || !"successful".equalsIgnoreCase(visit.status) || rating < 1 || rating > 5) {
                return Answer.json(200, message(400, "Only a visit that took place can be rated, from 1 to 5"));
            }
            visit.rating = String.valueOf(rating);
            visit.comment = str(body, "comment");
            return Answer.json(200, message(200, "Rating saved"));
        }
    }

    /** {type, description, [patientId, appKey, name, email, mobileNumber]}: the request is kept. */
    private Answer addCareRequest(Call call) {
        JsonObject body = call.json();
        patient(store, str(body, "patientId"), str(body, "appKey"), false);
        if (str(body, "type") == null || str(body, "description") == null) {
            return Answer.json(200, message(400, "type and description are required"));
        }
        synchronized (careRequests) {
            careRequests.add(body);
        }
        return Answer.json(200, message(200, "Request received"));
    }
}

/*
 * Stand-in backend, area E's paths: written minimally by area F for the lab job, whose selected
 * tests go to the team as a lead (order/care/add). Leads are kept in memory.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.StandInServer.Refusal;

import java.util.ArrayList;
import java.util.List;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StartRoutes.integer;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class FeedbackRoutes {

    private final Store store;
    private final List<JsonObject> leads = new ArrayList<>();

    private FeedbackRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        FeedbackRoutes r = new FeedbackRoutes(store);
        server.route("POST", "/patientapp/order/care/add", r::addLead);
    }

    /** {name, mobileNumber, serviceId, ...}: a lead for the service, answered with its id. */
    private Answer addLead(Call call) {
        JsonObject body = call.json();
        patient(store, str(body, "patientId"), str(body, "appKey"), false);
        String name = str(body, "name");
        String mobile = str(body, "mobileNumber");
        if (name == null || name.trim().isEmpty() || mobile == null || !mobile.matches("[0-9]{10}")) {
            throw new Refusal(Answer.json(400, message(400, "A name and a ten-digit mobile number are required")));
        }
        if (store.service(integer(str(body, "serviceId"), "serviceId")) == null) {
            throw new Refusal(Answer.json(400, message(400, "Unknown service")));
        }
        String id;
        synchronized (leads) {
            leads.add(body);
            id = "L" + (5000 + leads.size());
        }
        JsonObject out = message(200, "We will get in touch with you soon");
        out.addProperty("leadId", id);
        return Answer.json(200, out);
    }
}

/*
 * Stand-in backend, leads and callbacks (area E owns them; area A needs the lead a service
 * request leaves, whose thank-you screen leads to the service ad). A lead needs a name, a mobile
 * number and a service the catalog has; it is kept and answered with its lead id.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;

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

    private Answer addLead(Call call) {
        JsonObject body = call.json();
        patient(store, str(body, "patientId"), str(body, "appKey"), false);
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
}

/*
 * Stand-in backend, area D's paths: written minimally by area F for the pharmacy job, which checks
 * the delivery pincode of the address it orders to. The pharmacy delivers to the pincodes of the
 * seed's pharmacyPincodes.
 */
package com.weldenex.alnenix.server;

import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.StandInServer.Refusal;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StartRoutes.obj;

final class AddressRoutes {

    private final Store store;

    private AddressRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        AddressRoutes r = new AddressRoutes(store);
        server.route("GET", "/pharmacy-api/pincode/check", r::checkPincode);
    }

    /** pincode: whether the pharmacy delivers there, in the sentence the app compares. */
    private Answer checkPincode(Call call) {
        String pincode = call.param("pincode");
        if (pincode == null || !pincode.trim().matches("[0-9]{6}")) {
            throw new Refusal(Answer.json(400, message(400, "A six-digit pincode is required")));
        }
        boolean delivered = store.seed.pharmacyPincodes.contains(pincode.trim());
        return Answer.json(200, obj("status", "success", "data", obj("message",
                delivered ? "We deliver in your location." : "We don't deliver in your location yet.")));
    }
}

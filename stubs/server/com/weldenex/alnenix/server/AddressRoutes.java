/*
 * Stand-in backend, area D's paths, written minimally by areas C and F for their jobs: address/add
 * keeps a new address of the patient in a city served (the booking saves the address a visit is
 * booked at), and the pharmacy's pincode check answers whether it delivers to the pincodes of the
 * seed's pharmacyPincodes.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.StandInServer.Refusal;
import com.weldenex.alnenix.server.Store.Address;
import com.weldenex.alnenix.server.Store.Patient;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class AddressRoutes {

    private final Store store;

    private AddressRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        AddressRoutes r = new AddressRoutes(store);
        server.route("POST", "/patientapp/address/add", r::addAddress);
        server.route("GET", "/pharmacy-api/pincode/check", r::checkPincode);
    }

    /** patientId, appKey, address, locality, city, pincode, latitude, longitude, [type]: the new address_id. */
    private Answer addAddress(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        String address = str(body, "address");
        if (address == null || address.trim().isEmpty() || store.cityNamed(str(body, "city")) == null) {
            return Answer.json(200, message(500, "Non Servicable Area."));
        }
        Address a = store.addAddress(p, str(body, "type"), address.trim(), str(body, "locality"), str(body, "city"),
                str(body, "pincode"), number(str(body, "latitude")), number(str(body, "longitude")));
        JsonObject out = message(200, "Address added successfully");
        out.addProperty("address_id", a.id);
        return Answer.json(200, out);
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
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

/*
 * Stand-in backend, the login paths (area B owns them; area A needs the password login for the
 * screens the app opens once a guest has logged in). The patient is found by mobile number and
 * password; the answer carries what LoginApi stores: the app key, the patient's details and
 * addresses.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.Store.Address;
import com.weldenex.alnenix.server.Store.Patient;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class LoginRoutes {

    private final Store store;

    private LoginRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        LoginRoutes r = new LoginRoutes(store);
        server.route("POST", "/patientapp/login", r::login);
    }

    /** {phonenumber, password}: the patient with that number and password, or status 500. */
    private Answer login(Call call) {
        JsonObject body = call.json();
        String phone = str(body, "phonenumber");
        String password = str(body, "password");
        synchronized (store) {
            for (Patient p : store.patientsWithNumber(phone)) {
                if (p.password != null && p.password.equals(password)) {
                    return Answer.json(200, answer(p));
                }
            }
        }
        return Answer.json(200, message(500, "Invalid mobile number or password"));
    }

    private JsonObject answer(Patient p) {
        Address home = store.primaryAddress(p);
        JsonArray addresses = new JsonArray();
        for (Address a : p.addresses) {
            Store.City city = store.cityNamed(a.city);
            addresses.add(obj("id", String.valueOf(a.id), "address", a.address, "patientId", String.valueOf(p.id),
                    "location", a.location, "locality", a.locality, "cityId", city == null ? 0 : city.id,
                    "latitude", a.latitude, "longitude", a.longitude, "is_primary", a.primary ? 1 : 0,
                    "updated_on", a.updatedOn, "is_deleted", a.deleted ? "1" : "0"));
        }
        JsonObject details = obj("patientId", String.valueOf(p.id), "name", p.name, "gender", p.gender,
                "emailId", p.emailId, "mobileNumber", p.mobileNumber, "phoneNumber", p.phoneNumber,
                "approximateAge", String.valueOf(p.age), "image", p.image,
                "area", home == null ? null : home.locality);
        JsonObject out = message(200, "Logged in");
        out.addProperty("appKey", p.appKey);
        out.add("patient_details", details);
        out.add("patient_address", addresses);
        return out;
    }
}

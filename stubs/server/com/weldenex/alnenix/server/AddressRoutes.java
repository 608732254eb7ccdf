/*
 * Stand-in backend, the address paths: a patient's addresses added, edited, deleted and
 * made primary (the profile then lists them so); the pharmacy's pincode check, against the
 * pincodes its orders are delivered to; and the two Google web services the
 * app calls on Google's hosts, Places autocomplete and Directions, answered from the places of
 * seed.json ("localities").
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.Store.Address;
import com.weldenex.alnenix.server.Store.Appointment;
import com.weldenex.alnenix.server.Store.City;
import com.weldenex.alnenix.server.Store.Locality;
import com.weldenex.alnenix.server.Store.Patient;

import java.util.Locale;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StartRoutes.number;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class AddressRoutes {

    /** The sentence the app's pincode callers compare with. */
    static final String DELIVERS = "We deliver in your location.";

    private final Store store;

    private AddressRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        AddressRoutes r = new AddressRoutes(store);
        server.route("POST", "/patientapp/address/add", r::add);
        server.route("POST", "/patientapp/address/edit", r::edit);
        server.route("POST", "/patientapp/address/delete", r::delete);
        server.route("POST", "/patientapp/address/primary", r::primary);
        server.route("GET", "/pharmacy-api/pincode/check", r::pincodeCheck);
        server.route("GET", "/maps/api/place/autocomplete/json", r::autocomplete);
        server.route("GET", "/maps/api/directions/json", r::directions);
        server.route("POST", "/maps/api/directions/json", r::directions);
    }

    /** {patientId, appKey, address, locality, city, pincode, latitude, longitude, type}: the new address_id. */
    private Answer add(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        String address = text(body, "address");
        String locality = text(body, "locality");
        String city = text(body, "city");
        if (address == null || locality == null || city == null) {
            return refused("Please enter the complete address");
        }
        City served = store.cityNamed(city);
        if (served == null) {
            return refused("We do not serve " + city + " yet");
        }
        String pincode = text(body, "pincode");
        if (pincode != null && !pincode.matches("\\d{6}")) {
            return refused("Please enter a valid pincode");
        }
        Address a = store.addAddress(p, text(body, "type"), address, locality, served.name, pincode,
                number(str(body, "latitude")), number(str(body, "longitude")));
        JsonObject out = message(200, "Address added successfully");
        out.addProperty("address_id", a.id);
        return Answer.json(200, out);
    }

    /** {patientId, appKey, addressId, address, locality, city, [type], [pincode]}: the fields given change. */
    private Answer edit(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        synchronized (store) {
            Address a = store.address(p, str(body, "addressId"));
            if (a == null) {
                return refused("No such address");
            }
            String city = text(body, "city");
            String pincode = text(body, "pincode");
            City served = city == null ? null : store.cityNamed(city);
            if (city != null && served == null) {
                return refused("We do not serve " + city + " yet");
            }
            if (pincode != null && !pincode.matches("\\d{6}")) {
                return refused("Please enter a valid pincode");
            }
            a.address = text(body, "address") == null ? a.address : text(body, "address");
            a.locality = text(body, "locality") == null ? a.locality : text(body, "locality");
            a.city = city == null ? a.city : served.name;
            a.pinCode = pincode == null ? a.pinCode : pincode;
            a.type = text(body, "type") == null ? a.type : text(body, "type");
            a.location = a.locality + ", " + a.city;
            a.updatedOn = Store.now();
            return Answer.json(200, message(200, "Address updated successfully"));
        }
    }

    /**
     * {patientId, appKey, addressId}: the address is deleted and the visits still to come there
     * are cancelled; a deleted primary address hands primary on to the oldest one left.
     */
    private Answer delete(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        synchronized (store) {
            Address a = store.address(p, str(body, "addressId"));
            if (a == null) {
                return refused("No such address");
            }
            a.deleted = true;
            a.updatedOn = Store.now();
            for (Appointment visit : store.upcomingAppointments(p)) {
                if (visit.addressId == a.id) {
                    visit.status = "cancelled";
                }
            }
            if (a.primary) {
                a.primary = false;
                for (Address other : p.addresses) {
                    if (!other.deleted && store.primaryAddress(p) == null) {
                        other.primary = true;
                    }
                }
            }
            return Answer.json(200, message(200, "Address deleted successfully"));
        }
    }

    /** {patientId, appKey, addressId}: this address becomes the only primary one. */
    private Answer primary(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        synchronized (store) {
            Address a = store.address(p, str(body, "addressId"));
            if (a == null) {
                return refused("No such address");
            }
            for (Address other : p.addresses) {
                other.primary = other == a;
            }
            return Answer.json(200, message(200, "Primary address updated successfully"));
        }
    }

    /**
     * ?pincode=: whether the pharmacy delivers there (the seed's pharmacyPincodes, where its
     * orders go), in the sentence the app compares, which a pincode that is not six digits never is.
     */
    private Answer pincodeCheck(Call call) {
        String pincode = call.param("pincode") == null ? "" : call.param("pincode").trim();
        String said = !pincode.matches("\\d{6}") ? "A six-digit pincode is required"
                : store.seed.pharmacyPincodes.contains(pincode) ? DELIVERS : "We don't deliver in your location yet.";
        return Answer.json(200, obj("status", "success", "data", obj("message", said)));
    }

    /** Google Places autocomplete: ?input= the places whose description holds the text. */
    private Answer autocomplete(Call call) {
        String input = call.param("input") == null ? "" : call.param("input").trim().toLowerCase(Locale.US);
        if (input.isEmpty()) {
            return Answer.json(200, obj("predictions", new JsonArray(), "status", "INVALID_REQUEST"));
        }
        JsonArray predictions = new JsonArray();
        for (Locality l : store.localities()) {
            if (l.description().toLowerCase(Locale.US).contains(input)) {
                String id = Integer.toHexString(l.description().hashCode());
                predictions.add(obj("description", l.description(), "id", id, "place_id", "place-" + id));
            }
        }
        return Answer.json(200, obj("predictions", predictions, "status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK"));
    }

    /** Google Directions: ?origin=lat,lng&destination=lat,lng, one route along the straight line. */
    private Answer directions(Call call) {
        double[] from = latLng(call.param("origin"));
        double[] to = latLng(call.param("destination"));
        if (from == null || to == null) {
            return Answer.json(200, obj("routes", new JsonArray(), "status", "INVALID_REQUEST"));
        }
        StringBuilder points = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        int steps = 10;
        for (int i = 0; i <= steps; i++) {
            long lat = Math.round((from[0] + (to[0] - from[0]) * i / steps) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * i / steps) * 1e5);
            encode(lat - lastLat, points);
            encode(lng - lastLng, points);
            lastLat = lat;
            lastLng = lng;
        }
        JsonArray routes = new JsonArray();
        routes.add(obj("overview_polyline", obj("points", points.toString())));
        return Answer.json(200, obj("routes", routes, "status", "OK"));
    }

    // ------------------------------------------------------------------ helpers

    /** One value of Google's encoded polyline format: zig-zag sign, then 5-bit chunks from 63 on. */
    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A text value, null when absent, JSON null, blank or the text "null". */
    private static String text(JsonObject o, String key) {
        String v = str(o, key);
        return v == null || v.trim().isEmpty() || v.trim().equalsIgnoreCase("null") ? null : v.trim();
    }

    /** The status/message answer the address screens show. */
    static Answer refused(String why) {
        return Answer.json(200, message(400, why));
    }
}

/*
 * Stand-in backend, the lab's tests and packages per area, and the pharmacy API (token
 * exchange, medicine search, prescriptions uploaded and listed, coupons, orders placed, listed
 * and shown). Pharmacy calls carry the token in Authorization; an unknown token gets the
 * "Invalid Authorization Token" error the app exchanges a new token on. Keys and shapes are the
 * ones the app's request classes and their callers read.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.StandInServer.Refusal;
import com.weldenex.alnenix.server.Store.Address;
import com.weldenex.alnenix.server.Store.City;
import com.weldenex.alnenix.server.Store.CityPrice;
import com.weldenex.alnenix.server.Store.LabPackage;
import com.weldenex.alnenix.server.Store.LabTest;
import com.weldenex.alnenix.server.Store.Medicine;
import com.weldenex.alnenix.server.Store.Patient;
import com.weldenex.alnenix.server.Store.PharmacyCoupon;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StartRoutes.integer;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class PharmacyRoutes {

    private static final String API = "/pharmacy-api/";
    private static final String FILES = API + "prescriptions/files/";
    private static final int ORDERS_PAGE = 10;

    private final Store store;
    private final Pharmacy pharmacy;

    private PharmacyRoutes(Store store) {
        this.store = store;
        this.pharmacy = store.pharmacy;
    }

    static void register(StandInServer server, Store store) {
        PharmacyRoutes r = new PharmacyRoutes(store);
        server.route("GET", "/patientapp/diagnostic/get", r::labTests);
        server.route("GET", "/patientapp/lab/packages", r::labPackages);
        server.route("POST", API + "auth/exchange_auth_key", r::exchangeToken);
        server.route("GET", API + "medicines/search", r::searchMedicines);
        server.route("GET", API + "prescriptions", r::prescriptions);
        server.route("POST", API + "prescriptions", r::uploadPrescriptions);
        server.routePrefix("GET", FILES, r::prescriptionImage);
        server.route("POST", API + "coupons/apply", r::applyCoupon);
        server.route("POST", API + "pharmacy-orders", r::placeOrder);
        server.route("GET", API + "pharmacy-orders", r::orders);
        server.routePrefix("GET", API + "pharmacy-orders/", r::order);
        server.route("GET", API + "orders", r::ordersWithStatus);
    }

    // ------------------------------------------------------------------ lab

    /** Every area's single tests with their price there. */
    private Answer labTests(Call call) {
        JsonArray areas = new JsonArray();
        for (City city : store.seed.cities) {
            JsonArray tests = new JsonArray();
            for (LabTest t : store.seed.labTests) {
                Integer cost = price(t.prices, city.id);
                if (cost != null) {
                    tests.add(obj("id", t.id, "name", t.name, "cost", String.valueOf(cost)));
                }
            }
            if (tests.size() > 0) {
                areas.add(obj("areaId", String.valueOf(city.id), "areaName", city.name, "subservices", tests));
            }
        }
        return Answer.json(200, obj("diagnostics", areas));
    }

    /** data {patientId, appKey, areaId}: the packages the area offers, each with its tests. */
    private Answer labPackages(Call call) {
        JsonObject data = call.data();
        patient(store, str(data, "patientId"), str(data, "appKey"), false);
        int area = integer(str(data, "areaId"), "areaId");
        JsonArray out = new JsonArray();
        for (LabPackage p : store.seed.labPackages) {
            Integer cost = price(p.prices, area);
            if (cost == null) {
                continue;
            }
            JsonArray tests = new JsonArray();
            for (String id : p.tests) {
                LabTest t = labTest(id);
                tests.add(obj("subserviceId", t.id, "name", t.name, "sample_type", t.sample,
                        "pre_requisite", t.prerequisite));
            }
            JsonArray service = new JsonArray();
            service.add(obj("subservice", tests));
            JsonArray areaPrice = new JsonArray();
            areaPrice.add(obj("areaId", String.valueOf(area), "cost", String.valueOf(cost)));
            out.add(obj("packageId", p.id, "name", p.name, "description", p.description, "cost", String.valueOf(cost),
                    "maxDiscount", p.maxDiscount, "tat", p.tat, "img_url", p.image, "areaWisePrice", areaPrice,
                    "service", service));
        }
        return Answer.json(200, obj("packages", out));
    }

    private static Integer price(List<CityPrice> prices, int cityId) {
        for (CityPrice p : prices) {
            if (p.cityId == cityId) {
                return p.cost;
            }
        }
        return null;
    }

    private LabTest labTest(String id) {
        for (LabTest t : store.seed.labTests) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        throw new IllegalStateException("seed.json: no lab test " + id);
    }

    // ------------------------------------------------------------------ pharmacy: token, search

    /** {app_key}: a new token for the patient the key was given to. */
    private Answer exchangeToken(Call call) {
        Patient p = store.patientWithKey(String.valueOf(str(call.json(), "app_key")));
        if (p == null) {
            throw new Refusal(Answer.json(401, error("Invalid app key")));
        }
        return success(obj("auth_token", pharmacy.token(p)));
    }

    /** query: the medicines whose name holds the text, in any case. Open to guests. */
    private Answer searchMedicines(Call call) {
        String query = call.param("query") == null ? "" : call.param("query").trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            throw new Refusal(Answer.json(400, error("query is required")));
        }
        JsonArray out = new JsonArray();
        for (Medicine m : store.seed.medicines) {
            if (m.name.toLowerCase(Locale.ROOT).contains(query)) {
                out.add(obj("id", m.id, "name", m.name, "msrp", m.msrp, "effective_msrp", m.effectiveMsrp,
                        "pack", m.pack, "prescription_required", m.prescriptionRequired,
                        "discount_percentage", m.discountPercentage, "type", m.type, "packaging", m.packaging));
            }
        }
        return success(out);
    }

    // ------------------------------------------------------------------ pharmacy: prescriptions

    /** patient_id: the patient's prescriptions, as one entry with its attachments. */
    private Answer prescriptions(Call call) {
        Patient p = authorised(call, "patient_id");
        JsonArray attachments = new JsonArray();
        for (Pharmacy.Prescription pr : pharmacy.prescriptions(p.id)) {
            attachments.add(prescription(pr));
        }
        JsonArray out = new JsonArray();
        if (attachments.size() > 0) {
            out.add(obj("patientId", p.id, "attachments", attachments));
        }
        return success(out);
    }

    /** Multipart: each prescriptions[] file part is kept as a prescription of the patient. */
    private Answer uploadPrescriptions(Call call) {
        Patient p = authorised(call, "patient_id");
        String type = call.headers.getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new Refusal(Answer.json(400, error("A multipart body is required")));
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(call.raw, StandardCharsets.ISO_8859_1);
        JsonArray out = new JsonArray();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"prescriptions[]\"")) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int name = head.indexOf("filename=\"");
            String fileName = name < 0 ? "prescription.jpg" : head.substring(name + 10, head.indexOf('"', name + 10));
            byte[] image = content.getBytes(StandardCharsets.ISO_8859_1);
            if (image.length == 0) {
                throw new Refusal(Answer.json(400, error("The file " + fileName + " is empty")));
            }
            out.add(prescription(pharmacy.addPrescription(p.id, fileName, image)));
        }
        if (out.size() == 0) {
            throw new Refusal(Answer.json(400, error("No prescriptions[] file in the upload")));
        }
        return success(out);
    }

    /** The uploaded image, as the prescription's url names it. */
    private Answer prescriptionImage(Call call) {
        Pharmacy.Prescription pr;
        try {
            pr = pharmacy.prescription(Integer.parseInt(call.path.substring(FILES.length())));
        } catch (NumberFormatException e) {
            pr = null;
        }
        if (pr == null) {
            throw new Refusal(Answer.json(404, error("No such prescription")));
        }
        return new Answer(200, "image/jpeg", pr.image);
    }

    /** A prescription as the app's lists read it; the stand-in never deletes one. */
    private static JsonObject prescription(Pharmacy.Prescription pr) {
        return obj("id", pr.id, "name", pr.name, "url", "https://api.pharmacy.example" + FILES + pr.id,
                "isDeleted", 0);
    }

    // ------------------------------------------------------------------ pharmacy: coupons, orders

    /** {cart, discount_code}: whether the coupon applies to this cart. */
    private Answer applyCoupon(Call call) {
        authorised(call, null);
        JsonObject body = call.json();
        double total = 0;
        for (Pharmacy.Line line : lines(body)) {
            total += line.amount;
        }
        String refusal = couponRefusal(str(body, "discount_code"), total);
        if (refusal != null) {
            return Answer.json(200, obj("object", "coupons:pharmacy:apply:error", "data", obj("message", refusal)));
        }
        PharmacyCoupon c = coupon(str(body, "discount_code"));
        return Answer.json(200, obj("object", "coupons:pharmacy:apply:success",
                "data", obj("message", "Coupon " + c.code + " applied: " + c.percent + "% off")));
    }

    /**
     * patient_lid; {prescriptions, cart, address_id, pincode, addressName, addressMobile,
     * discount_code?}: the order, priced by the catalog, with its coupon's discount.
     */
    private Answer placeOrder(Call call) {
        Patient p = authorised(call, "patient_lid");
        JsonObject body = call.json();
        List<Pharmacy.Line> lines = lines(body);
        List<Integer> prescriptions = new ArrayList<>();
        for (JsonElement e : array(body, "prescriptions")) {
            Pharmacy.Prescription pr = pharmacy.prescription(integer(e.getAsString(), "prescriptions"));
            if (pr == null || pr.patientId != p.id) {
                return refused("Unknown prescription " + e.getAsString());
            }
            prescriptions.add(pr.id);
        }
        if (lines.isEmpty() && prescriptions.isEmpty()) {
            return refused("Add medicines or a prescription to the order");
        }
        double gross = 0;
        for (Pharmacy.Line line : lines) {
            gross += line.amount;
            if (medicine(line.medicineId).prescriptionRequired && prescriptions.isEmpty()) {
                return refused(medicine(line.medicineId).name + " needs a prescription");
            }
        }
        Address address = store.address(p, str(body, "address_id"));
        if (address == null) {
            return refused("Unknown address");
        }
        if (!store.seed.pharmacyPincodes.contains(address.pinCode)) {
            return refused("We don't deliver to " + address.pinCode);
        }
        String code = str(body, "discount_code");
        if (code != null && couponRefusal(code, gross) != null) {
            return refused(couponRefusal(code, gross));
        }
        Pharmacy.Order o = pharmacy.addOrder(p.id);
        synchronized (pharmacy) {
            o.lines.addAll(lines);
            o.prescriptionIds.addAll(prescriptions);
            o.addressId = address.id;
            o.pincode = address.pinCode;
            o.gross = gross;
            if (code != null) {
                o.coupon = coupon(code).code;
                o.discount = Math.round(gross * coupon(code).percent) / 100.0;
            }
        }
        return success(obj("order_id", o.publicId));
    }

    /** page: the patient's orders still running or done (cancelled ones aside), newest first. */
    private Answer orders(Call call) {
        Patient p = authorised(call, null);
        int page = integer(call.param("page"), "page");
        List<Pharmacy.Order> open = new ArrayList<>();
        for (Pharmacy.Order o : pharmacy.orders(p.id)) {
            if (!"CANCELLED".equals(o.status)) {
                open.add(o);
            }
        }
        int from = Math.min(open.size(), Math.max(0, (page - 1) * ORDERS_PAGE));
        return success(summaries(p, open.subList(from, Math.min(open.size(), from + ORDERS_PAGE))));
    }

    /** status: the patient's orders in that status. */
    private Answer ordersWithStatus(Call call) {
        Patient p = authorised(call, null);
        String status = call.param("status") == null ? "" : call.param("status");
        List<Pharmacy.Order> found = new ArrayList<>();
        for (Pharmacy.Order o : pharmacy.orders(p.id)) {
            if (o.status.equalsIgnoreCase(status)) {
                found.add(o);
            }
        }
        return success(summaries(p, found));
    }

    /** One order of the patient, with its lines and prescriptions. */
    private Answer order(Call call) {
        Patient p = authorised(call, null);
        Pharmacy.Order o = pharmacy.order(call.path.substring((API + "pharmacy-orders/").length()));
        if (o == null || o.patientId != p.id) {
            throw new Refusal(Answer.json(404, error("No such order")));
        }
        synchronized (pharmacy) {
            JsonObject out = summary(p, o);
            out.addProperty("address_id", o.addressId);
            out.addProperty("gross_amount", o.gross);
            out.addProperty("discount_amount", o.discount);
            out.addProperty("discount_code", o.coupon);
            JsonArray lines = new JsonArray();
            for (Pharmacy.Line line : o.lines) {
                Medicine m = medicine(line.medicineId);
                JsonArray medicine = new JsonArray();
                medicine.add(obj("name", m.name, "type", m.type, "prescription_required", m.prescriptionRequired,
                        "packaging", m.packaging, "pack", m.pack, "msrp", m.msrp));
                lines.add(obj("quantity", line.quantity, "effective_line_amount", line.amount, "medicine", medicine));
            }
            out.add("line_items", lines);
            JsonArray prescriptions = new JsonArray();
            for (int id : o.prescriptionIds) {
                prescriptions.add(prescription(pharmacy.prescription(id)));
            }
            out.add("prescriptions", prescriptions);
            return success(out);
        }
    }

    private JsonArray summaries(Patient p, List<Pharmacy.Order> orders) {
        JsonArray out = new JsonArray();
        synchronized (pharmacy) {
            for (Pharmacy.Order o : orders) {
                out.add(summary(p, o));
            }
        }
        return out;
    }

    private static JsonObject summary(Patient p, Pharmacy.Order o) {
        return obj("public_id", o.publicId, "effective_amount", o.effective(), "status", o.status,
                "created_at", o.createdAt,
                "patient_personal_details", obj("name", p.name, "approximateAge", p.age, "emailId", p.emailId,
                        "mobileNumber", p.mobileNumber),
                "patient_details", obj("gender", p.gender));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The patient the call's token was given to; an unknown or missing token gets the error the
     * app exchanges a new token on. The patient parameter, when named, must be that patient's id
     * without its first three characters, as the app sends it.
     */
    private Patient authorised(Call call, String patientParam) {
        Long id = pharmacy.patientOf(call.headers.getFirst("Authorization"));
        Patient p = id == null ? null : store.patient(String.valueOf(id));
        if (p == null) {
            throw new Refusal(Answer.json(200, error("Invalid Authorization Token")));
        }
        String own = String.valueOf(p.id);
        if (patientParam != null && !own.substring(Math.min(3, own.length())).equals(call.param(patientParam))) {
            throw new Refusal(Answer.json(403, error("The token was not given to this patient")));
        }
        return p;
    }

    /** The cart's lines, each priced by the catalog: effective price times quantity. */
    private List<Pharmacy.Line> lines(JsonObject body) {
        List<Pharmacy.Line> lines = new ArrayList<>();
        for (JsonElement e : array(body, "cart")) {
            JsonObject item = e.getAsJsonObject();
            Medicine m = medicine(integer(str(item, "itemId"), "itemId"));
            int quantity = integer(str(item, "quantity"), "quantity");
            if (m == null || quantity < 1) {
                throw new Refusal(Answer.json(400, error("Unknown medicine or quantity: " + item)));
            }
            lines.add(new Pharmacy.Line(m.id, quantity, Math.round(m.effectiveMsrp * quantity * 100) / 100.0));
        }
        return lines;
    }

    private static JsonArray array(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Why the coupon does not apply to a cart of this value; null when it does. */
    private String couponRefusal(String code, double total) {
        PharmacyCoupon c = coupon(code);
        if (c == null) {
            return "Invalid coupon code";
        }
        return total < c.minimum ? "Coupon " + c.code + " needs a cart of at least Rs." + c.minimum : null;
    }

    private PharmacyCoupon coupon(String code) {
        for (PharmacyCoupon c : store.seed.pharmacyCoupons) {
            if (c.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return c;
            }
        }
        return null;
    }

    private Medicine medicine(int id) {
        for (Medicine m : store.seed.medicines) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    private static Answer refused(String message) {
        return Answer.json(200, error(message));
    }

    private static JsonObject error(String message) {
        return obj("status", "error", "data", obj("message", message));
    }

    private static Answer success(JsonElement data) {
        return Answer.json(200, obj("status", "success", "data", data));
    }
}

/*
 * Stand-in backend, the booking paths: a service's time slots in a city, nursing
 * sub-services and rental equipment with their city prices, promo codes, booking, rescheduling and
 * cancelling a visit, and ordering and cancelling rental equipment. The booking catalog (clinicians,
 * slot times, sub-services, equipment, promo codes) is the Store's seed, from seed.json. A slot
 * is free while a clinician of the service in that city, of the patient's gender, has no visit then.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.StandInServer.Refusal;
import com.weldenex.alnenix.server.Store.Address;
import com.weldenex.alnenix.server.Store.Appointment;
import com.weldenex.alnenix.server.Store.City;
import com.weldenex.alnenix.server.Store.CityService;
import com.weldenex.alnenix.server.Store.Patient;
import com.weldenex.alnenix.server.Store.Ticket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StandInServer.refused;
import static com.weldenex.alnenix.server.StartRoutes.integer;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class BookingRoutes {

    private static final int EQUIPMENT_SERVICE = 66;
    private static final int NURSING_SERVICE = 1;

    private final Store store;

    private BookingRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        BookingRoutes r = new BookingRoutes(store);
        server.route("GET", "/patientapp/timeslot/get", r::timeSlots);
        server.route("GET", "/patientapp/subService/get", r::subServices);
        server.route("GET", "/patientapp/equipment/get", r::equipment);
        server.route("POST", "/patientapp/promo/apply", r::applyPromo);
        server.route("POST", "/patientapp/appointments/book", r::book);
        server.route("POST", "/patientapp/appointments/reschedule", r::reschedule);
        server.route("POST", "/patientapp/appointments/cancel", r::cancel);
        server.route("POST", "/patientapp/order/add", r::orderEquipment);
        server.route("POST", "/patientapp/order/cancel", r::cancelOrder);
    }

    /**
     * data {serviceId, areaId, gender}: the next slotDays days from tomorrow, each slot free while a
     * clinician of that gender (any, without one) is not booked then; a city without the service
     * gets the status/message answer, and the app shows no slot.
     */
    private Answer timeSlots(Call call) {
        JsonObject data = call.data();
        int serviceId = integer(str(data, "serviceId"), "serviceId");
        City city = cityOf(str(data, "areaId"));
        if (city == null || store.cityService(city.id, serviceId) == null) {
            return refused("This service is not available in your city yet");
        }
        String gender = str(data, "gender");
        JsonArray days = new JsonArray();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < store.seed.slotDays; i++) {
            day.add(Calendar.DATE, 1);
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            JsonArray slots = new JsonArray();
            for (String time : store.seed.slotTimes) {
                String at = date + " " + time.substring(0, 2) + ":" + time.substring(2) + ":00";
                slots.add(obj("time", time, "available", freeClinician(city.id, serviceId, gender, at, 0) != null));
            }
            days.add(obj("date", date, "slots", slots));
        }
        return Answer.json(200, obj("status", 200, "days", days));
    }

    /** data {serviceId}: each city's nursing sub-services with their prices. */
    private Answer subServices(Call call) {
        integer(str(call.data(), "serviceId"), "serviceId");
        JsonArray out = new JsonArray();
        for (CityNursing n : store.seed.nursingSubServices) {
            City city = store.city(n.cityId);
            JsonArray subs = new JsonArray();
            for (SubService s : n.subservices) {
                subs.add(obj("id", s.id, "name", s.name, "cost", String.valueOf(s.cost)));
            }
            out.add(obj("areaId", String.valueOf(n.cityId), "areaName", city == null ? null : city.name,
                    "subservices", subs));
        }
        return Answer.json(200, obj("status", 200, "result", out));
    }

    /** data {start, end, [patientId, appKey]}: that page of the equipment, with each city's prices. */
    private Answer equipment(Call call) {
        JsonObject data = call.data();
        patient(store, str(data, "patientId"), str(data, "appKey"), false);
        int start = Math.max(0, integer(str(data, "start"), "start"));
        int end = Math.min(store.seed.equipment.size(), integer(str(data, "end"), "end"));
        JsonArray out = new JsonArray();
        for (int i = start; i < end; i++) {
            Equipment e = store.seed.equipment.get(i);
            JsonArray areas = new JsonArray();
            for (EquipmentPrice p : e.areas) {
                areas.add(obj("AREA_ID", String.valueOf(p.cityId), "RENTAL_PER_DAY", String.valueOf(p.day),
                        "RENTAL_PER_MONTH", String.valueOf(p.month), "DEPOSIT", String.valueOf(p.deposit)));
            }
            out.add(obj("id", String.valueOf(e.id), "EquipmentCode", e.code, "Equipment", e.name,
                    "Description", e.description, "Image", e.image, "Rental/Day", "On Request",
                    "Rental/Month", "On Request", "Deposit", "On Request", "status", "active", "Areas", areas));
        }
        return Answer.json(200, obj("status", 200, "equipments", out));
    }

    /**
     * {patientId, appKey, promoCode, serviceId, amount}: status 200 and the amount after the code.
     * Flow "general" (refer and earn's {patientId, appKey, promoCode}): status 200 for another
     * patient's referral code.
     */
    private Answer applyPromo(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        if ("general".equals(str(body, "flow"))) {
            Patient referrer = LoginRoutes.referrer(store, str(body, "promoCode"));
            if (referrer == null || referrer == p) {
                return refused(referrer == null ? "Invalid referral code." : "You cannot apply your own referral code.");
            }
            return Answer.json(200, message(200, "Referral code applied."));
        }
        int amount = integer(str(body, "amount"), "amount");
        PromoCode promo = promo(str(body, "promoCode"), integer(str(body, "serviceId"), "serviceId"));
        if (promo == null) {
            return refused("This promo code is not valid for this service");
        }
        JsonObject out = message(200, "Promo code applied");
        out.addProperty("value", amount - promo.discount(amount));
        return Answer.json(200, out);
    }

    /**
     * {patientId, appKey, serviceId, datetime "dd MMM yyyy HH:mm", addressId, [subservices, promo]}:
     * a visit at one of the patient's addresses, with a free clinician of the patient's gender.
     */
    private Answer book(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        int serviceId = integer(str(body, "serviceId"), "serviceId");
        synchronized (store) {
            Address address = store.address(p, str(body, "addressId"));
            if (address == null) {
                return refused("Please choose one of your addresses");
            }
            City city = store.cityNamed(address.city);
            CityService price = city == null ? null : store.cityService(city.id, serviceId);
            if (price == null) {
                return refused("This service is not available at this address");
            }
            String at = serverTime(str(body, "datetime"), "dd MMM yyyy HH:mm");
            Clinician clinician = at == null ? null : freeClinician(city.id, serviceId, p.gender, at, 0);
            if (clinician == null) {
                return refused("This time slot is not available, please choose another");
            }
            List<String> codes = new ArrayList<>();
            int cost = price.cost;
            if (serviceId == NURSING_SERVICE) {
                for (String code : codes(str(body, "subservices"))) {
                    SubService s = subService(city.id, code);
                    if (s == null) {
                        return refused("Please choose the nursing services again");
                    }
                    codes.add(code);
                    cost += s.cost;
                }
                if (codes.isEmpty()) {
                    return refused("Please choose at least one nursing service");
                }
            } else {
                codes.addAll(codes(str(body, "subservices")));
            }
            PromoCode promo = null;
            if (str(body, "promo") != null && (promo = promo(str(body, "promo"), serviceId)) == null) {
                return refused("This promo code is not valid for this service");
            }
            Appointment a = store.addAppointment(p, serviceId, at, address);
            a.cost = cost;
            a.discount = promo == null ? 0 : promo.discount(cost);
            a.promo = promo == null ? null : promo.code;
            a.subServices.addAll(codes);
            a.clinicianId = clinician.id;
            a.clinicianName = clinician.name;
            JsonArray assigned = new JsonArray();
            assigned.add(obj("prof_id", clinician.id, "prof_name", clinician.name));
            JsonObject out = message(200, "Appointment booked successfully");
            out.addProperty("appointment_id", a.id);
            out.add("data", obj("appointmentTime", a.startDateTime, "cost", a.cost - a.discount));
            out.add("assignprofessional", assigned);
            return Answer.json(200, out);
        }
    }

    /** {patientId, appKey, appointment_id, date "dd MMM yyyy", time "h:mm AM"}: a new time, if free. */
    private Answer reschedule(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        synchronized (store) {
            Appointment a = store.appointment(p, str(body, "appointment_id"));
            if (a == null || "cancelled".equalsIgnoreCase(a.status) || "successful".equalsIgnoreCase(a.status)) {
                return refused("This appointment can not be rescheduled");
            }
            String date = str(body, "date");
            String time = str(body, "time");
            String at = date == null || time == null ? null : serverTime(date.trim() + " " + time.trim(), "dd MMM yyyy h:mm a");
            Address address = null;
            for (Address x : p.addresses) {
                address = x.id == a.addressId ? x : address;
            }
            City city = address == null ? null : store.cityNamed(address.city);
            Clinician clinician = at == null || city == null ? null : freeClinician(city.id, a.serviceId, p.gender, at, a.id);
            if (clinician == null) {
                return refused("This time slot is not available, please choose another");
            }
            a.startDateTime = at;
            a.clinicianId = clinician.id;
            a.clinicianName = clinician.name;
            return Answer.json(200, message(200, "Appointment rescheduled successfully"));
        }
    }

    /** {patientId, appKey, appointmentId}: the patient's appointment is cancelled. */
    private Answer cancel(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        synchronized (store) {
            Appointment a = store.appointment(p, str(body, "appointmentId"));
            if (a == null || "cancelled".equalsIgnoreCase(a.status) || "successful".equalsIgnoreCase(a.status)) {
                return refused("This appointment can not be cancelled");
            }
            a.status = "cancelled";
            return Answer.json(200, message(200, "Appointment cancelled successfully"));
        }
    }

    /**
     * {patientId, appKey, startDate "dd MMM yyyy", equipId, days, areaId, address, [promo]}: a rental
     * order at the city's daily rent, from today on.
     */
    private Answer orderEquipment(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        int days = integer(str(body, "days"), "days");
        City city = cityOf(str(body, "areaId"));
        Equipment equipment = null;
        for (Equipment e : store.seed.equipment) {
            equipment = e.code.equals(str(body, "equipId")) ? e : equipment;
        }
        EquipmentPrice price = null;
        for (int i = 0; equipment != null && city != null && i < equipment.areas.size(); i++) {
            price = equipment.areas.get(i).cityId == city.id ? equipment.areas.get(i) : price;
        }
        if (price == null || store.cityService(city.id, EQUIPMENT_SERVICE) == null) {
            return refused("This equipment is not available in your city");
        }
        String start = serverTime(str(body, "startDate") + " 23:59", "dd MMM yyyy HH:mm");
        if (start == null || days <= 0) {
            return refused("Please choose a start date from today and a duration");
        }
        PromoCode promo = null;
        if (str(body, "promo") != null && (promo = promo(str(body, "promo"), EQUIPMENT_SERVICE)) == null) {
            return refused("This promo code is not valid for this service");
        }
        Ticket t = store.addTicket(p, "equipment", EQUIPMENT_SERVICE);
        synchronized (store) {
            t.name = p.name;
            t.email = p.emailId;
            t.mobileNumber = p.mobileNumber;
            t.comment = equipment.name;
            t.equipmentCode = equipment.code;
            t.startDate = str(body, "startDate");
            t.days = days;
            t.areaId = String.valueOf(city.id);
            t.address = str(body, "address");
            t.cost = price.day * days;
            t.discount = promo == null ? 0 : promo.discount(t.cost);
            t.promo = promo == null ? null : promo.code;
        }
        JsonObject out = message(200, "Order placed successfully");
        out.addProperty("ticketId", t.id);
        return Answer.json(200, out);
    }

    /** {patientId, appKey, ticketId}: the patient's order is cancelled. */
    private Answer cancelOrder(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        synchronized (store) {
            Ticket t = null;
            try {
                t = store.ticket(Long.parseLong(String.valueOf(str(body, "ticketId")).trim()));
            } catch (NumberFormatException ignored) {
                // answered below
            }
            if (t == null || t.patientId == null || t.patientId != p.id || "cancelled".equals(t.status)) {
                return refused("Something went wrong, please try again.");
            }
            t.status = "cancelled";
            return Answer.json(200, message(200, "Order cancelled successfully"));
        }
    }

    // ------------------------------------------------------------------ helpers

    private City cityOf(String id) {
        try {
            return id == null ? null : store.city(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A clinician of the service in the city, of the gender (any without one), with no other visit
     * (the appointment ignore aside) at that time; null when none is free.
     */
    private Clinician freeClinician(int cityId, int serviceId, String gender, String at, long ignore) {
        List<Appointment> booked = store.activeAppointments();
        for (Clinician c : store.seed.clinicians) {
            if (c.cityId != cityId || c.serviceId != serviceId || (gender != null && !gender.equalsIgnoreCase(c.gender))) {
                continue;
            }
            boolean busy = false;
            for (Appointment a : booked) {
                busy |= a.id != ignore && c.id.equals(a.clinicianId) && at.equals(a.startDateTime);
            }
            if (!busy) {
                return c;
            }
        }
        return null;
    }

    /** A time in the server's form, or null when it does not parse or is not after now. */
    private static String serverTime(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
            in.setLenient(false);
            Date date = in.parse(text.trim());
            return date.after(new Date()) ? new SimpleDateFormat(Store.DATE_TIME, Locale.US).format(date) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /** The codes in a JSON array given as text; "" entries (the visit charge) left out. */
    private static List<String> codes(String array) {
        List<String> codes = new ArrayList<>();
        if (array == null) {
            return codes;
        }
        try {
            for (JsonElement e : JsonParser.parseString(array).getAsJsonArray()) {
                if (!e.isJsonNull() && !e.getAsString().trim().isEmpty()) {
                    codes.add(e.getAsString().trim());
                }
            }
        } catch (RuntimeException e) {
            throw new Refusal(Answer.json(400, message(400, "subservices must be a JSON array")));
        }
        return codes;
    }

    private SubService subService(int cityId, String code) {
        for (CityNursing n : store.seed.nursingSubServices) {
            for (SubService s : n.subservices) {
                if (n.cityId == cityId && s.id.equals(code)) {
                    return s;
                }
            }
        }
        return null;
    }

    private PromoCode promo(String code, int serviceId) {
        for (PromoCode c : store.seed.promoCodes) {
            if (c.code.equalsIgnoreCase(code == null ? "" : code.trim()) && c.serviceId == serviceId) {
                return c;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ catalog kinds (Store.Seed, seed.json)

    static final class Clinician {
        String id;
        String name;
        String gender;
        int cityId;
        int serviceId;
    }

    static final class CityNursing {
        int cityId;
        List<SubService> subservices;
    }

    static final class SubService {
        String id;
        String name;
        int cost;
    }

    static final class Equipment {
        int id;
        String code;
        String name;
        String description;
        String image;
        List<EquipmentPrice> areas;
    }

    static final class EquipmentPrice {
        int cityId;
        int day;
        int month;
        int deposit;
    }

    /** Off a service's price: percent of it, or a fixed amount (never below nothing). */
    static final class PromoCode {
        String code;
        int serviceId;
        int percent;
        int amount;

        int discount(int price) {
            return Math.min(price, percent > 0 ? price * percent / 100 : amount);
        }
    }
}

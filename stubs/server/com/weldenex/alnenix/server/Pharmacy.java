/*
 * The stand-in backend's pharmacy state, in memory (answered by PharmacyRoutes): the tokens
 * it exchanged for patients' app keys, the prescriptions patients uploaded and the orders they
 * placed. The catalog (medicines, coupons, delivery pincodes) is in the Store's seed.
 */
package com.weldenex.alnenix.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Pharmacy {

    private final Map<String, Long> tokens = new LinkedHashMap<>();
    private final List<Prescription> prescriptions = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextPrescriptionId = 7001;
    private int nextOrderId = 9001;

    /** A new token for the patient. */
    synchronized String token(Store.Patient patient) {
        String token = "ph-" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, patient.id);
        return token;
    }

    /** The id of the patient a token was given to, or null. */
    synchronized Long patientOf(String token) {
        return token == null ? null : tokens.get(token.trim());
    }

    /** Every token given so far expires: the next call with one is refused. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized Prescription addPrescription(long patientId, String name, byte[] image) {
        Prescription p = new Prescription(nextPrescriptionId++, patientId, name, image);
        prescriptions.add(p);
        return p;
    }

    synchronized Prescription prescription(int id) {
        for (Prescription p : prescriptions) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** The patient's prescriptions, oldest first. */
    public synchronized List<Prescription> prescriptions(long patientId) {
        List<Prescription> found = new ArrayList<>();
        for (Prescription p : prescriptions) {
            if (p.patientId == patientId) {
                found.add(p);
            }
        }
        return found;
    }

    public synchronized Order addOrder(long patientId) {
        Order o = new Order("PH" + nextOrderId++, patientId);
        orders.add(o);
        return o;
    }

    /** The order with this public id, or null. */
    public synchronized Order order(String publicId) {
        for (Order o : orders) {
            if (o.publicId.equals(publicId)) {
                return o;
            }
        }
        return null;
    }

    /** The patient's orders, newest first. */
    public synchronized List<Order> orders(long patientId) {
        List<Order> found = new ArrayList<>();
        for (Order o : orders) {
            if (o.patientId == patientId) {
                found.add(0, o);
            }
        }
        return found;
    }

    /** The pharmacy cancels an order. */
    public synchronized void cancel(Order order) {
        order.status = "CANCELLED";
    }

    public static final class Prescription {
        public final int id;
        public final long patientId;
        public final String name;
        public final byte[] image;

        Prescription(int id, long patientId, String name, byte[] image) {
            this.id = id;
            this.patientId = patientId;
            this.name = name;
            this.image = image;
        }
    }

    /** One medicine of an order, priced by the catalog. */
    public static final class Line {
        public final int medicineId;
        public final int quantity;
        /** The line's amount: the effective price times the quantity (0 as per MRP). */
        public final double amount;

        public Line(int medicineId, int quantity, double amount) {
            this.medicineId = medicineId;
            this.quantity = quantity;
            this.amount = amount;
        }
    }

    public static final class Order {
        public final String publicId;
        public final long patientId;
        public final String createdAt = Store.now();
        /** REQUESTED, PROCESSING, DELIVERED, EXPIRED, RETURNED or CANCELLED. */
        public String status = "REQUESTED";
        public final List<Line> lines = new ArrayList<>();
        public final List<Integer> prescriptionIds = new ArrayList<>();
        public long addressId;
        public String pincode;
        public String coupon;
        public double gross;
        public double discount;

        Order(String publicId, long patientId) {
            this.publicId = publicId;
            this.patientId = patientId;
        }

        public double effective() {
            return gross - discount;
        }
    }
}

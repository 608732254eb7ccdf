/*
 * The stand-in backend's wallet and payment state, in memory (answered by WalletRoutes):
 * the Alnenix wallets (opened for a mobile number, activated by an OTP, mapped to a patient, with
 * cash and voucher balances), the OTPs sent to mobile numbers by SMS, and the bills generated for
 * amounts due: pending while a gateway has not paid them, paid when a wallet did.
 */
package com.weldenex.alnenix.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Wallets {

    private final Map<String, Wallet> wallets = new LinkedHashMap<>();
    private final List<Bill> bills = new ArrayList<>();
    /** The latest SMS sent to each mobile number, and the OTP it carries. */
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    /** The patient each mobile number was proved to by a link OTP. */
    private final Map<String, Long> proved = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextWallet = 5001;
    private int nextBill = 1;

    /** Opens a wallet for a mobile number, mapped to no patient: active when opened outside the app. */
    public synchronized Wallet open(String mobile, String email, String name, boolean active) {
        Wallet w = new Wallet("C" + nextWallet, "W" + nextWallet++);
        w.mobile = mobile;
        w.email = email;
        w.name = name;
        w.active = active;
        wallets.put(w.consumerId, w);
        return w;
    }

    /** The patient's wallet, or null. */
    public synchronized Wallet of(Store.Patient patient) {
        for (Wallet w : wallets.values()) {
            if (w.ownedBy(patient)) {
                return w;
            }
        }
        return null;
    }

    synchronized Wallet withMobile(String mobile) {
        for (Wallet w : wallets.values()) {
            if (w.mobile.equals(mobile)) {
                return w;
            }
        }
        return null;
    }

    /** The wallet with this consumer or wallet id, or null. */
    synchronized Wallet wallet(String id) {
        for (Wallet w : wallets.values()) {
            if (w.consumerId.equals(id) || w.walletId.equals(id)) {
                return w;
            }
        }
        return null;
    }

    /** Sends a new OTP to the number by SMS (written to the server's log). */
    synchronized void sendOtp(String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        sms.put(mobile, otp + " is your OTP to verify your Alnenix wallet. Do not share it with anyone.");
        System.out.println("stand-in server: SMS to " + mobile + ": " + sms.get(mobile));
    }

    /** The latest SMS the server sent to this number, as the phone receives it; null if none. */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    /** Whether the OTP is the one last sent to the number; a right one is used up. */
    synchronized boolean checkOtp(String mobile, String otp) {
        boolean right = otp != null && otp.equals(otps.get(mobile));
        if (right) {
            otps.remove(mobile);
        }
        return right;
    }

    synchronized void prove(String mobile, long patientId) {
        proved.put(mobile, patientId);
    }

    synchronized boolean provedTo(String mobile, long patientId) {
        Long p = proved.get(mobile);
        return p != null && p == patientId;
    }

    /** A bill for an amount, pending until paid. */
    public synchronized Bill bill(Store.Patient patient, double amount, String method, String gateway, String appointmentId) {
        Bill b = new Bill(nextBill++, patient.id);
        b.amount = amount;
        b.method = method;
        b.gateway = gateway;
        b.appointmentId = appointmentId;
        b.createdOn = Store.now();
        bills.add(b);
        return b;
    }

    /** The patient's bills, newest first. */
    public synchronized List<Bill> bills(Store.Patient patient) {
        List<Bill> found = new ArrayList<>();
        for (Bill b : bills) {
            if (b.patientId == patient.id) {
                found.add(0, b);
            }
        }
        return found;
    }

    /** The paid bill with this invoice number, or null. */
    synchronized Bill paidBill(String invoiceNumber) {
        for (Bill b : bills) {
            if (b.paid && b.invoiceNumber().equals(invoiceNumber)) {
                return b;
            }
        }
        return null;
    }

    public static final class Wallet {
        public final String consumerId;
        public final String walletId;
        public String mobile;
        public String email;
        public String name;
        public boolean active;
        public Long patientId;
        public double cash;
        public double voucher;

        Wallet(String consumerId, String walletId) {
            this.consumerId = consumerId;
            this.walletId = walletId;
        }

        /** Whether the wallet is mapped to this patient. */
        public boolean ownedBy(Store.Patient patient) {
            return patientId != null && patientId == patient.id;
        }
    }

    public static final class Bill {
        public final int id;
        public final long patientId;
        public double amount;
        /** Credit Card, Net Banking, PAYTMCASH or Wallet. */
        public String method;
        /** CITRUS, PAYTMCASH or WALLET. */
        public String gateway;
        public String appointmentId;
        public String createdOn;
        public boolean paid;

        Bill(int id, long patientId) {
            this.id = id;
            this.patientId = patientId;
        }

        public String merchantTxnId() {
            return String.format("ALX%06d", id);
        }

        public String invoiceNumber() {
            return String.format("INV-%05d", id);
        }
    }
}

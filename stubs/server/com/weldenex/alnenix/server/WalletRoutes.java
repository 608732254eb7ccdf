/*
 * Stand-in backend, the Alnenix wallet service (/walletwebservice/: a patient's wallet,
 * created, activated by OTP or linked, its balances, payments from it and the top-up page's URL),
 * the payment gateways' configuration, the bills generated for amounts due, and the recent
 * transactions, payment history and bill history computed from them (state in Wallets). Keys and
 * shapes are the ones the app's request classes and their callers read; the wallet service names
 * a patient by the last six characters of the id.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.Store.Patient;
import com.weldenex.alnenix.server.Wallets.Bill;
import com.weldenex.alnenix.server.Wallets.Wallet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StartRoutes.integer;
import static com.weldenex.alnenix.server.StartRoutes.number;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class WalletRoutes {

    private static final String W = "/walletwebservice/";
    private static final String INVOICES = "/patientapp/patient/billing/invoice/";
    private static final int PAGE = 10;

    private final Store store;
    private final Wallets wallets;

    private WalletRoutes(Store store) {
        this.store = store;
        this.wallets = store.wallets;
    }

    static void register(StandInServer server, Store store) {
        WalletRoutes r = new WalletRoutes(store);
        server.routePrefix("GET", W + "getWalletConsumerId/", r::consumerId);
        server.routePrefix("GET", W + "getCustomerRegistrationStatus/", r::registrationStatus);
        server.routePrefix("GET", W + "getGeneralWalletBalance/", call -> r.balance(call, false));
        server.routePrefix("GET", W + "getVoucherBalance/", call -> r.balance(call, true));
        server.route("POST", W + "createWalletMob", r::create);
        server.route("POST", W + "generateotp", r::generateOtp);
        server.route("POST", W + "doOTPVerification", r::verifyOtp);
        server.route("POST", W + "sendWalletLinkOtp", r::sendLinkOtp);
        server.route("POST", W + "verifyWalletLinkOtp", r::verifyLinkOtp);
        server.route("POST", W + "saveWalletPatientMapperMob", r::link);
        server.route("POST", W + "debitWalletMobile", r::debit);
        server.route("POST", W + "getPaymentURLMob", r::topUpUrl);
        server.route("POST", W + "getRecentWalletTransactionsMob", r::walletTransactions);
        server.route("POST", "/patientapp/PG/getMobilePGConfig", r::gatewayConfig);
        server.route("POST", "/patientapp/citrus/initiateTransaction", r::initiateTransaction);
        server.route("POST", "/patientapp/patient/billing/history", r::billingHistory);
        server.route("POST", "/patientapp/patient/payment/history", r::paymentHistory);
        server.route("GET", "/patientapp/getRecentOnlineTransactions", r::recentTransactions);
        server.routePrefix("GET", INVOICES, r::invoice);
    }

    // ------------------------------------------------------------------ the wallet

    /** GET getWalletConsumerId/{patientId}?appKey: error_code 404 while the patient has no wallet. */
    private Answer consumerId(Call call) {
        Patient p = patient(store, last(call), call.param("appKey"), true);
        Wallet w = wallets.of(p);
        if (w == null) {
            return Answer.json(200, obj("error_code", "404", "message", "No wallet for this patient"));
        }
        return Answer.json(200, obj("error_code", "200", "walletConsumerId", w.consumerId));
    }

    /** activationCode A once the wallet is activated, P before. */
    private Answer registrationStatus(Call call) {
        Wallet w = own(call);
        return Answer.json(200, obj("activationCode", w.active ? "A" : "P"));
    }

    /** The cash (general) or voucher balance, in whole rupees where it is whole. */
    private Answer balance(Call call, boolean voucher) {
        Wallet w = own(call);
        return Answer.json(200, obj("balance", amount(voucher ? w.voucher : w.cash)));
    }

    /**
     * A new wallet for the number, mapped to the patient (error_code 200, to be activated by OTP);
     * error_code 101 when the number has one: isActive true, opened elsewhere, is to be linked by
     * an OTP to the number; false is this patient's to activate.
     */
    private Answer create(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        String mobile = str(body, "mobileNo");
        String email = str(body, "email");
        if (mobile == null || !mobile.matches("[6-9]\\d{9}") || email == null || !email.matches(LoginRoutes.EMAIL)) {
            return Answer.json(200, obj("error_code", "102", "message", "A valid mobile number and email are required"));
        }
        synchronized (wallets) {
            Wallet w = wallets.withMobile(mobile);
            if (w != null && (w.active || (w.patientId != null && w.patientId != p.id))) {
                return Answer.json(200, obj("error_code", "101", "isActive", String.valueOf(w.active),
                        "consumerId", w.consumerId, "walletId", w.walletId, "message", "A wallet exists for this number"));
            }
            boolean existed = w != null;
            if (w == null) {
                w = wallets.open(mobile, email, str(body, "name_of_customer"), false);
            }
            w.patientId = p.id;
            return Answer.json(200, obj("error_code", existed ? "101" : "200", "isActive", "false",
                    "consumerId", w.consumerId, "walletId", w.walletId, "message", "Wallet created"));
        }
    }

    /** An OTP to the number of the patient's wallet, to activate it. */
    private Answer generateOtp(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        Wallet w = wallets.wallet(String.valueOf(str(body, "consumer_id")));
        if (w == null || !w.ownedBy(p)) {
            return Answer.json(200, obj("status", "failure", "message", "No such wallet"));
        }
        wallets.sendOtp(w.mobile);
        return Answer.json(200, obj("status", "success", "message", "OTP sent"));
    }

    /** The OTP activates the wallet; a wrong one is error_code 105. */
    private Answer verifyOtp(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        Wallet w = wallets.wallet(String.valueOf(str(body, "consumerId")));
        if (w == null || !w.ownedBy(p) || !wallets.checkOtp(w.mobile, str(body, "otp"))) {
            return Answer.json(200, obj("error_code", "105", "message", "Invalid OTP"));
        }
        w.active = true;
        return Answer.json(200, obj("error_code", "200", "message", "Wallet activated"));
    }

    /** An OTP to a number whose wallet the patient links. */
    private Answer sendLinkOtp(Call call) {
        JsonObject body = call.json();
        patient(store, str(body, "userId"), str(body, "appKey"), true);
        String mobile = str(body, "mobile_number");
        if (mobile == null || wallets.withMobile(mobile) == null) {
            return Answer.json(200, obj("status", "failure", "message", "No wallet for this number"));
        }
        wallets.sendOtp(mobile);
        return Answer.json(200, obj("status", "success", "message", "OTP sent"));
    }

    /** isValid true when the OTP is the one sent to the number, which is then proved to the patient. */
    private Answer verifyLinkOtp(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        String mobile = str(body, "mobile");
        boolean valid = mobile != null && wallets.checkOtp(mobile, str(body, "otp"));
        if (valid) {
            wallets.prove(mobile, p.id);
        }
        return Answer.json(200, obj("isValid", String.valueOf(valid)));
    }

    /** Maps the wallet to the patient once its number was proved to the patient. */
    private Answer link(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        Wallet w = wallets.wallet(String.valueOf(str(body, "walletId")));
        if (w == null || !wallets.provedTo(w.mobile, p.id)) {
            return Answer.json(400, message(400, "The wallet's number is not verified"));
        }
        w.patientId = p.id;
        return Answer.json(200, obj("status", "success", "walletId", w.walletId));
    }

    /** Pays an amount from the patient's activated wallet, vouchers first: a paid bill. */
    private Answer debit(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        double amount = number(str(body, "amount"));
        synchronized (wallets) {
            Wallet w = wallets.of(p);
            if (w == null || !w.active) {
                return Answer.json(200, obj("status", "failure", "message", "No activated wallet"));
            }
            if (!(amount > 0) || amount > w.cash + w.voucher) {
                return Answer.json(200, obj("status", "failure", "message",
                        amount > 0 ? "Insufficient balance" : "The amount must be above 0"));
            }
            double fromVoucher = Math.min(w.voucher, amount);
            w.voucher -= fromVoucher;
            w.cash -= amount - fromVoucher;
            Bill bill = wallets.bill(p, amount, "Wallet", "WALLET", str(body, "appointmentId"));
            bill.paid = true;
            return Answer.json(200, obj("status", "success", "transactionId", bill.merchantTxnId()));
        }
    }

    /** The gateway's page for a top-up of 10 to 5500 to the patient's wallet (code 200). */
    private Answer topUpUrl(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        Wallet w = wallets.wallet(String.valueOf(str(body, "consumer_id")));
        double amount = number(str(body, "amount"));
        if (w == null || !w.active || !w.ownedBy(p)) {
            return Answer.json(200, obj("code", "404", "message", "No activated wallet"));
        }
        if (!(amount >= 10 && amount <= 5500)) {
            return Answer.json(200, obj("code", "400", "message", "Enter amount in range of 10 to 5500"));
        }
        return Answer.json(200, obj("code", "200", "payment_url", "https://pay.wallet.example/topup?consumer="
                + w.consumerId + "&amount=" + amount(amount) + "&return=" + str(body, "response_url")));
    }

    /** The payments made from the patient's wallet, newest first. */
    private Answer walletTransactions(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        JsonArray out = new JsonArray();
        for (Bill b : wallets.bills(p)) {
            if ("WALLET".equals(b.gateway)) {
                out.add(obj("wallet_id", b.merchantTxnId(), "wallet_amt", amount(b.amount), "wallet_action", "debit",
                        "walletstatus", "SUCCESS", "wallettype", "Payment", "wallet_createdon", b.createdOn));
            }
        }
        return Answer.json(200, obj("status", "success", "transactions", out));
    }

    // ------------------------------------------------------------------ gateways and bills

    /** The gateways' settings and the banks net banking offers, for the environment asked. */
    private Answer gatewayConfig(Call call) {
        JsonObject body = call.json();
        patient(store, str(body, "patientId"), str(body, "appKey"), true);
        JsonObject out = store.seed.paymentGateways.deepCopy();
        out.addProperty("env", "sandbox".equals(str(body, "env")) ? "sandbox" : "production");
        return Answer.json(200, out);
    }

    /** A pending bill for the amount less the wallet's part, answered as the gateway's bill. */
    private Answer initiateTransaction(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        double amount = number(str(body, "amount")) - Math.max(0, number(str(body, "wallet_amt")));
        String gateway = str(body, "gateway");
        if (!(amount > 0)) {
            return Answer.json(400, message(400, "The amount must be above 0"));
        }
        if (!"CITRUS".equals(gateway) && !"PAYTMCASH".equals(gateway)) {
            return Answer.json(400, message(400, "Unknown gateway"));
        }
        Bill bill = wallets.bill(p, amount, str(body, "paymentMethod"), gateway, str(body, "appointmentId"));
        return Answer.json(200, obj("merchantTxnId", bill.merchantTxnId(),
                "amount", obj("value", amount(amount), "currency", "INR"),
                "requestSignature", Integer.toHexString(bill.merchantTxnId().hashCode()),
                "merchantAccessKey", "alnenix-stand-in", "returnUrl", "https://api.homecare.example/patientapp/citrus/return",
                "notifyUrl", "https://api.homecare.example/patientapp/citrus/notify"));
    }

    /** Every bill, newest first; a paid one carries its invoice's link. */
    private Answer billingHistory(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        JsonArray out = new JsonArray();
        for (Bill b : page(wallets.bills(p), body)) {
            out.add(obj("invoice_number", b.invoiceNumber(), "amount_payable", amount(b.amount),
                    "invoiceDateTime", b.createdOn, "invoice_id", String.valueOf(b.id),
                    "opsPdfDownloadLink", b.paid ? "https://api.homecare.example" + INVOICES + b.invoiceNumber() + ".pdf" : ""));
        }
        return Answer.json(200, obj("billing_history", obj("result", out)));
    }

    /** The paid bills, newest first. */
    private Answer paymentHistory(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        List<Bill> paid = new ArrayList<>();
        for (Bill b : wallets.bills(p)) {
            if (b.paid) {
                paid.add(b);
            }
        }
        JsonArray out = new JsonArray();
        for (Bill b : page(paid, body)) {
            out.add(obj("id", b.merchantTxnId(), "amount", amount(b.amount), "mode", b.method, "transactionDate", b.createdOn));
        }
        return Answer.json(200, obj("payment_history", obj("result", out)));
    }

    /** The latest bills paid or sent to a gateway, with their status. */
    private Answer recentTransactions(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        JsonArray out = new JsonArray();
        List<Bill> bills = wallets.bills(p);
        for (Bill b : bills.subList(0, Math.min(PAGE, bills.size()))) {
            out.add(obj("transaction_id", b.merchantTxnId(), "transaction_amount", amount(b.amount),
                    "status", b.paid ? "SUCCESS" : "PENDING", "package_name", "", "payment_method", b.method,
                    "created_on", b.createdOn, "gateway", b.gateway));
        }
        return Answer.json(200, out);
    }

    /** A paid bill's invoice, as a one-page PDF. */
    private Answer invoice(Call call) {
        String number = last(call).replace(".pdf", "");
        Bill bill = wallets.paidBill(number);
        if (bill == null) {
            return Answer.json(404, message(404, "No such invoice"));
        }
        String text = "BT /F1 14 Tf 50 780 Td (Alnenix invoice " + number + ") Tj 0 -24 Td (Paid Rs. "
                + amount(bill.amount) + " on " + bill.createdOn + ", " + bill.method + ") Tj ET";
        return new Answer(200, "application/pdf", FeedRoutes.pdf("0 0 595 842", text, StandardCharsets.ISO_8859_1));
    }

    // ------------------------------------------------------------------ helpers

    /** The page page_num (from 1) of a list. */
    private static <T> List<T> page(List<T> all, JsonObject body) {
        int page = Math.max(1, integer(str(body, "page_num"), "page_num"));
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** The wallet a path's last part names, when it is the patient's the query names. */
    private Wallet own(Call call) {
        Patient p = patient(store, call.param("patientId"), call.param("appKey"), true);
        Wallet w = wallets.wallet(last(call));
        if (w == null || !w.ownedBy(p)) {
            throw new StandInServer.Refusal(Answer.json(404, message(404, "No such wallet")));
        }
        return w;
    }

    private static String last(Call call) {
        return call.path.substring(call.path.lastIndexOf('/') + 1);
    }

    /** An amount as text: whole rupees without decimals. */
    static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}

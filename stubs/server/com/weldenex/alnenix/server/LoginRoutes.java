/*
 * Stand-in backend, area B's paths, written minimally by area C for the booking's sign-in jobs:
 * password login, the sign-up and mobile number checks, OTPs sent by SMS and their check, registration and the
 * password reset. A refusal is the answer the app reads: HTTP 200 with "status" 500 and a "message".
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.Store.Address;
import com.weldenex.alnenix.server.Store.City;
import com.weldenex.alnenix.server.Store.Patient;

import java.util.List;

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
        server.route("POST", "/patientapp/signUp/check", r::signUpCheck);
        server.route("POST", "/patientapp/mobile/validate", r::validateMobile);
        server.route("POST", "/patientapp/register", r::register);
        server.route("POST", "/patientapp/mobile/otp/get", r::sendOtp);
        server.route("POST", "/patientapp/mobile/otp/verify", r::verifyOtp);
        server.route("POST", "/patientapp/mobile/password/reset", r::resetPassword);
    }

    /** phonenumber, password: the patient on that number with that password. */
    private Answer login(Call call) {
        JsonObject body = call.json();
        String password = str(body, "password");
        synchronized (store) {
            for (Patient p : store.patientsWithNumber(str(body, "phonenumber"))) {
                if (p.password != null && p.password.equals(password)) {
                    return signedIn(p);
                }
            }
        }
        return refuse("Invalid mobile number or password.");
    }

    /** mobile: "200" when a patient is on that number, "500" Not existing patient otherwise. */
    private Answer signUpCheck(Call call) {
        return store.patientsWithNumber(str(call.json(), "mobile")).isEmpty()
                ? refuse("Not existing patient") : Answer.json(200, message(200, "Existing patient"));
    }

    /** mobileNumber: "200" for a number with an account, "500" for none or a number that is not one. */
    private Answer validateMobile(Call call) {
        String mobile = str(call.json(), "mobileNumber");
        if (!validMobile(mobile)) {
            return refuse("Please enter valid mobile number.");
        }
        return store.patientsWithNumber(mobile).isEmpty()
                ? refuse("No account found with this number.") : Answer.json(200, message(200, "Registered number"));
    }

    /** mobile, email, password, name, gender: a new patient. */
    private Answer register(Call call) {
        JsonObject body = call.json();
        String name = str(body, "name");
        String mobile = str(body, "mobile");
        String email = str(body, "email");
        String password = str(body, "password");
        if (name == null || name.trim().length() < 3) {
            return refuse("Please enter a name of at least 3 letters.");
        } else if (!validMobile(mobile)) {
            return refuse("Please enter valid mobile number.");
        } else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refuse("Please enter a valid email id.");
        } else if (password == null || password.length() < 6) {
            return refuse("Password should have atleast 6 characters.");
        }
        Patient p = store.addPatient(name.trim(), mobile, email, str(body, "gender"), 0);
        synchronized (store) {
            p.password = password;
        }
        JsonObject out = message(200, "Registered successfully.");
        out.addProperty("customerId", String.valueOf(p.id));
        out.addProperty("appKey", p.appKey);
        return Answer.json(200, out);
    }

    /** mobileNumber: a new OTP sent to it by SMS. */
    private Answer sendOtp(Call call) {
        String mobile = str(call.json(), "mobileNumber");
        if (!validMobile(mobile)) {
            return refuse("Please enter valid mobile number.");
        }
        store.sendOtp(mobile);
        return Answer.json(200, message(200, "OTP sent."));
    }

    /** mobileNumber, otp: message "success" when otp is the latest sent to the number. */
    private Answer verifyOtp(Call call) {
        JsonObject body = call.json();
        return store.otpMatches(str(body, "mobileNumber"), str(body, "otp"))
                ? Answer.json(200, message(200, "success")) : refuse("OTP is not valid.");
    }

    /** mobileNumber, otp, newPassword, cnfPassword: the new password of the patients on the number. */
    private Answer resetPassword(Call call) {
        JsonObject body = call.json();
        String mobile = str(body, "mobileNumber");
        String password = str(body, "newPassword");
        if (!store.otpMatches(mobile, str(body, "otp"))) {
            return refuse("OTP is not valid.");
        } else if (password == null || password.length() < 6 || !password.equals(str(body, "cnfPassword"))) {
            return refuse("Passwords should match and have atleast 6 characters.");
        }
        List<Patient> patients = store.patientsWithNumber(mobile);
        if (patients.isEmpty()) {
            return refuse("No patient found.");
        }
        synchronized (store) {
            for (Patient p : patients) {
                p.password = password;
            }
        }
        store.spendOtp(mobile);
        return Answer.json(200, message(200, "Password changed successfully."));
    }

    /** The login answer LoginApi stores: the patient's details, addresses and app key. */
    private Answer signedIn(Patient p) {
        synchronized (store) {
            JsonArray addresses = new JsonArray();
            for (Address a : p.addresses) {
                City city = store.cityNamed(a.city);
                addresses.add(obj("id", String.valueOf(a.id), "address", a.address, "patientId", String.valueOf(p.id),
                        "location", a.location, "locality", a.locality, "cityId", city == null ? 0 : city.id,
                        "latitude", a.latitude, "longitude", a.longitude, "is_primary", a.primary ? 1 : 0,
                        "updated_on", a.updatedOn, "is_deleted", a.deleted ? "1" : "0"));
            }
            Address home = store.primaryAddress(p);
            JsonObject details = obj("patientId", String.valueOf(p.id), "name", p.name, "gender", p.gender,
                    "emailId", p.emailId, "mobileNumber", p.mobileNumber, "phoneNumber", p.phoneNumber,
                    "approximateAge", p.age, "image", p.image, "area", home == null ? null : home.locality);
            return Answer.json(200, obj("status", 200, "message", "Logged in", "appKey", p.appKey,
                    "patient_details", details, "patient_address", addresses));
        }
    }

    private static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("\\d{10}");
    }

    private static Answer refuse(String message) {
        return Answer.json(200, message(500, message));
    }
}

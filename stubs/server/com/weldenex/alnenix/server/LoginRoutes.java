/*
 * Stand-in backend, the paths of signing in and of the family: password, OTP and social
 * login, the sign-up checks and registration, OTPs sent by SMS and their check, the password reset,
 * the patients on a number, the family search, adding family members and the family form's health
 * questions. A refusal is the answer the app reads: HTTP 200 with "status" 500 and a "message".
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
import java.util.Map;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StandInServer.refused;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class LoginRoutes {

    /** An email id as registration and the wallet service accept it. */
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final Store store;

    private LoginRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        LoginRoutes r = new LoginRoutes(store);
        server.route("POST", "/patientapp/login", r::login);
        server.route("POST", "/patientapp/otp/login", r::otpLogin);
        server.route("POST", "/patientapp/socialAuth/login", r::socialLogin);
        server.route("POST", "/patientapp/socialAuth/save", r::socialSave);
        server.route("GET", "/patientapp/patient/get", r::patientsOnNumber);
        server.route("POST", "/patientapp/signUp/check", r::signUpCheck);
        server.route("POST", "/patientapp/mobile/validate", r::validateMobile);
        server.route("POST", "/patientapp/register", r::register);
        server.route("POST", "/patientapp/mobile/otp/get", r::sendOtp);
        server.route("POST", "/patientapp/mobile/otp/verify", r::verifyOtp);
        server.route("POST", "/patientapp/mobile/password/reset", r::resetPassword);
        server.route("GET", "/patientapp/search", r::searchFamily);
        server.route("POST", "/patientapp/family/relation/add", r::addExistingFamily);
        server.route("POST", "/patientapp/family/add", r::addNewFamily);
        server.route("POST", "/patientapp/kyc/diseases", r::kycDiseases);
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
        return refused("Invalid mobile number or password.");
    }

    /**
     * phonenumber, otp: the patient on that number, when otp is the latest OTP sent to it (which
     * mobile/otp/verify checked before and left for this call).
     */
    private Answer otpLogin(Call call) {
        JsonObject body = call.json();
        String mobile = str(body, "phonenumber");
        List<Patient> patients = store.patientsWithNumber(mobile);
        if (!store.otpMatches(mobile, str(body, "otp"))) {
            return refused("OTP is not valid.");
        }
        return patients.isEmpty() ? refused("No patient found.") : signedIn(patients.get(0));
    }

    /** social_key, social_source: the patient the account is linked to; 500 for an account not linked yet. */
    private Answer socialLogin(Call call) {
        JsonObject body = call.json();
        Patient p = store.socialAccount(str(body, "social_source"), str(body, "social_key"));
        return p == null ? refused("Social account is not linked to a patient.") : signedIn(p);
    }

    /** Links social_key/social_source to the patient named by patientId and appKey, else to the one on mobile_number. */
    private Answer socialSave(Call call) {
        JsonObject body = call.json();
        String key = str(body, "social_key");
        String source = str(body, "social_source");
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), false);
        if (p == null) {
            List<Patient> onNumber = store.patientsWithNumber(str(body, "mobile_number"));
            p = onNumber.isEmpty() ? null : onNumber.get(0);
        }
        if (p == null || key == null || key.isEmpty() || !("google".equalsIgnoreCase(source) || "facebook".equalsIgnoreCase(source))) {
            return refused("Social account not saved.");
        }
        store.linkSocialAccount(p, source, key);
        return Answer.json(200, message(200, "Social account saved."));
    }

    /** data {mobileNumber}: the patients on that number. */
    private Answer patientsOnNumber(Call call) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (Patient p : store.patientsWithNumber(str(call.data(), "mobileNumber"))) {
                out.add(obj("customerId", String.valueOf(p.id), "name", p.name, "mobileNumber", p.mobileNumber,
                        "phoneNumber", p.phoneNumber, "areaName", store.area(p),
                        "emailId", p.emailId, "createdOn", p.createdOn, "appKey", p.appKey));
            }
        }
        return out.size() == 0 ? refused("No patient found.") : Answer.json(200, obj("patients", out));
    }

    /** mobile: "200" when a patient is on that number, "500" Not existing patient otherwise. */
    private Answer signUpCheck(Call call) {
        return store.patientsWithNumber(str(call.json(), "mobile")).isEmpty()
                ? refused("Not existing patient") : Answer.json(200, message(200, "Existing patient"));
    }

    /** mobileNumber: "200" for a number with an account, "500" for none or a number that is not one. */
    private Answer validateMobile(Call call) {
        String mobile = str(call.json(), "mobileNumber");
        if (!validMobile(mobile)) {
            return refused("Please enter valid mobile number.");
        }
        return store.patientsWithNumber(mobile).isEmpty()
                ? refused("No account found with this number.") : Answer.json(200, message(200, "Registered number"));
    }

    /** mobile, email, password, name, age, gender, [social_key, social_source], [referral_code]: a new patient. */
    private Answer register(Call call) {
        JsonObject body = call.json();
        String name = str(body, "name");
        String mobile = str(body, "mobile");
        String email = str(body, "email");
        String password = str(body, "password");
        String age = str(body, "age");
        String referral = str(body, "referral_code");
        if (name == null || name.trim().length() < 3) {
            return refused("Please enter a name of at least 3 letters.");
        } else if (!validMobile(mobile)) {
            return refused("Please enter valid mobile number.");
        } else if (email == null || !email.matches(EMAIL)) {
            return refused("Please enter a valid email id.");
        } else if (password == null || password.length() < 6) {
            return refused("Password should have atleast 6 characters.");
        } else if (age != null && !age.isEmpty() && !age.matches("\\d{1,3}")) {
            return refused("Please enter a valid age.");
        } else if (referral != null && referrer(store, referral) == null) {
            return refused("Invalid referral code.");
        }
        Patient p = store.addPatient(name.trim(), mobile, email, str(body, "gender"),
                age == null || age.isEmpty() ? 0 : Integer.parseInt(age));
        synchronized (store) {
            p.password = password;
        }
        String key = str(body, "social_key");
        String source = str(body, "social_source");
        if (key != null && source != null) {
            store.linkSocialAccount(p, source, key);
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
            return refused("Please enter valid mobile number.");
        }
        store.sendOtp(mobile);
        return Answer.json(200, message(200, "OTP sent."));
    }

    /** mobileNumber, otp: message "success" when otp is the latest sent to the number. */
    private Answer verifyOtp(Call call) {
        JsonObject body = call.json();
        return store.otpMatches(str(body, "mobileNumber"), str(body, "otp"))
                ? Answer.json(200, message(200, "success")) : refused("OTP is not valid.");
    }

    /** mobileNumber, otp, newPassword, cnfPassword: the new password of the patients on the number. */
    private Answer resetPassword(Call call) {
        JsonObject body = call.json();
        String mobile = str(body, "mobileNumber");
        String password = str(body, "newPassword");
        if (!store.otpMatches(mobile, str(body, "otp"))) {
            return refused("OTP is not valid.");
        } else if (password == null || password.length() < 6 || !password.equals(str(body, "cnfPassword"))) {
            return refused("Passwords should match and have atleast 6 characters.");
        }
        List<Patient> patients = store.patientsWithNumber(mobile);
        if (patients.isEmpty()) {
            return refused("No patient found.");
        }
        synchronized (store) {
            for (Patient p : patients) {
                p.password = password;
            }
        }
        store.spendOtp(mobile);
        return Answer.json(200, message(200, "Password changed successfully."));
    }

    /** data {patientId, appKey, searchPatientId, contactNumber}: flag "true" and the name of that other patient. */
    private Answer searchFamily(Call call) {
        JsonObject data = call.data();
        Patient owner = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        Patient found = store.patient(str(data, "searchPatientId"));
        synchronized (store) {
            if (found == null || found == owner || owner.relations.containsKey(found.id)
                    || !found.mobileNumber.equals(str(data, "contactNumber"))) {
                return Answer.json(200, obj("flag", "false", "message", "No match found"));
            }
            return Answer.json(200, obj("flag", "true", "name", found.name, "patientId", String.valueOf(found.id)));
        }
    }

    /** patientId, appKey, patient_relationId, gender, relation: that patient becomes one of the family. */
    private Answer addExistingFamily(Call call) {
        JsonObject body = call.json();
        Patient owner = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        Patient member = store.patient(str(body, "patient_relationId"));
        String relation = str(body, "relation");
        if (member == null || member == owner || relation == null || relation.isEmpty()) {
            return refused("No such patient to add.");
        }
        synchronized (store) {
            owner.relations.put(member.id, relation);
        }
        return Answer.json(200, message(200, "Family member added."));
    }

    /** patientId, appKey and the new member's mobile, email, name, gender, relation, age: a new patient in the family. */
    private Answer addNewFamily(Call call) {
        JsonObject body = call.json();
        Patient owner = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        String name = str(body, "name");
        String mobile = str(body, "mobile");
        String relation = str(body, "relation");
        String age = str(body, "age");
        if (name == null || name.trim().length() < 3 || !validMobile(mobile) || relation == null || relation.isEmpty()
                || age == null || !age.matches("\\d{1,3}") || Integer.parseInt(age) < 1 || Integer.parseInt(age) > 149) {
            return refused("Please enter correct data.");
        }
        Patient member = store.addFamilyMember(owner, relation, name.trim(), mobile, str(body, "email"),
                str(body, "gender"), Integer.parseInt(age));
        JsonObject out = message(200, "Family member added.");
        out.addProperty("patientId", String.valueOf(member.id));
        return Answer.json(200, out);
    }

    /** patientId, appKey: the health questions' lists. */
    private Answer kycDiseases(Call call) {
        JsonObject body = call.json();
        patient(store, str(body, "patientId"), str(body, "appKey"), true);
        JsonObject diseases = new JsonObject();
        for (Map.Entry<String, List<String>> list : store.seed.kyc.entrySet()) {
            JsonArray items = new JsonArray();
            list.getValue().forEach(items::add);
            diseases.add(list.getKey(), items);
        }
        return Answer.json(200, obj("status", 200, "diseases", diseases));
    }

    // ------------------------------------------------------------------ helpers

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
            JsonObject details = obj("patientId", String.valueOf(p.id), "name", p.name, "gender", p.gender,
                    "emailId", p.emailId, "mobileNumber", p.mobileNumber, "phoneNumber", p.phoneNumber,
                    "approximateAge", p.age, "image", p.image, "area", store.area(p));
            return Answer.json(200, obj("status", 200, "message", "Logged in", "appKey", p.appKey,
                    "patient_details", details, "patient_address", addresses));
        }
    }

    /** The patient whose referral code this is, or null. */
    static Patient referrer(Store store, String code) {
        String digits = code.replaceAll("^[A-Za-z]*", "");
        Patient p = digits.matches("\\d+") ? store.patient(digits) : null;
        return p != null && StartRoutes.referralCode(p).equalsIgnoreCase(code.trim()) ? p : null;
    }

    /** Whether a mobile number is ten digits, as sign-up, OTPs, the family and the care desk take it. */
    static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("\\d{10}");
    }
}

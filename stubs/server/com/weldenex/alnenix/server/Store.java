/*
 * The stand-in backend's state, in memory: the catalog read from seed.json beside this class
 * (cities, services and their city prices, service ads, offers, health-feed categories and
 * articles, app and JS bundle versions, media paths, referral terms) and what callers add
 * (patients with their app keys, addresses, family members, appointments, devices and push tokens,
 * one-time passwords sent by SMS and linked social accounts).
 */
package com.weldenex.alnenix.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Store {

    /** Date-times as the app's Utils reads them. */
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    final Seed seed;
    private final Map<Long, Patient> patients = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Appointment> appointments = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextPatientId = 100001;
    private long nextAddressId = 1;
    private long nextAppointmentId = 1;
    // the pharmacy's tokens, prescriptions and orders (PharmacyRoutes)
    public final Pharmacy pharmacy = new Pharmacy();
    // the wallets, OTPs sent and bills (WalletRoutes)
    public final Wallets wallets = new Wallets();

    Store(Seed seed) {
        this.seed = seed;
    }

    /** A store holding the catalog of seed.json (read from the class path beside this class). */
    public static Store fromSeed() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path beside " + Store.class.getName());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Store(new Gson().fromJson(reader, Seed.class));
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not read", e);
        }
    }

    // ------------------------------------------------------------------ patients

    /** Adds a patient with a new id and app key; the patient signs in with these. */
    public synchronized Patient addPatient(String name, String mobileNumber, String emailId, String gender, int age) {
        byte[] key = new byte[16];
        random.nextBytes(key);
        StringBuilder appKey = new StringBuilder();
        for (byte b : key) {
            appKey.append(String.format("%02x", b));
        }
        Patient patient = new Patient(nextPatientId++, appKey.toString());
        patient.name = name;
        patient.mobileNumber = mobileNumber;
        patient.emailId = emailId;
        patient.gender = gender;
        patient.age = age;
        patient.createdOn = now();
        patients.put(patient.id, patient);
        return patient;
    }

    /** Adds a family member of a patient: a patient of its own, listed among the owner's relations. */
    public synchronized Patient addFamilyMember(Patient owner, String relationship, String name, String mobileNumber,
                                                String emailId, String gender, int age) {
        Patient member = addPatient(name, mobileNumber, emailId, gender, age);
        owner.relations.put(member.id, relationship);
        return member;
    }

    /** Closes a patient's account: from now on its id and app key are refused. */
    public synchronized void closeAccount(Patient patient) {
        patients.remove(patient.id);
    }

    /** The patient with this id and app key, or null. */
    public synchronized Patient patient(String id, String appKey) {
        Patient patient = patient(id);
        return patient != null && patient.appKey.equals(appKey) ? patient : null;
    }

    /** The patient with this id, or null. */
    public synchronized Patient patient(String id) {
        try {
            return id == null ? null : patients.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized List<Patient> patientsWithNumber(String mobileNumber) {
        List<Patient> found = new ArrayList<>();
        for (Patient p : patients.values()) {
            if (p.mobileNumber != null && p.mobileNumber.equals(mobileNumber)) {
                found.add(p);
            }
        }
        return found;
    }

    // ------------------------------------------------------------------ addresses

    /** Adds an address; a patient's first address is the primary one. */
    public synchronized Address addAddress(Patient patient, String type, String address, String locality, String city,
                                           String pinCode, double latitude, double longitude) {
        Address a = new Address(nextAddressId++, patient.id);
        a.type = type;
        a.address = address;
        a.locality = locality;
        a.city = city;
        a.pinCode = pinCode;
        a.location = locality + ", " + city;
        a.latitude = String.valueOf(latitude);
        a.longitude = String.valueOf(longitude);
        a.primary = primaryAddress(patient) == null;
        a.updatedOn = now();
        patient.addresses.add(a);
        return a;
    }

    /** The patient's primary address that is not deleted, or null. */
    synchronized Address primaryAddress(Patient patient) {
        for (Address a : patient.addresses) {
            if (a.primary && !a.deleted) {
                return a;
            }
        }
        return null;
    }

    /** The locality of the patient's primary address; null (the app shows "No Address") without one. */
    synchronized String area(Patient patient) {
        Address home = primaryAddress(patient);
        return home == null ? null : home.locality;
    }

    /** The patient's address with this id (as text, blanks around it aside) that is not deleted, or null. */
    synchronized Address address(Patient patient, String id) {
        for (Address a : patient.addresses) {
            if (!a.deleted && String.valueOf(a.id).equals(id == null ? null : id.trim())) {
                return a;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ appointments

    /**
     * Books a visit of a service at one of the patient's addresses; the cost is the service's
     * price in that address's city (0 where the city does not offer it).
     */
    public synchronized Appointment addAppointment(Patient patient, int serviceId, String startDateTime, Address address) {
        Appointment a = new Appointment(nextAppointmentId++, patient.id, serviceId);
        a.startDateTime = startDateTime;
        a.addressId = address.id;
        City city = cityNamed(address.city);
        CityService price = city == null ? null : cityService(city.id, serviceId);
        a.cost = price == null ? 0 : price.cost;
        appointments.add(a);
        return a;
    }

    /** The patient's appointments still to come (not cancelled or done), soonest first. */
    synchronized List<Appointment> upcomingAppointments(Patient patient) {
        String now = now();
        List<Appointment> found = new ArrayList<>();
        for (Appointment a : appointments) {
            if (a.patientId == patient.id && a.startDateTime.compareTo(now) >= 0
                    && !"cancelled".equalsIgnoreCase(a.status) && !"successful".equalsIgnoreCase(a.status)) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparing((Appointment a) -> a.startDateTime));
        return found;
    }

    /** Whether the patient ever booked the service. */
    synchronized boolean hasBooked(Patient patient, int serviceId) {
        for (Appointment a : appointments) {
            if (a.patientId == patient.id && a.serviceId == serviceId) {
                return true;
            }
        }
        return false;
    }

    /** Sets the newest version code (a release); returns the one it replaces. */
    public synchronized int release(int current) {
        int previous = seed.version.current;
        seed.version.current = current;
        return previous;
    }

    // ------------------------------------------------------------------ devices

    /** The device with this id, added when new. */
    public synchronized Device device(String deviceId) {
        return devices.computeIfAbsent(deviceId, Device::new);
    }

    // ------------------------------------------------------------------ catalog

    synchronized City city(int id) {
        for (City c : seed.cities) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    synchronized City cityNamed(String name) {
        for (City c : seed.cities) {
            if (c.name.equalsIgnoreCase(name == null ? "" : name.trim())) {
                return c;
            }
        }
        return null;
    }

    synchronized Service service(int id) {
        for (Service s : seed.services) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    synchronized CityService cityService(int cityId, int serviceId) {
        for (CityService cs : seed.cityServices) {
            if (cs.cityId == cityId && cs.serviceId == serviceId) {
                return cs;
            }
        }
        return null;
    }

    synchronized FeedCategory feedCategory(int id) {
        for (FeedCategory c : seed.feedCategories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    // ------------------------------------------------------------------ state kinds

    public static final class Patient {
        public final long id;
        public final String appKey;
        public String name;
        public String mobileNumber;
        public String phoneNumber = "";
        public String emailId;
        public String gender;
        public int age;
        public String dateOfBirth = "";
        public String image = "";
        public String chatConfig = "";
        public String createdOn;
        /** The push token gcm/add gave. */
        public String gcmKey;
        /** Family members by patient id, with the relationship the owner named. */
        final Map<Long, String> relations = new LinkedHashMap<>();
        final List<Address> addresses = new ArrayList<>();
        /** Health-feed articles (post ids) this patient liked, viewed, shared or bookmarked. */
        final Set<Integer> liked = new HashSet<>();
        final Set<Integer> viewed = new HashSet<>();
        final Set<Integer> shared = new HashSet<>();
        final Set<Integer> bookmarked = new HashSet<>();
        /** Health-feed category ids this patient picked. */
        final Set<Integer> feedCategories = new HashSet<>();
        // the password the login route checks
        public String password;
        // Cherish membership and Health Miles, notifications, health records
        public boolean cherish;
        public int healthMiles;
        final List<Notification> notifications = new ArrayList<>();
        final List<HealthRecord> healthRecords = new ArrayList<>();

        Patient(long id, String appKey) {
            this.id = id;
            this.appKey = appKey;
        }
    }

    public static final class Address {
        public final long id;
        public final long patientId;
        public String type;
        public String address;
        public String locality;
        public String city;
        public String pinCode;
        public String location;
        public String latitude;
        public String longitude;
        public boolean primary;
        public boolean deleted;
        public String updatedOn;

        Address(long id, long patientId) {
            this.id = id;
            this.patientId = patientId;
        }
    }

    public static final class Appointment {
        public final long id;
        public final long patientId;
        public final int serviceId;
        public String startDateTime;
        public long addressId;
        public int cost;
        public int discount;
        /** new, Confirmed, successful or cancelled, as the appointment screens read it. */
        public String status = "new";
        public String subscriptionType = "single";
        public boolean trial;
        /** The clinician sent to the visit; null while none is assigned. */
        public String clinicianName;
        public String clinicianId;
        public String clinicianNumber;
        // the nursing sub-service or lab test codes booked, and the promo code applied
        public final List<String> subServices = new ArrayList<>();
        public String promo;
        // the patient's rating of the visit (0: not rated) and its comment (named as FeedbackRoutes names them),
        // whether the clinician shares a position, the package it belongs to
        public int rating;
        public String ratingComment;
        public boolean track;
        public String packageId;
        // the reason the patient gave with a rating of 4 or less
        public String ratingReason;

        Appointment(long id, long patientId, int serviceId) {
            this.id = id;
            this.patientId = patientId;
            this.serviceId = serviceId;
        }
    }

    public static final class Device {
        public final String deviceId;
        public String appVersion;
        public String imeiNumber;
        public String referrerDetails;
        public String cleverTapId;
        public String gcm;
        public Long patientId;
        public String updatedOn;

        Device(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    // ------------------------------------------------------------------ seed kinds (seed.json)

    static final class Seed {
        Version version;
        /** The JS bundle version the update metadata offers. */
        String bundleVersion;
        /** Path prefixes of the media host's images, whatever host: each answered with a drawn PNG. */
        List<String> mediaPaths;
        Referral referral;
        int feedPageSize;
        List<City> cities;
        List<Service> services;
        List<CityService> cityServices;
        List<ServiceAd> serviceAds;
        List<Offer> offers;
        List<FeedCategory> feedCategories;
        List<Article> articles;
        // the lists of a new family member's health questions (kyc/diseases), by the keys the app reads
        Map<String, List<String>> kyc;
        // the lab's tests and packages, the pharmacy's medicines, coupons and delivery pincodes
        List<LabTest> labTests;
        List<LabPackage> labPackages;
        List<Medicine> medicines;
        List<PharmacyCoupon> pharmacyCoupons;
        List<String> pharmacyPincodes;
        // the payment gateways' settings and net banking's banks (PG/getMobilePGConfig)
        com.google.gson.JsonObject paymentGateways;
        // places, as Google Places and the phone's geocoder know them
        List<Locality> localities;
        // the booking catalog (BookingRoutes): clinicians, the slot times and days a time-slot answer
        // offers, each city's nursing sub-services, rental equipment and promo codes
        List<BookingRoutes.Clinician> clinicians;
        List<String> slotTimes;
        int slotDays;
        List<BookingRoutes.CityNursing> nursingSubServices;
        List<BookingRoutes.Equipment> equipment;
        List<BookingRoutes.PromoCode> promoCodes;
    }

    /** Version codes: below minimum is no longer served, below current may update. */
    static final class Version {
        int current;
        int minimum;
    }

    /** What a referral is worth, and the sentence the share screen shows (%s: the amount). */
    static final class Referral {
        int amount;
        String sentence;
    }

    static final class City {
        int id;
        String name;
    }

    static final class Service {
        int id;
        String name;
    }

    /** A service a city offers, at a cost per visit. */
    static final class CityService {
        int cityId;
        int serviceId;
        int cost;
    }

    static final class ServiceAd {
        int serviceId;
        String image;
        String deepLink;
    }

    /** Dates dd-MM-yyyy, as the offers screens read them. */
    static final class Offer {
        String id;
        String type;
        String coupon;
        String startDate;
        String endDate;
        String image;
        int serviceId;
        String title;
        String message;
        String buttonText;
        String deepLink;
    }

    /** A category; no image gives the "false" the app swaps for its placeholder. */
    static final class FeedCategory {
        int id;
        String name;
        String image;
    }

    /** Counts are everyone's; a patient's own marks are in Patient. */
    static final class Article {
        int postid;
        int categoryId;
        String title;
        String description;
        String content;
        String source;
        String link;
        String thumbnail;
        String attribution;
        List<String> tags;
        int like;
        int view;
        int share;
    }

    // the patient an app key was given to, or null (the pharmacy's token exchange)
    synchronized Patient patientWithKey(String appKey) {
        for (Patient p : patients.values()) {
            if (p.appKey.equals(appKey)) {
                return p;
            }
        }
        return null;
    }

    // seed kinds of the lab and the pharmacy

    /** A price in one city. */
    static final class CityPrice {
        int cityId;
        int cost;
    }

    /** A single lab test, with its sample and what the patient must do before it. */
    static final class LabTest {
        String id;
        String name;
        String sample;
        String prerequisite;
        List<CityPrice> prices;
    }

    /** A package of lab tests (ids of labTests) at a price per city. */
    static final class LabPackage {
        String id;
        String name;
        String description;
        String tat;
        String maxDiscount;
        String image;
        List<String> tests;
        List<CityPrice> prices;
    }

    /** effectiveMsrp 0: charged as per MRP. */
    static final class Medicine {
        int id;
        String name;
        double msrp;
        double effectiveMsrp;
        String pack;
        boolean prescriptionRequired;
        int discountPercentage;
        String type;
        String packaging;
    }

    /** percent off a cart of at least minimum. */
    static final class PharmacyCoupon {
        String code;
        int percent;
        int minimum;
    }

    // ------------------------------------------------------------------ feed marks, notifications, health records

    /** The post ids of the articles the patient liked. */
    public synchronized Set<Integer> liked(Patient patient) {
        return new HashSet<>(patient.liked);
    }

    /** The post ids of the articles the patient bookmarked. */
    public synchronized Set<Integer> bookmarked(Patient patient) {
        return new HashSet<>(patient.bookmarked);
    }

    /** The patient bookmarks an article. */
    public synchronized void bookmark(Patient patient, int postid) {
        patient.bookmarked.add(postid);
    }

    /** The health-feed category ids the patient picked. */
    public synchronized Set<Integer> feedCategories(Patient patient) {
        return new HashSet<>(patient.feedCategories);
    }

    /** Sends the patient a notification, dated now. */
    public synchronized Notification addNotification(Patient patient, String type, String title, String message) {
        Notification n = new Notification(nextNotificationId++);
        n.type = type;
        n.title = title;
        n.message = message;
        n.updatedOn = now();
        patient.notifications.add(n);
        return n;
    }

    /** Files a report in the patient's health records: a "treatment" (title is its type) or a "diagnostic". */
    public synchronized HealthRecord addHealthRecord(Patient patient, String kind, String title, String date) {
        HealthRecord r = new HealthRecord(nextHealthRecordId++, kind, title, date);
        patient.healthRecords.add(r);
        return r;
    }

    /** The health record with this id, whoever's it is, or null. */
    synchronized HealthRecord healthRecord(long id) {
        for (Patient p : patients.values()) {
            for (HealthRecord r : p.healthRecords) {
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    private long nextNotificationId = 1;
    private long nextHealthRecordId = 1;

    public static final class Notification {
        public final long id;
        public String type;
        public String title;
        public String message;
        /** yyyy-MM-dd HH:mm:ss. */
        public String updatedOn;

        Notification(long id) {
            this.id = id;
        }
    }

    /** A treatment or diagnostic report; its file is served under /patientapp/reports/. */
    public static final class HealthRecord {
        public final long id;
        public final String kind;
        public final String title;
        /** yyyy-MM-dd. */
        public final String date;

        HealthRecord(long id, String kind, String title, String date) {
            this.id = id;
            this.kind = kind;
            this.title = title;
            this.date = date;
        }

        /** The report's file name, the last segment of its URL. */
        public String fileName() {
            return title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-") + ".pdf";
        }
    }

    // ------------------------------------------------------------------ bookings, orders, leads

    /** The appointment with this id, or null. */
    public synchronized Appointment appointment(long id) {
        for (Appointment a : appointments) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** The patient's appointment with this id (as text, blanks around it aside), or null. */
    synchronized Appointment appointment(Patient patient, String id) {
        try {
            Appointment a = appointment(Long.parseLong(String.valueOf(id).trim()));
            return a != null && a.patientId == patient.id ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Every appointment that is not cancelled, of any patient. */
    synchronized List<Appointment> activeAppointments() {
        List<Appointment> found = new ArrayList<>();
        for (Appointment a : appointments) {
            if (!"cancelled".equalsIgnoreCase(a.status)) {
                found.add(a);
            }
        }
        return found;
    }

    /** Adds a request (a lead, or an equipment order) of a service; patient null for a guest's. */
    public synchronized Ticket addTicket(Patient patient, String type, int serviceId) {
        Ticket t = new Ticket(nextTicketId++, patient == null ? null : patient.id, type, serviceId);
        t.createdOn = now();
        tickets.add(t);
        return t;
    }

    /** The request with this id, or null. */
    public synchronized Ticket ticket(long id) {
        for (Ticket t : tickets) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** Every request, oldest first. */
    public synchronized List<Ticket> tickets() {
        return new ArrayList<>(tickets);
    }

    private final List<Ticket> tickets = new ArrayList<>();
    private long nextTicketId = 5001;

    /**
     * A request: type "lead" (call me back for a service) or "equipment" (a rental order); the care
     * desk (FeedbackRoutes) also keeps "feedback", "write-to-us", offer callbacks (the offer's type) and the
     * surgery partner's "contact_query".
     */
    public static final class Ticket {
        public final long id;
        public final Long patientId;
        public final String type;
        public final int serviceId;
        public String name;
        public String email;
        public String mobileNumber;
        public String comment;
        /** Equipment orders: the equipment code, start date (dd MMM yyyy), days, city id and address. */
        public String equipmentCode;
        public String startDate;
        public int days;
        public String areaId;
        public String address;
        public int cost;
        public int discount;
        public String promo;
        /** new or cancelled, or how far the care desk has got with it (Processing, Appointment booked...). */
        public String status = "new";
        public String createdOn;
        // every value the request was sent, by name (age, gender, note, category, deviceId...)
        public final Map<String, String> values = new LinkedHashMap<>();

        Ticket(long id, Long patientId, String type, int serviceId) {
            this.id = id;
            this.patientId = patientId;
            this.type = type;
            this.serviceId = serviceId;
        }
    }

    // ------------------------------------------------------------------ one-time passwords, social accounts

    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Long> socialAccounts = new HashMap<>();

    /** Sends a new six-digit OTP to the number by SMS: it is written to the server's log and kept as its latest. */
    public synchronized String sendOtp(String mobileNumber) {
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(mobileNumber, otp);
        System.out.println("stand-in server: SMS to " + mobileNumber + ": your OTP is " + otp);
        return otp;
    }

    /** The latest OTP sent to the number, as the SMS on that phone shows it; null when none was sent. */
    public synchronized String latestOtp(String mobileNumber) {
        return otps.get(mobileNumber);
    }

    /** Whether otp is the latest OTP sent to the number. */
    synchronized boolean otpMatches(String mobileNumber, String otp) {
        return otp != null && otp.equals(otps.get(mobileNumber));
    }

    /** An OTP that did its work (a password reset) is spent. */
    synchronized void spendOtp(String mobileNumber) {
        otps.remove(mobileNumber);
    }

    /** Links a social account (source "google" or "facebook" and the account's key) to a patient. */
    synchronized void linkSocialAccount(Patient patient, String source, String key) {
        socialAccounts.put(source.toLowerCase(Locale.ROOT) + ":" + key, patient.id);
    }

    /** The patient a social account is linked to, or null. */
    synchronized Patient socialAccount(String source, String key) {
        Long id = source == null || key == null ? null : socialAccounts.get(source.toLowerCase(Locale.ROOT) + ":" + key);
        return id == null ? null : patients.get(id);
    }

    // ------------------------------------------------------------------ addresses, appointments, places

    /** The patient's appointments, in the order they were booked. */
    synchronized List<Appointment> appointmentsOf(Patient patient) {
        List<Appointment> found = new ArrayList<>();
        for (Appointment a : appointments) {
            if (a.patientId == patient.id) {
                found.add(a);
            }
        }
        return found;
    }

    /** The patient's addresses, deleted ones too, oldest first. */
    public synchronized List<Address> addressesOf(Patient patient) {
        return new ArrayList<>(patient.addresses);
    }

    /** The places of seed.json. */
    public synchronized List<Locality> localities() {
        return new ArrayList<>(seed.localities);
    }

    /** A locality of a served or unserved city; no pinCode where the place has none on record. */
    public static final class Locality {
        public String name;
        public String city;
        public String state;
        public String pinCode;
        public double latitude;
        public double longitude;

        /** As Google Places describes the place. */
        public String description() {
            return name + ", " + city + ", " + state + ", India";
        }
    }

    // ------------------------------------------------------------------ offers the back office puts up

    /** Puts an offer on the server from today to the end of 2035. */
    public synchronized void addOffer(String title, String message, String buttonText, int serviceId, String deepLink) {
        Offer o = new Offer();
        o.id = String.format("%024x", seed.offers.size() + 1);
        o.type = "callback";
        o.startDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        o.endDate = "31-12-2035";
        o.image = "https://media.homecare.example/offers/" + serviceId + ".png";
        o.title = title;
        o.message = message;
        o.buttonText = buttonText;
        o.serviceId = serviceId;
        o.deepLink = deepLink;
        seed.offers.add(o);
    }

    /** Takes the offer with this title off the server. */
    public synchronized void withdrawOffer(String title) {
        seed.offers.removeIf(o -> o.title.equals(title));
    }
}

/*
 * Stand-in backend, the paths the app's start path calls: cities and city services, the service
 * ad, health-feed categories and the trending feed, device and push-token registration, version
 * check, profile, offers and upcoming appointments, the JS bundle's update metadata and the media
 * host's images. Keys and shapes are the ones the app's request classes and their callers read.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.StandInServer.Refusal;
import com.weldenex.alnenix.server.Store.Address;
import com.weldenex.alnenix.server.Store.Appointment;
import com.weldenex.alnenix.server.Store.Article;
import com.weldenex.alnenix.server.Store.City;
import com.weldenex.alnenix.server.Store.CityService;
import com.weldenex.alnenix.server.Store.Device;
import com.weldenex.alnenix.server.Store.FeedCategory;
import com.weldenex.alnenix.server.Store.Offer;
import com.weldenex.alnenix.server.Store.Patient;
import com.weldenex.alnenix.server.Store.Service;
import com.weldenex.alnenix.server.Store.ServiceAd;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StandInServer.refused;

final class StartRoutes {

    private final Store store;

    private StartRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        StartRoutes r = new StartRoutes(store);
        server.route("GET", "/patientapp/cities/get", r::cities);
        server.route("GET", "/patientapp/service/adv/offer", r::serviceAd);
        server.route("GET", "/healthfeed/categories", r::feedCategories);
        server.route("GET", "/healthfeed/feed", r::feed);
        server.route("POST", "/patientapp/register/deviceid", r::registerDevice);
        server.route("POST", "/patientapp/gcm/add", r::addGcmKey);
        server.route("POST", "/patientapp/version/check", r::checkVersion);
        server.route("GET", "/patientapp/profile", r::profile);
        server.route("GET", "/patientapp/offers/get", r::offers);
        server.route("GET", "/patientapp/appointments/upcoming", r::upcomingAppointments);
        server.route("GET", "/metadata.android.json", r::bundleMetadata);
        for (String prefix : store.seed.mediaPaths) {
            server.routePrefix("GET", prefix, r::image);
        }
    }

    /** data {"getAll":"true"}: every city-service pairing (id is the city's); else the cities. */
    private Answer cities(Call call) {
        JsonObject data = call.data();
        patient(store, str(data, "patientId"), str(data, "appKey"), false);
        JsonArray out = new JsonArray();
        if ("true".equalsIgnoreCase(str(data, "getAll"))) {
            for (CityService cs : store.seed.cityServices) {
                City city = store.city(cs.cityId);
                Service service = store.service(cs.serviceId);
                if (city != null && service != null) {
                    out.add(obj("id", city.id, "name", city.name, "serviceId", service.id,
                            "service", service.name, "costPerUnit", cs.cost));
                }
            }
        } else {
            for (City city : store.seed.cities) {
                out.add(obj("id", city.id, "name", city.name));
            }
        }
        return Answer.json(200, out);
    }

    /** The first ad for a service the patient has not booked yet (any ad without a patient). */
    private Answer serviceAd(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), false);
        ServiceAd pick = null;
        for (ServiceAd ad : store.seed.serviceAds) {
            if (p == null || !store.hasBooked(p, ad.serviceId)) {
                pick = ad;
                break;
            }
        }
        if (pick == null) {
            return refused("No service ad");
        }
        return Answer.json(200, obj("serviceId", String.valueOf(pick.serviceId), "img_url", pick.image,
                "deep_link", pick.deepLink));
    }

    /**
     * The categories with the patient's picks; an unknown patient gets the message entry the app
     * skips. Sent without a charset: the app re-decodes the names from ISO-8859-1 as UTF-8.
     */
    private Answer feedCategories(Call call) {
        String id = call.param("patient_id");
        String key = call.param("app_key");
        Patient p = id == null && key == null ? null : store.patient(id, key);
        JsonArray out = new JsonArray();
        if ((id != null || key != null) && p == null) {
            out.add(obj("message", "Invalid patient or app key"));
        } else {
            for (FeedCategory c : store.seed.feedCategories) {
                boolean selected = p != null && p.feedCategories.contains(c.id);
                out.add(obj("id", c.id, "name", c.name, "image_url", c.image == null ? "false" : c.image,
                        "selected", String.valueOf(selected)));
            }
        }
        return new Answer(200, "application/json", out.toString());
    }

    /**
     * action=trending: the articles most liked, viewed and shared first, feedPageSize a page.
     * p=ID one article; action=bookmark the patient's bookmarks; category_id=ID,ID or
     * tag=TAG those articles, newest first.
     */
    private Answer feed(Call call) {
        if (call.param("p") != null) {
            String postid = call.param("p").trim();
            List<Article> one = new ArrayList<>();
            for (Article a : store.seed.articles) {
                if (String.valueOf(a.postid).equals(postid)) {
                    one.add(a);
                }
            }
            return rss(one, null);
        }
        String action = call.param("action");
        String categories = call.param("category_id");
        String tag = call.param("tag");
        if (!"trending".equals(action) && !"bookmark".equals(action) && categories == null && tag == null) {
            throw new Refusal(Answer.json(400, message(400, "Unknown feed query")));
        }
        int page = integer(call.param("paged"), "paged");
        Patient p = null;
        if (call.param("patient_id") != null) {
            p = store.patient(call.param("patient_id"));
            if (p == null) {
                throw new Refusal(Answer.json(401, message(401, "Invalid patient")));
            }
        }
        if ("bookmark".equals(action) && p == null) {
            throw new Refusal(Answer.json(401, message(401, "Invalid patient")));
        }
        List<String> categoryIds = categories == null ? null : Arrays.asList(categories.split(","));
        List<Article> sorted = new ArrayList<>();
        synchronized (store) {
            for (Article a : store.seed.articles) {
                if ("trending".equals(action) || ("bookmark".equals(action) && p.bookmarked.contains(a.postid))
                        || (categoryIds != null && categoryIds.contains(String.valueOf(a.categoryId)))
                        || (tag != null && a.tags.contains(tag))) {
                    sorted.add(a);
                }
            }
        }
        sorted.sort((a, b) -> "trending".equals(action) && a.like + a.view + a.share != b.like + b.view + b.share
                ? (b.like + b.view + b.share) - (a.like + a.view + a.share) : b.postid - a.postid);
        int size = store.seed.feedPageSize;
        int from = Math.min(sorted.size(), Math.max(0, (page - 1) * size));
        return rss(sorted.subList(from, Math.min(sorted.size(), from + size)), p);
    }

    /**
     * RSS items as XmlPullFeedParser reads them (content:encoded, read last, is the body the app
     * keeps). Sent without a charset: the app re-decodes titles from ISO-8859-1 as UTF-8.
     */
    private Answer rss(List<Article> articles, Patient p) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>\n");
        for (Article a : articles) {
            FeedCategory category = store.feedCategory(a.categoryId);
            x.append("<item>");
            element(x, "title", a.title);
            element(x, "postid", String.valueOf(a.postid));
            element(x, "link", a.link);
            element(x, "source", a.source);
            element(x, "thumbnail", a.thumbnail);
            if (a.attribution != null) {
                element(x, "attribution", a.attribution);
            }
            if (category != null) {
                element(x, "category", category.name);
            }
            for (String tag : a.tags) {
                element(x, "tag", tag);
            }
            element(x, "like", String.valueOf(a.like));
            element(x, "view", String.valueOf(a.view));
            element(x, "share", String.valueOf(a.share));
            element(x, "my_like", mark(p != null && p.liked.contains(a.postid)));
            element(x, "my_view", mark(p != null && p.viewed.contains(a.postid)));
            element(x, "my_share", mark(p != null && p.shared.contains(a.postid)));
            element(x, "my_bookmark", mark(p != null && p.bookmarked.contains(a.postid)));
            element(x, "description", a.description);
            element(x, "content:encoded", a.content);
            x.append("</item>\n");
        }
        x.append("</channel></rss>\n");
        return new Answer(200, "application/rss+xml", x.toString());
    }

    /** Keeps the device's details, push token and patient. */
    private Answer registerDevice(Call call) {
        JsonObject body = call.json();
        String deviceId = str(body, "deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            throw new Refusal(Answer.json(400, message(400, "deviceId is required")));
        }
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), false);
        JsonObject details = body.has("deviceDetails") && body.get("deviceDetails").isJsonObject()
                ? body.getAsJsonObject("deviceDetails") : new JsonObject();
        synchronized (store) {
            Device d = store.device(deviceId);
            d.appVersion = str(details, "appVersion");
            d.imeiNumber = str(details, "imeiNumber");
            d.referrerDetails = str(body, "referrerDetails");
            d.cleverTapId = str(body, "cleverTapId");
            if (str(body, "gcm") != null) {
                d.gcm = str(body, "gcm");
            }
            if (p != null) {
                d.patientId = p.id;
            }
            d.updatedOn = Store.now();
        }
        JsonObject out = message(200, "Device registered");
        out.addProperty("deviceId", deviceId);
        return Answer.json(200, out);
    }

    /** Keeps the patient's push token. */
    private Answer addGcmKey(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patientId"), str(body, "appKey"), true);
        String token = str(body, "gcm_key");
        if (token == null || token.isEmpty() || token.equals("null")) {
            throw new Refusal(Answer.json(400, message(400, "gcm_key is required")));
        }
        synchronized (store) {
            p.gcmKey = token;
        }
        return Answer.json(200, message(200, "GCM key saved"));
    }

    /** version_status 1 current, 2 an update is out, 3 no longer served. */
    private Answer checkVersion(Call call) {
        int version = integer(str(call.json(), "version"), "version");
        Store.Version v = store.seed.version;
        int status = version < v.minimum ? 3 : version < v.current ? 2 : 1;
        JsonObject out = new JsonObject();
        out.addProperty("status", 200);
        out.addProperty("version_status", String.valueOf(status));
        return Answer.json(200, out);
    }

    private Answer profile(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        synchronized (store) {
            JsonObject details = obj("patientId", String.valueOf(p.id), "mobileNumber", p.mobileNumber,
                    "phoneNumber", p.phoneNumber, "emailId", p.emailId, "name", p.name,
                    "dateOfBirth", p.dateOfBirth, "area", store.area(p), "image", p.image, "gender", p.gender,
                    "approximateAge", p.age, "chat_config", p.chatConfig);
            JsonArray addresses = new JsonArray();
            for (Address a : p.addresses) {
                addresses.add(obj("id", String.valueOf(a.id), "address", a.address, "pinCode", a.pinCode,
                        "locality", a.locality, "city", a.city, "location", a.location,
                        "is_primary", a.primary ? "1" : "0", "is_deleted", a.deleted ? "1" : "0",
                        "latitude", a.latitude, "longitude", a.longitude, "type", a.type));
            }
            details.add("addresses", addresses);

            JsonArray sameNumber = new JsonArray();
            for (Patient s : store.patientsWithNumber(p.mobileNumber)) {
                if (!p.relations.containsKey(s.id)) {
                    sameNumber.add(obj("customerId", String.valueOf(s.id), "name", s.name, "emailId", s.emailId,
                            "mobileNumber", s.mobileNumber, "phoneNumber", s.phoneNumber, "areaName", store.area(s),
                            "appKey", s.appKey, "image", s.image, "gender", s.gender, "createdOn", s.createdOn));
                }
            }
            JsonArray relations = new JsonArray();
            for (Map.Entry<Long, String> e : p.relations.entrySet()) {
                Patient r = store.patient(String.valueOf(e.getKey()));
                Address home = store.primaryAddress(r);
                relations.add(obj("rel_patientId", String.valueOf(r.id), "rel_name", r.name,
                        "rel_gender", r.gender, "rel_relationship", e.getValue(), "rel_emailId", r.emailId,
                        "rel_mobileNumber", r.mobileNumber, "rel_phoneNumber", r.phoneNumber,
                        "rel_age", String.valueOf(r.age), "rel_city", home == null ? null : home.city,
                        "image", r.image, "app_key", r.appKey));
            }
            Store.Referral referral = store.seed.referral;
            String amount = String.valueOf(referral.amount);
            return Answer.json(200, obj("patient_details", details,
                    "referal_code", obj("code", referralCode(p), "amount", amount),
                    "referal_amount", referral.sentence.replace("{amount}", amount),
                    "same_number_patients", sameNumber, "patient_relation", relations));
        }
    }

    /** The offers running today. */
    private Answer offers(Call call) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String today = format.format(new Date());
        JsonArray out = new JsonArray();
        for (Offer o : store.seed.offers) {
            try {
                Date now = format.parse(today);
                if (now.before(format.parse(o.startDate)) || now.after(format.parse(o.endDate))) {
                    continue;
                }
            } catch (ParseException e) {
                continue;
            }
            out.add(obj("_id", obj("$id", o.id), "type", o.type, "coupon", o.coupon, "start_date", o.startDate,
                    "end_date", o.endDate, "image_url", o.image, "service_id", String.valueOf(o.serviceId),
                    "template", obj("title", o.title, "message", o.message, "button_text", o.buttonText),
                    "deep_link", o.deepLink));
        }
        if (out.size() == 0) {
            return refused("No offers");
        }
        return Answer.json(200, obj("status", 200, "offers", out));
    }

    /** data {patientId, appKey, start, end}: end upcoming appointments from start on. */
    private Answer upcomingAppointments(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        int start = data.has("start") ? integer(str(data, "start"), "start") : 0;
        int count = data.has("end") ? integer(str(data, "end"), "end") : 10;
        List<Appointment> all = store.upcomingAppointments(p);
        int from = Math.min(all.size(), Math.max(0, start));
        List<Appointment> page = all.subList(from, Math.min(all.size(), from + Math.max(0, count)));
        if (page.isEmpty()) {
            return refused("No upcoming appointments");
        }
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (Appointment a : page) {
                Service service = store.service(a.serviceId);
                out.add(obj("id", String.valueOf(a.id), "startDateTime", a.startDateTime,
                        "isTrial", a.trial ? "1" : "0", "clinician_name", a.clinicianName,
                        "service_name", service == null ? null : service.name, "cost", String.valueOf(a.cost),
                        "discount", String.valueOf(a.discount), "status", a.status,
                        "subscriptionType", a.subscriptionType, "clinician_id", a.clinicianId,
                        "clinician_number", a.clinicianNumber, "patient_address_id", String.valueOf(a.addressId),
                        "serviceId", String.valueOf(a.serviceId), "clinician_track", String.valueOf(a.track),
                        "patientPackageId", a.packageId, "subservices", String.join(",", a.subServices)));
            }
        }
        return Answer.json(200, obj("appointments", out));
    }

    /** The update metadata the React Native auto-updater reads: the JS bundle version on offer. */
    private Answer bundleMetadata(Call call) {
        return Answer.json(200, obj("version", store.seed.bundleVersion));
    }

    /** A small PNG of one solid colour derived from the image's path, so different images differ. */
    private Answer image(Call call) {
        int hash = call.path.hashCode() * 0x9E3779B1;
        int[] pixels = new int[96 * 64];
        Arrays.fill(pixels, Color.HSBtoRGB((hash >>> 8) / (float) (1 << 24), 0.45f, 0.85f));
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 96, 64, pixels, 0, 96);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Answer(200, "image/png", png.toByteArray());
    }

    // ------------------------------------------------------------------ helpers

    /** Up to five letters of the first name and the patient id. */
    static String referralCode(Patient p) {
        String letters = (p.name == null ? "" : p.name).replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
        return letters.substring(0, Math.min(5, letters.length())) + p.id;
    }

    private static String mark(boolean on) {
        return on ? "1" : "0";
    }

    private static void element(StringBuilder x, String name, String text) {
        x.append('<').append(name).append('>');
        if (text != null) {
            x.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        x.append("</").append(name).append('>');
    }

    /** A value as text (numbers too), or null when absent or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(String value, String name) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(Answer.json(400, message(400, name + " must be a number")));
        }
    }

    /** A number given as text (blanks around it aside); 0 when absent or not a number. */
    static double number(String value) {
        try {
            return Double.parseDouble(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON object from name, value pairs (text, numbers, JSON; null gives JSON null). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString());
            o.add((String) pairs[i], e);
        }
        return o;
    }
}

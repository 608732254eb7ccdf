/*
 * Stand-in backend, the Cherish status and Health Miles redeem, the health feed's saved
 * interests and its like and bookmark actions (the feed itself is StartRoutes'), a patient's
 * notifications, health records and the report files they link to. Keys and shapes are the ones
 * the app's request classes and their callers read.
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldenex.alnenix.server.StandInServer.Answer;
import com.weldenex.alnenix.server.StandInServer.Call;
import com.weldenex.alnenix.server.Store.Article;
import com.weldenex.alnenix.server.Store.HealthRecord;
import com.weldenex.alnenix.server.Store.Notification;
import com.weldenex.alnenix.server.Store.Patient;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.weldenex.alnenix.server.StandInServer.message;
import static com.weldenex.alnenix.server.StandInServer.patient;
import static com.weldenex.alnenix.server.StandInServer.refused;
import static com.weldenex.alnenix.server.StartRoutes.integer;
import static com.weldenex.alnenix.server.StartRoutes.obj;
import static com.weldenex.alnenix.server.StartRoutes.str;

final class FeedRoutes {

    /** Where the report files are served; a record's URL is this plus its id and file name. */
    private static final String REPORTS = "/patientapp/reports/";

    private final Store store;

    private FeedRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer server, Store store) {
        FeedRoutes r = new FeedRoutes(store);
        server.route("GET", "/patientapp/cherishScore/get", r::cherishScore);
        server.route("GET", "/patientapp/cherishScore/redeem", r::redeem);
        server.route("POST", "/healthfeed/categories/save", r::saveCategories);
        server.route("POST", "/healthfeed/action", r::feedAction);
        server.route("GET", "/patientapp/notification/get", r::notifications);
        server.route("GET", "/patientapp/cases/history", r::healthRecords);
        server.routePrefix("GET", REPORTS, r::report);
    }

    /** status 200 with the balance for a Cherish member, 500 for anyone else. */
    private Answer cherishScore(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        synchronized (store) {
            if (!p.cherish) {
                return refused("Cherish not enabled");
            }
            return Answer.json(200, obj("status", 200, "cherishScore", String.valueOf(p.healthMiles)));
        }
    }

    /** Lowers the balance by amount, which must be a whole number from 1 up to the balance. */
    private Answer redeem(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        int amount;
        try {
            amount = Integer.parseInt(String.valueOf(str(data, "amount")).trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        synchronized (store) {
            String refusal = !p.cherish ? "Cherish not enabled"
                    : amount < 1 ? "Enter the Health Miles to redeem"
                    : amount > p.healthMiles ? "You have only " + p.healthMiles + " Health Miles" : null;
            if (refusal != null) {
                return Answer.json(200, obj("result", obj("status", "failure", "message", refusal)));
            }
            p.healthMiles -= amount;
            return Answer.json(200, obj("result", obj("status", "success",
                    "message", amount + " Health Miles redeemed")));
        }
    }

    /** category_id "ID,ID" replaces the patient's interests; clear "true" empties them. */
    private Answer saveCategories(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patient_id"), str(body, "app_key"), true);
        List<Integer> ids = new ArrayList<>();
        if (!"true".equals(str(body, "clear"))) {
            for (String id : String.valueOf(str(body, "category_id")).split(",")) {
                int categoryId = integer(id, "category_id");
                if (store.feedCategory(categoryId) == null) {
                    return Answer.json(200, obj("status", "failure", "message", "No such category " + id));
                }
                ids.add(categoryId);
            }
        }
        synchronized (store) {
            p.feedCategories.clear();
            p.feedCategories.addAll(ids);
        }
        return Answer.json(200, obj("status", "success", "message", "Interests saved"));
    }

    /** action like or bookmark of post_id; decrease "true" takes it back. Likes are counted. */
    private Answer feedAction(Call call) {
        JsonObject body = call.json();
        Patient p = patient(store, str(body, "patient_id"), str(body, "app_key"), true);
        String action = str(body, "action");
        boolean decrease = "true".equals(str(body, "decrease"));
        synchronized (store) {
            Article article = null;
            for (Article a : store.seed.articles) {
                if (String.valueOf(a.postid).equals(str(body, "post_id"))) {
                    article = a;
                }
            }
            Set<Integer> marks = "like".equals(action) ? p.liked : "bookmark".equals(action) ? p.bookmarked : null;
            if (article == null || marks == null) {
                return Answer.json(200, obj("status", "failure", "message",
                        article == null ? "No such article" : "Unknown action"));
            }
            boolean changed = decrease ? marks.remove(article.postid) : marks.add(article.postid);
            if (changed && marks == p.liked) {
                article.like += decrease ? -1 : 1;
            }
        }
        return Answer.json(200, obj("status", "success", "message", action + (decrease ? " removed" : " saved")));
    }

    /** data {patientId, appKey, start, end}: the patient's notifications, newest first. */
    private Answer notifications(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        int start = data.has("start") ? integer(str(data, "start"), "start") : 0;
        int end = data.has("end") ? integer(str(data, "end"), "end") : 50;
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<Notification> newest = new ArrayList<>(p.notifications);
            newest.sort((a, b) -> a.updatedOn.equals(b.updatedOn)
                    ? Long.compare(b.id, a.id) : b.updatedOn.compareTo(a.updatedOn));
            for (Notification n : newest.subList(Math.min(newest.size(), Math.max(0, start)),
                    Math.min(newest.size(), Math.max(0, end)))) {
                out.add(obj("id", String.valueOf(n.id), "type", n.type, "title", n.title,
                        "message", n.message, "updated_on", n.updatedOn));
            }
        }
        return Answer.json(200, obj("status", "200", "notifications", out));
    }

    /** data {patientId, appKey, start, end}: the patient's treatments and diagnostics with their report URLs. */
    private Answer healthRecords(Call call) {
        JsonObject data = call.data();
        Patient p = patient(store, str(data, "patientId"), str(data, "appKey"), true);
        String base = "http://" + call.headers.getFirst("Host") + REPORTS;
        JsonArray treatments = new JsonArray();
        JsonArray diagnostics = new JsonArray();
        synchronized (store) {
            for (HealthRecord r : p.healthRecords) {
                String url = base + r.id + "/" + r.fileName();
                if ("treatment".equals(r.kind)) {
                    treatments.add(obj("prepared_on", r.date, "type", r.title.replace(" ", "_"), "url", url));
                } else {
                    diagnostics.add(obj("created_on", r.date, "title", r.title, "url", url));
                }
            }
        }
        return Answer.json(200, obj("status", 200, "treatments", treatments, "diagnostics", diagnostics));
    }

    /** /patientapp/reports/ID/NAME.pdf: the report as a one-page PDF with its title and date. */
    private Answer report(Call call) {
        String[] parts = call.path.substring(REPORTS.length()).split("/");
        HealthRecord r;
        try {
            r = store.healthRecord(Long.parseLong(parts[0]));
        } catch (NumberFormatException e) {
            r = null;
        }
        if (r == null || parts.length != 2 || !parts[1].equals(r.fileName())) {
            return Answer.json(404, message(404, "No such report"));
        }
        String text = "BT /F1 14 Tf 72 720 Td (" + (r.title + " - " + r.date).replaceAll("[()\\\\]", "") + ") Tj ET";
        return new Answer(200, "application/pdf", pdf("0 0 612 792", text, StandardCharsets.US_ASCII));
    }

    /**
     * A minimal PDF of one page (mediaBox: its MediaBox, "0 0 width height" in points) whose content
     * stream is text (BT ... ET, in font F1: Helvetica), as bytes in the charset.
     */
    static byte[] pdf(String mediaBox, String text, Charset charset) {
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [" + mediaBox + "] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(charset);
    }
}

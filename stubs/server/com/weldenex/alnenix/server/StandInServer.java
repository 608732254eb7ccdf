/*
 * Stands in for the app's backend, which can't be had here: a small HTTP server on this machine
 * that answers the paths the app calls, whatever host the app's URL names (the app rewrites scheme
 * and host to url()). State lives in a Store seeded from seed.json; each part of the app's paths has
 * its routes registered here (StartRoutes: the start path).
 */
package com.weldenex.alnenix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

    /** Answers one call; may throw Refusal for a call it does not accept. */
    public interface Handler {
        Answer handle(Call call);
    }

    private final Store store;
    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();

    /** A server on the loopback address; port 0 takes a free port. */
    public StandInServer(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        StartRoutes.register(this, store);
        LoginRoutes.register(this, store);
        BookingRoutes.register(this, store);
        PharmacyRoutes.register(this, store);
        AddressRoutes.register(this, store);
        AppointmentRoutes.register(this, store);
        FeedbackRoutes.register(this, store);
        WalletRoutes.register(this, store);
        FeedRoutes.register(this, store);
    }

    /** Adds a route; path without query and without a trailing slash. Each path has one owner. */
    public void route(String method, String path, Handler handler) {
        if (routes.putIfAbsent(method + " " + path, handler) != null) {
            throw new IllegalStateException("Two routes for " + method + " " + path);
        }
    }

    /** Adds a route for every path that starts with prefix, taken when no exact route matches. */
    public void routePrefix(String method, String prefix, Handler handler) {
        prefixRoutes.put(method + " " + prefix, handler);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app's setting alnenix.server takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Answer answer;
        String path = exchange.getRequestURI().getRawPath();
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String key = exchange.getRequestMethod() + " " + path;
        try {
            Handler handler = routes.get(key);
            for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                if (handler == null && key.startsWith(e.getKey())) {
                    handler = e.getValue();
                }
            }
            if (handler == null) {
                answer = Answer.json(404, message(404, "No such path: " + key));
            } else {
                byte[] raw = exchange.getRequestBody().readAllBytes();
                answer = handler.handle(new Call(exchange.getRequestMethod(), path,
                        exchange.getRequestURI().getRawQuery(), raw, exchange.getRequestHeaders()));
            }
        } catch (Refusal refusal) {
            answer = refusal.answer;
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Answer.json(500, message(500, "Server error: " + e));
        }
        System.out.println("stand-in server: " + key + " -> " + answer.status);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /** The status/message form the app's callers read. */
    public static JsonObject message(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** A refusal (or "none found") as the app's callers read it: HTTP 200 with status 500 and the message. */
    public static Answer refused(String message) {
        return Answer.json(200, message(500, message));
    }

    /**
     * The patient a call names by id and app key: null when it names none and none is required;
     * a 401 (the status the app logs out on) when the pair is unknown or missing but required.
     */
    public static Store.Patient patient(Store store, String id, String appKey, boolean required) {
        if (!required && (id == null || id.isEmpty()) && (appKey == null || appKey.isEmpty())) {
            return null;
        }
        Store.Patient patient = store.patient(id, appKey);
        if (patient == null) {
            throw new Refusal(Answer.json(401, message(401, "Invalid patient or app key")));
        }
        return patient;
    }

    /** One request: method, path, decoded query parameters, body and headers. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final String body;
        /** The body as sent (a multipart upload's files are bytes, not text). */
        public final byte[] raw;
        public final Headers headers;

        Call(String method, String path, String rawQuery, byte[] raw, Headers headers) {
            this.method = method;
            this.path = path;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.headers = headers;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                            URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }

        public String param(String name) {
            return query.get(name);
        }

        /** The JSON object in the query's data= value; an empty or absent value is {}. */
        public JsonObject data() {
            String data = param("data");
            return object(data == null || data.trim().isEmpty() ? "{}" : data, "data");
        }

        /** The JSON object body. */
        public JsonObject json() {
            return object(body, "body");
        }

        private static JsonObject object(String text, String what) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new Refusal(Answer.json(400, message(400, "The " + what + " is not a JSON object")));
        }
    }

    /** A status, content type and body. */
    public static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        public Answer(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer json(int status, JsonElement body) {
            return new Answer(status, "application/json; charset=utf-8", body.toString());
        }
    }

    /** Thrown by a handler to answer with an error instead. */
    public static final class Refusal extends RuntimeException {
        final Answer answer;

        public Refusal(Answer answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    /** Runs the server on its own: args [port]; prints its URL. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Store.fromSeed(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.url());
    }
}

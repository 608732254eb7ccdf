// Stands in for the Faye (Bayeux) client com.a.a.b that Smooch's ConversationMonitor uses. No socket: the clients
// subscribed to a channel are kept in memory, and publish(channel, data) delivers data to each through its Handler.
package com.a.a;

import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b {
    private static final String TAG = "FayeClient";
    private static final Map<String, List<b>> SUBSCRIBERS = new HashMap<>();
    private final Handler handler;
    private final URI uri;
    private final String channel;
    private a listener;

    /** The jwt travels in the handshake ext (see a(JSONObject)). */
    public b(Handler handler, URI uri, String channel, String jwt) {
        this.handler = handler;
        this.uri = uri;
        this.channel = channel;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Handshake with the given ext, subscribe to the channel, then report connected. */
    public void a(JSONObject ext) {
        Log.d(TAG, "handshake " + uri + " " + channel + " appUserId=" + ext.optString("appUserId"));
        synchronized (SUBSCRIBERS) {
            List<b> clients = SUBSCRIBERS.computeIfAbsent(channel, key -> new ArrayList<>());
            if (!clients.contains(this)) clients.add(this);
        }
        handler.post(() -> listener.a());
    }

    /** Closes the connection (pause). */
    public void b() {
        close("close");
    }

    /** Disconnects from the server. */
    public void a() {
        close("disconnect");
    }

    /** Heartbeat: the raw /meta/connect reply tells whether this client is still subscribed. */
    public void c() {
        boolean subscribed;
        synchronized (SUBSCRIBERS) {
            List<b> clients = SUBSCRIBERS.get(channel);
            subscribed = clients != null && clients.contains(this);
        }
        String reply = "{\"channel\":\"/meta/connect\",\"successful\":" + subscribed + "}";
        handler.post(() -> listener.a(reply));
    }

    private void close(String how) {
        Log.d(TAG, how + " " + channel);
        synchronized (SUBSCRIBERS) {
            List<b> clients = SUBSCRIBERS.get(channel);
            if (clients != null) clients.remove(this);
        }
        handler.post(() -> listener.b());
    }

    /** Delivers data to every client subscribed to the channel. */
    public static void publish(String channel, JSONObject data) {
        List<b> clients;
        synchronized (SUBSCRIBERS) {
            clients = new ArrayList<>(SUBSCRIBERS.getOrDefault(channel, new ArrayList<>()));
        }
        for (b client : clients) client.handler.post(() -> client.listener.a(data));
    }

    public interface a {
        void a();

        void a(String message);

        void a(JSONObject data);

        void b();
    }
}

// Stands in for the Smooch chat SDK's entry point io.smooch.core.Smooch. No network: the session (user id, jwt, user,
// conversation) is kept through SessionStorage, the conversation in memory, and each posted message reaches the
// ConversationMonitor through the in-memory Faye client (com.a.a.b).
package io.smooch.core;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

import io.smooch.core.b.SessionStorage;
import io.smooch.core.b.a.b;
import io.smooch.core.c.d;
import io.smooch.core.c.g;
import io.smooch.core.c.i;
import io.smooch.core.d.ConversationMonitor;
import io.smooch.core.d.ConversationMonitorFactory;

import java.util.UUID;

public final class Smooch {
    // The in-memory Faye client opens no socket; this host only fills in the monitor's URL.
    private static final String REALTIME_HOST = "localhost";
    private static final b serializer = new b();
    private static String appToken;
    private static SessionStorage storage;
    private static g user;
    private static d conversation;
    private static ConversationMonitor monitor;
    private static ConversationMonitor.ConversationListener conversationListener;
    private static int sessions;

    private Smooch() {
    }

    public static void init(Application application, String token) {
        appToken = token;
        storage = new SessionStorage(application, serializer);
        storage.setAppToken(token);
        openSession();
    }

    public static void login(String userId, String jwt) {
        monitor.disconnect();
        storage.setUserId(userId);
        storage.setJwt(jwt);
        openSession();
    }

    /** Loads the user and conversation of the session (made on first use) and starts listening to it. */
    private static void openSession() {
        user = storage.getInit();
        if (user == null) {
            user = new g();
            user.appUserId = UUID.randomUUID().toString();
            storage.saveInit(user);
        }
        conversation = storage.getConversation();
        if (conversation == null) {
            conversation = new d();
            conversation.id = UUID.randomUUID().toString();
            storage.saveConversation(conversation);
        }
        monitor = ConversationMonitorFactory.create(serializer, appToken, user.appUserId, conversation.id,
                storage.getJwt(), REALTIME_HOST, new Forward(++sessions));
        monitor.resume();
    }

    /** Hands the monitor's news to the screen listening, unless a later login replaced that monitor. */
    private static final class Forward implements ConversationMonitor.ConversationListener {
        private final int session;

        Forward(int session) {
            this.session = session;
        }

        private ConversationMonitor.ConversationListener target() {
            return session == sessions ? conversationListener : null;
        }

        @Override
        public void onDisconnected() {
            if (target() != null) target().onDisconnected();
        }

        @Override
        public void onEvent(i event) {
            if (target() != null) target().onEvent(event);
        }

        @Override
        public void onConnected() {
            if (target() != null) target().onConnected();
        }
    }

    static g user() {
        return user;
    }

    static void saveUser() {
        storage.saveInit(user);
    }

    public static d getConversation() {
        return conversation;
    }

    /** The listener (a screen) hears the conversation's events; it is told the connection state at once. */
    public static void setConversationListener(ConversationMonitor.ConversationListener listener) {
        conversationListener = listener;
        if (listener == null) return;
        if (monitor.isConnected()) listener.onConnected();
        else listener.onDisconnected();
    }

    /** Adds a message to the conversation as role "appUser" (the app's user) or "appMaker" (the business). */
    public static void post(String role, String text) {
        i message = new i();
        message.type = "message";
        message.role = role;
        message.name = "appUser".equals(role) ? user.givenName : null;
        message.text = text;
        message.received = System.currentTimeMillis();
        conversation.messages.add(message);
        storage.saveConversation(conversation);
        try {
            com.a.a.b.publish("/v1/conversations/" + conversation.id, new JSONObject(serializer.serialize(message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Part of the Smooch stand-in: builds the bundled ConversationMonitor, whose constructor is package-private.
package io.smooch.core.d;

import io.smooch.core.b.a.b;

public final class ConversationMonitorFactory {
    private ConversationMonitorFactory() {
    }

    public static ConversationMonitor create(b serializer, String appToken, String appUserId, String conversationId,
            String jwt, String host, ConversationMonitor.ConversationListener listener) {
        return new ConversationMonitor(serializer, appToken, appUserId, conversationId, jwt, host, listener);
    }
}

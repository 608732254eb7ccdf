/*
 * Watches one conversation through a WebSocket client and relays its callbacks to a
 * ConversationListener. The constructor builds the channel and the wss URL and registers this
 * object with the client. resume sends the auth object, and the callbacks then set or clear
 * connected and forward deserialized events. pause, disconnect and ping act only while connected
 * is true.
 */
package io.smooch.core.d;

import android.os.Handler;
import android.util.Log;

import io.smooch.core.c.i;
import io.smooch.core.e.g;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationMonitor implements com.a.a.b.a {
   private final String appToken;
   private final String appUserId;
   private final com.a.a.b client;
   private boolean connected;
   private final String jwt;
   private final ConversationMonitor.ConversationListener listener;
   private final io.smooch.core.b.a.b serializer;

   ConversationMonitor(io.smooch.core.b.a.b serializer, String appToken, String appUserId, String conversationId, String jwt, String host, ConversationMonitor.ConversationListener listener) {
      this.serializer = serializer;
      this.appToken = appToken;
      this.appUserId = appUserId;
      this.jwt = jwt;
      this.listener = listener;
      String channel = String.format("/v1/conversations/%s", conversationId);
      String url = String.format("wss://%s/faye", host);
      this.client = new com.a.a.b(new Handler(), URI.create(url), channel, jwt);
      this.client.a(this);
   }

   @Override
   public void a() {
      this.connected = true;
      if(this.listener != null) {
         this.listener.onConnected();
      }

   }

   @Override
   public void a(String message) {
   }

   @Override
   public void a(JSONObject json) {
      // Each incoming JSON object is turned back into text and deserialized into an i before it
      // reaches the listener.
      i event = this.serializer.a(json.toString(), i.class);
      if(this.listener != null) {
         this.listener.onEvent(event);
      }

   }

   @Override
   public void b() {
      this.connected = false;
      if(this.listener != null) {
         this.listener.onDisconnected();
      }

   }

   public boolean isConnected() {
      return this.connected;
   }

   public void pause() {
      // pause and disconnect differ only in the client method they call. Both clear connected at
      // once instead of waiting for b().
      if(this.connected) {
         this.client.b();
         this.connected = false;
      }

   }

   public void resume() {
      // connected is not set here; it turns true only when the client calls a().
      if(!this.connected) {
         JSONObject auth = new JSONObject();

         try {
            auth.put("appToken", this.appToken);
            auth.put("appUserId", this.appUserId);
            if(!g.a(this.jwt)) {
               auth.put("jwt", this.jwt);
            }
         } catch (JSONException e) {
            // A failed put is logged, and the possibly incomplete auth object is still sent.
            Log.e("ConversationMonitor", "Error while resuming the ConversationMonitor", e);
         }

         this.client.a(auth);
      }

   }

   public void disconnect() {
      if(this.connected) {
         this.client.a();
         this.connected = false;
      }

   }

   public void ping() {
      if(this.connected) {
         this.client.c();
      }

   }

   public interface ConversationListener {
      void onDisconnected();

      void onEvent(i event);

      void onConnected();
   }
}

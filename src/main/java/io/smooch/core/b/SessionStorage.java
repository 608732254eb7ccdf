/*
 * Keeps session data in Android SharedPreferences, split into an app-level file named by appToken
 * and a user-level file whose name adds ":" and g.c(userId). The jwt and the user id go to the app
 * file. The serialized conversation and init objects go to the user file through the injected
 * Serializer. Every read and write picks its file from the current appToken and userId, so
 * setAppToken must run before the rest.
 */
package io.smooch.core.b;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionStorage {
   private String appToken;
   private String userId;
   private final Context context;
   private final SessionStorage.Serializer serializer;

   public SessionStorage(Context context, SessionStorage.Serializer serializer) {
      this.serializer = serializer;
      this.context = context;
   }

   // User level values live in a preferences file whose name also carries the user id
   private SharedPreferences getPreferences(SessionStorage.Level level) {
      String name = this.appToken;
      // When g.a returns true for userId, user-level data falls back to the app-level file.
      if(!level.equals(SessionStorage.Level.AppTokenLevel) && !io.smooch.core.e.g.a(this.userId)) {
         name = name + ":" + io.smooch.core.e.g.c(this.userId);
      }

      return this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
   }

   private String getString(String key, SessionStorage.Level level) {
      return this.getPreferences(level).getString(key, null);
   }

   private void putString(String key, String value, SessionStorage.Level level) {
      SharedPreferences.Editor editor = this.getPreferences(level).edit();
      editor.putString(key, value);
      // apply queues the disk write without blocking, while reads through the preferences see the
      // new value at once.
      editor.apply();
   }

   /**
    * Clears only the app-level file; the user-level file keeps its conversation and init.
    */
   public void clear() {
      SharedPreferences.Editor editor = this.getPreferences(SessionStorage.Level.AppTokenLevel).edit();
      editor.clear();
      editor.apply();
   }

   public void saveConversation(io.smooch.core.c.d conversation) {
      this.putString("conversation", this.serializer.serialize(conversation), SessionStorage.Level.UserIdLevel);
   }

   public void saveInit(io.smooch.core.c.g init) {
      this.putString("init", this.serializer.serialize(init), SessionStorage.Level.UserIdLevel);
   }

   public void setJwt(String jwt) {
      this.putString("jwt", jwt, SessionStorage.Level.AppTokenLevel);
   }

   public io.smooch.core.c.g getInit() {
      return this.serializer.deserialize(this.getString("init", SessionStorage.Level.UserIdLevel), io.smooch.core.c.g.class);
   }

   public void setUserId(String userId) {
      this.userId = userId;
      // The id is also stored in the app file, which is what lets setAppToken restore it on a
      // later start.
      this.putString("userId", userId, SessionStorage.Level.AppTokenLevel);
   }

   public io.smooch.core.c.d getConversation() {
      return this.serializer.deserialize(this.getString("conversation", SessionStorage.Level.UserIdLevel), io.smooch.core.c.d.class);
   }

   public void setAppToken(String appToken) {
      // When g.a returns true for the token, both appToken and userId keep their old values.
      if(!io.smooch.core.e.g.a(appToken)) {
         this.appToken = appToken;
         this.userId = this.getUserId();
      }
   }

   public String getJwt() {
      return this.getString("jwt", SessionStorage.Level.AppTokenLevel);
   }

   public String getUserId() {
      return this.getString("userId", SessionStorage.Level.AppTokenLevel);
   }

   public interface Serializer {
      <T> T deserialize(String json, Class<T> type);

      String serialize(Object value);
   }

   private enum Level {
      AppTokenLevel,
      UserIdLevel;
   }
}

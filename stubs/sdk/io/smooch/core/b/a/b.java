// Stands in for Smooch's obfuscated JSON serializer io.smooch.core.b.a.b (Gson underneath).
package io.smooch.core.b.a;

import com.google.gson.Gson;

import io.smooch.core.b.SessionStorage;

public class b implements SessionStorage.Serializer {
    private final Gson gson = new Gson();

    /** Null JSON gives null. */
    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    @Override
    public <T> T deserialize(String json, Class<T> type) {
        return a(json, type);
    }

    @Override
    public String serialize(Object value) {
        return gson.toJson(value);
    }
}

// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree per process. Values come
// from whoever writes them (setValue); value listeners hear their node, on the main thread, when added
// and after each write at, above or below it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the tree in memory only, with no server, persistence or rule checks, so onCancelled is
 * never called here, unlike Firebase, which cancels a listener on a permission error. Path
 * segments are not checked for characters Firebase rejects. Lists stay lists: a path into a stored
 * list reads as null here, and a write there replaces the list with a map, whereas Firebase treats
 * list indices as child keys.
 */
public class FirebaseDatabase {
    private static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listening> listeners = new ArrayList<>();
    private Object root;

    private static final class Listening {
        final List<String> path;
        final ValueEventListener listener;

        Listening(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return new DatabaseReference(this, segments);
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, normalise(value));
        for (Listening l : listeners) {
            int n = Math.min(l.path.size(), path.size());
            if (l.path.subList(0, n).equals(path.subList(0, n))) {
                notify(l);
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener) {
        Listening l = new Listening(path, listener);
        listeners.add(l);
        notify(l);
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        listeners.removeIf(l -> l.listener == listener && l.path.equals(path));
    }

    private void notify(final Listening l) {
        Object node = root;
        for (String segment : l.path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        final DataSnapshot snapshot = new DataSnapshot(normalise(node));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A deep copy in Firebase's value types: String, Boolean, Long, Double, Map, List; objects as their fields. */
    private static Object normalise(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalise(e.getValue());
                if (v != null) {
                    map.put(String.valueOf(e.getKey()), v);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List || value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object o : value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value)) {
                list.add(normalise(o));
            }
            return list;
        }
        return normalise(GSON.fromJson(GSON.toJsonTree(value), Map.class));
    }
}

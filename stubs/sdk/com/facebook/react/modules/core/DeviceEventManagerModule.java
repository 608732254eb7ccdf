// Stands in for React Native's DeviceEventManagerModule and its RCTDeviceEventEmitter (Java -> JS device events).
package com.facebook.react.modules.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    /** Delivers each emitted event to the listeners the host (the JS side here) added. */
    public static class RCTDeviceEventEmitter {
        public interface Listener {
            void onEvent(String eventName, Object data);
        }

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        public boolean hasListeners() {
            return !listeners.isEmpty();
        }

        public void emit(String eventName, Object data) {
            Log.d("RCTDeviceEventEmitter", "emit " + eventName + " " + data);
            for (Listener listener : listeners) listener.onEvent(eventName, data);
        }
    }
}

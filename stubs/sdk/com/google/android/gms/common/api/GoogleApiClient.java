// Stand-in for Google Play services' GoogleApiClient: connects in process at once and calls back onConnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";
    // Activities that have an auto-managed client; like the real client, one per activity.
    private static final Set<FragmentActivity> AUTO_MANAGED =
            Collections.newSetFromMap(new WeakHashMap<FragmentActivity, Boolean>());

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    /** Stand-in only: the options given with addApi(api, options), for the stand-in APIs to read. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public void connect() {
        if (connected) {
            return;
        }
        // Real Play services rejects a client without APIs in Builder.build(); this stub builds it
        // and reports DEVELOPER_ERROR on connect instead.
        if (apis.isEmpty()) {
            // A client with no API has nothing to connect to.
            for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                l.onConnectionFailed(new ConnectionResult(ConnectionResult.DEVELOPER_ERROR));
            }
            return;
        }
        connected = true;
        Log.d(TAG, "connected: " + apis.keySet());
        // Unlike the real client, which connects in the background and calls back later on the
        // main thread, callbacks run here before connect() returns.
        for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
            c.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The stand-in keeps no default account (sign-in always asks): it reconnects. */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        disconnect();
        connect();
        return new PendingResult<>(new Status(ConnectionResult.SUCCESS));
    }

    public void stopAutoManage(FragmentActivity activity) {
        AUTO_MANAGED.remove(activity);
        disconnect();
    }

    public static class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new LinkedHashMap<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private FragmentActivity autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = activity;
            failedListeners.add(listener);
            return this;
        }

        /** An auto-managed client connects at once; a second one on the same activity throws. */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (autoManage != null) {
                if (!AUTO_MANAGED.add(autoManage)) {
                    throw new IllegalStateException("Already managing a GoogleApiClient for this activity");
                }
                // Connects once, inside build(), so callbacks fire before the client is returned;
                // the real client connects on the activity's start and disconnects on its stop.
                client.connect();
            }
            return client;
        }
    }
}

// Stand-in for App Indexing's AppIndexApi: records (logs and keeps in memory) each start/end call; sends nothing.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AppIndexApi {
    private final List<String> calls = new ArrayList<>();

    AppIndexApi() {
    }

    public PendingResult<Status> start(GoogleApiClient client, Action action) {
        return record("start", action);
    }

    public PendingResult<Status> end(GoogleApiClient client, Action action) {
        return record("end", action);
    }

    private synchronized PendingResult<Status> record(String call, Action action) {
        calls.add(call + " " + action);
        Log.i("AppIndex", call + " " + action);
        return new PendingResult<>(new Status(0));
    }

    /** Stand-in only (host side): the calls recorded so far, e.g. "start Action{...}". */
    public synchronized List<String> getRecordedCalls() {
        return new ArrayList<>(calls);
    }
}

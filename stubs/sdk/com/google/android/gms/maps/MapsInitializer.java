// Stand-in for Google Maps' MapsInitializer: the in-memory maps need no set-up, so it always succeeds.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        Log.d("MapsInitializer", "initialize " + context.getPackageName());
        return ConnectionResult.SUCCESS;
    }
}

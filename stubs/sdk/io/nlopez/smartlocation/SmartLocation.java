// Stands in for SmartLocation (io.nlopez.smartlocation): the device's location comes from the setting alnenix.location ("lat,lng").
package io.nlopez.smartlocation;

import android.content.Context;
import android.util.Log;

public class SmartLocation {

    private static final String TAG = "SmartLocation";

    /** The setting that names this device's location; unset means the device has no location source. */
    public static final String LOCATION_SETTING = "alnenix.location";

    private SmartLocation() {
    }

    /** The context is not needed here: the location source is the setting, not a system service. */
    public static SmartLocation with(Context context) {
        return new SmartLocation();
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public static class LocationControl {

        public LocationState state() {
            return new LocationState();
        }
    }

    public static class LocationState {

        /** True when the setting gives a location ("lat,lng" with numbers in range). */
        public boolean isAnyProviderAvailable() {
            String value = System.getProperty(LOCATION_SETTING);
            if (value == null || value.trim().isEmpty()) {
                return false;
            }
            String[] parts = value.split(",");
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
            } catch (RuntimeException e) {
                Log.w(TAG, LOCATION_SETTING + " is not \"lat,lng\": " + value);
                return false;
            }
        }
    }
}

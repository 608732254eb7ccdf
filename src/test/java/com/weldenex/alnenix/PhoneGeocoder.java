package com.weldenex.alnenix;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The host phone's geocoder (on a phone, a service of its maker's): it names the places the host
 * put on its map (AppHost.locate), the nearest first; elsewhere it knows nothing.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    private static final List<Address> places = new ArrayList<>();

    static void place(Address address) {
        places.add(0, address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address a : places) {
            if (found.size() < maxResults && Math.abs(a.getLatitude() - latitude) < 0.01
                    && Math.abs(a.getLongitude() - longitude) < 0.01) {
                found.add(a);
            }
        }
        return found;
    }
}

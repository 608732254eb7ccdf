package com.weldenex.alnenix;

import android.location.Address;
import android.location.Geocoder;

import com.weldenex.alnenix.server.Store;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host phone's geocoder, an outside (Google) service: it knows the places the stand-in
 * server's Google Places answers from, by their description or name, and the nearest of them to a
 * point. Robolectric's own answers nothing for a name.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Store.Locality l : AppHost.server().store().localities()) {
            if (found.size() < maxResults && name != null
                    && (name.trim().equalsIgnoreCase(l.description()) || name.trim().equalsIgnoreCase(l.name))) {
                found.add(address(l));
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Store.Locality nearest = null;
        for (Store.Locality l : AppHost.server().store().localities()) {
            if (nearest == null || distance(l, latitude, longitude) < distance(nearest, latitude, longitude)) {
                nearest = l;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            found.add(address(nearest));
        }
        return found;
    }

    private static double distance(Store.Locality l, double latitude, double longitude) {
        return Math.hypot(l.latitude - latitude, l.longitude - longitude);
    }

    private static Address address(Store.Locality l) {
        Address a = new Address(Locale.getDefault());
        a.setSubLocality(l.name);
        a.setLocality(l.city);
        a.setAdminArea(l.state);
        a.setCountryName("India");
        a.setPostalCode(l.pinCode);
        a.setLatitude(l.latitude);
        a.setLongitude(l.longitude);
        a.setAddressLine(0, l.description());
        return a;
    }
}

package com.weldenex.alnenix;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder, an outside (map) service: it knows the places the host names with
 * place(), answers a position with the nearest of them (within about a kilometre) and a name with
 * those whose locality, city or pincode it contains. Robolectric's own knows none.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    private static final List<Address> PLACES = new ArrayList<>();

    /** A place the geocoder knows: its locality, city, pincode and position. */
    public static synchronized void place(String locality, String city, String pincode, double lat, double lng) {
        Address a = new Address(Locale.US);
        a.setSubLocality(locality);
        a.setLocality(city);
        a.setPostalCode(pincode);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAddressLine(0, locality + ", " + city + " " + pincode);
        PLACES.add(a);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected synchronized List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> found = new ArrayList<>();
        Address nearest = null;
        for (Address a : PLACES) {
            double d = Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng);
            if (d < 0.01 && (nearest == null
                    || d < Math.hypot(nearest.getLatitude() - lat, nearest.getLongitude() - lng))) {
                nearest = a;
            }
        }
        if (nearest != null && max > 0) {
            found.add(nearest);
        }
        return found;
    }

    @Implementation
    protected synchronized List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        String text = name.toLowerCase(Locale.US);
        for (Address a : PLACES) {
            if (found.size() < max && (text.contains(a.getSubLocality().toLowerCase(Locale.US))
                    || text.contains(a.getLocality().toLowerCase(Locale.US)) || text.contains(a.getPostalCode()))) {
                found.add(a);
            }
        }
        return found;
    }
}

package com.weldenex.alnenix;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host phone's geocoder: it knows the places the host put on its map (place) and answers
 * a location with those within about a kilometre of it; Robolectric's own geocoder knows none.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    private static final List<Address> PLACES = new CopyOnWriteArrayList<>();

    /** Puts a place (with its latitude and longitude) on the phone's map. */
    public static void place(Address address) {
        PLACES.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : PLACES) {
            if (found.size() < maxResults && Math.abs(place.getLatitude() - latitude) < 0.01
                    && Math.abs(place.getLongitude() - longitude) < 0.01) {
                found.add(place);
            }
        }
        return found;
    }
}

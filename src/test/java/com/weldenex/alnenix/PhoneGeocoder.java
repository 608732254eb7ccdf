package com.weldenex.alnenix;

import android.location.Address;
import android.location.Geocoder;

import com.weldenex.alnenix.server.Store;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host phone's geocoder: it knows the places the host put on its map (place) and the places
 * the stand-in server's Google Places answers from (the seed's localities, by their description or
 * name); it answers a location with those within about a kilometre of it. Robolectric's own
 * geocoder knows none.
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
        List<Address> known = new ArrayList<>(PLACES);
        for (Store.Locality l : AppHost.server().store().localities()) {
            known.add(address(l));
        }
        List<Address> found = new ArrayList<>();
        for (Address place : known) {
            if (found.size() < maxResults && Math.abs(place.getLatitude() - latitude) < 0.01
                    && Math.abs(place.getLongitude() - longitude) < 0.01) {
                found.add(place);
            }
        }
        return found;
    }

    // places by name, as Google Places lists them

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

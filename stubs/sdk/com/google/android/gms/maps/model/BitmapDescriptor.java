// Stand-in for Google Maps' BitmapDescriptor: a marker icon, here the default pin in one hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return "defaultMarker(hue=" + hue + ")";
    }
}
